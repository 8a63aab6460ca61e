/*
 * Tests the box list fragment that opens over the order detail screen, under Robolectric. Each
 * test logs in, opens order 1001, scans codes and opens the list. It then checks the rows, edits a
 * box, checks the server's boxes and the local sync rows, and checks what happens after close,
 * rotation and a restored process. boxList clicks the screen's button and then hands over to
 * shownBoxList, which waits for the expected row count. After a recreation the fragment returns
 * without a click, so those tests call shownBoxList directly.
 */
package au.com.garsaro.inventory.fragment;

import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.choose;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.controller;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.loaded;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.open;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.scan;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.syncRows;
import static au.com.garsaro.inventory.activity.OrderListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxListFragmentTest extends AppTest {

    /** Opens the box list and waits until it shows that many boxes. */
    private static BoxListFragment boxList(OrderDetailActivity activity, int boxes) {
        click(activity, R.id.btnBoxList);
        // Waits for the fragment to be attached under its tag; shownBoxList looks it up once and
        // uses it without a null check.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("BoxListFragment") != null);
        return shownBoxList(activity, boxes);
    }

    private static BoxListFragment shownBoxList(OrderDetailActivity activity, int boxes) {
        BoxListFragment fragment = (BoxListFragment) activity.getSupportFragmentManager().findFragmentByTag("BoxListFragment");
        // Rows can appear after the fragment is attached, so the adapter count is awaited rather
        // than read once; a wrong expected count makes this wait fail.
        await(() -> ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == boxes);
        return fragment;
    }

    @Test
    public void boxListSyncsListsTheServersBoxesAndUpdatesAndClosesThem() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        // Two different codes scanned with no new box in between land in one box, so one row with
        // a scanned quantity of 2 is expected.
        scan("ST100-WHT-8");
        scan("DR200-BLK-OS");

        BoxListFragment fragment = boxList(activity, 1);
        RecyclerView boxes = fragment.getView().findViewById(R.id.recycler_view);

        View box = rows(boxes).get(0);
        assertEquals("1", text(box, R.id.txtBoxNo));
        assertEquals("Large Carton", text(box, R.id.inputBoxType));
        assertEquals("60x40x40", text(box, R.id.txtSize));
        // A box that has not been weighed shows 0.000.
        assertEquals("0.000", text(box, R.id.inputBoxWeight));
        assertEquals("2", text(box, R.id.txtScannedQty));
        // The item list stays hidden until the details button is pressed, and the button's text
        // then changes to Hide Details.
        assertEquals(View.GONE, box.findViewById(R.id.detailsLayout).getVisibility());
        click(box.findViewById(R.id.btnShowDetails));
        assertEquals(View.VISIBLE, box.findViewById(R.id.detailsLayout).getVisibility());
        assertEquals("Hide Details", text(box, R.id.btnShowDetails));
        List<View> items = rows(box.findViewById(R.id.recycler_view));
        // The second item row is the DR200 scan; the first, changed below, is order product 5001.
        assertEquals("DR-200", text(items.get(1), R.id.txtStyle));
        assertEquals("Black", text(items.get(1), R.id.txtColor));
        assertEquals("OS", text(items.get(1), R.id.txtSize));
        assertEquals("1", text(items.get(1), R.id.inputQty));

        ((EditText) box.findViewById(R.id.inputBoxWeight)).setText("4.5");
        // The box type field opens a chooser dialog that is found through the platform fragment
        // manager, not the support one, under the tag BoxAdapter.
        click(box.findViewById(R.id.inputBoxType));
        choose((DialogFragment) activity.getFragmentManager().findFragmentByTag("BoxAdapter"), "Small Carton");
        ((EditText) items.get(0).findViewById(R.id.inputQty)).setText("2");
        click(box.findViewById(R.id.btnUpdate));
        // The list reloads after the update, so the test waits for the new weight before reading
        // the server.
        await(() -> text(rows(boxes).get(0), R.id.inputBoxWeight).equals("4.5"));
        // Typing 2 into the first item makes it 5001 x 2, while 5004 keeps 1; box 1 now has weight
        // 4.5 and the box type id of Small Carton.
        assertEquals(List.of("1/1 (4.5): 5001 x 2 5004 x 1"), serverBoxes("1001"));
        assertEquals("Small Carton", text(rows(boxes).get(0), R.id.inputBoxType));

        click(fragment.getView().findViewById(R.id.btnClose));
        // Close removes the fragment at once, so no wait is needed before this check.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BoxListFragment"));
        // The screen's total becomes 3, that is 2 for 5001 plus 1 for 5004, only after the screen
        // reloads, hence the wait.
        await(() -> text(activity, R.id.txtScannedQty).equals("3"));
        // The local sync rows take the server's new quantities, and both rows carry the box weight
        // 4.5.
        assertEquals(List.of("1/1: 5004 x 1 (4.5)", "1/1: 5001 x 2 (4.5)"), syncRows("1001", "SO-1001"));
    }

    @Test
    public void aBoxRowShownAgainForAnotherBoxTypesIntoThatBoxOnly() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        scan("ST100-WHT-8");
        // New Box asks for the current box's weight, so box 1 gets 1.25 and the next scan goes
        // into box 2.
        click(activity, R.id.btnNewBox);
        ((EditText) shown(activity, R.id.inputWeight)).setText("1.25");
        click(activity, R.id.btnOk);
        scan("DR200-BLK-OS");

        BoxListFragment fragment = boxList(activity, 2);
        RecyclerView boxes = fragment.getView().findViewById(R.id.recycler_view);
        // A single view holder is bound to row 0 and then to row 1, as a recycled row would be;
        // text typed afterwards must reach box 2 only.
        RecyclerView.ViewHolder row = boxes.getAdapter().createViewHolder(boxes, 0);
        boxes.getAdapter().bindViewHolder(row, 0);
        boxes.getAdapter().bindViewHolder(row, 1);
        ((EditText) row.itemView.findViewById(R.id.inputBoxWeight)).setText("0.5");
        // Box 1 must keep the weight from the new-box dialog even though this view once showed it.
        assertEquals("1.25", fragment.boxList.get(0).getBoxWeight());
        assertEquals("0.5", fragment.boxList.get(1).getBoxWeight());
    }

    @Test
    public void afterARotationCloseReloadsTheNewScreen() {
        loggedInAs("101", "Casey Picker", false);
        ActivityController<OrderDetailActivity> controller = controller("1001", "SO-1001");
        OrderDetailActivity first = loaded(controller.get());
        scan("ST100-WHT-8");
        boxList(first, 1);
        // The list is open when the activity is recreated, so the fragment comes back on the new
        // screen by itself.
        controller.recreate();
        OrderDetailActivity activity = loaded(controller.get());
        // Only shownBoxList is called here because the restored fragment is already attached and
        // no click is needed.
        BoxListFragment fragment = shownBoxList(activity, 1);
        RecyclerView boxes = fragment.getView().findViewById(R.id.recycler_view);

        View box = rows(boxes).get(0);
        ((EditText) rows(box.findViewById(R.id.recycler_view)).get(0).findViewById(R.id.inputQty)).setText("2");
        click(box.findViewById(R.id.btnUpdate));
        await(() -> text(rows(boxes).get(0), R.id.txtScannedQty).equals("2"));
        click(fragment.getView().findViewById(R.id.btnClose));
        // Close must refresh the new activity's total, not the destroyed first one's; the 2 comes
        // from the updated box.
        await(() -> text(activity, R.id.txtScannedQty).equals("2"));
    }

    @Test
    public void aBoxListRestoredInANewProcessListsItsOrdersBoxes() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        ActivityController<OrderDetailActivity> controller = controller("1001", "SO-1001");
        OrderDetailActivity first = loaded(controller.get());
        scan("ST100-WHT-8");
        boxList(first, 1);
        Bundle state = new Bundle();
        // These steps save the bundle a real process kill would keep, and then destroy the
        // activity.
        controller.pause().stop().saveInstanceState(state).destroy();
        // A new process starts with the fragment's static fields unset.
        for (String name : new String[]{"mContext", "orderId"}) {
            // getDeclaredField throws if either field is renamed, which fails the test here; set
            // with a null target works only because both fields are static.
            Field field = BoxListFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }

        // A fresh activity is built from the same intent and restored from the saved bundle, so
        // the box list fragment is recreated by the fragment manager and must find order 1001
        // without the cleared static fields.
        OrderDetailActivity activity = loaded(Robolectric.buildActivity(OrderDetailActivity.class, controller.getIntent()).setup(state).get());
        assertEquals("1", text(rows(shownBoxList(activity, 1).getView().findViewById(R.id.recycler_view)).get(0), R.id.txtBoxNo));
    }
}
