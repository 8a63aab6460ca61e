/*
 * Robolectric tests of the order list rows: the fields a row shows, how its button reads for each
 * status, and what a tap does. A tap can ask to start picking, report another user's picking, or
 * do nothing. The helpers find a row by order number in a tab, tap its button and wait for a
 * dialog header, store a bare local order, and check that the detail screen was started.
 * Confirming a start opens the detail screen with the order's extras, and whether the local copy
 * is dropped depends on the order's status.
 */
package au.com.garsaro.inventory.adapter;

import static au.com.garsaro.inventory.activity.OrderListActivityTest.open;
import static au.com.garsaro.inventory.activity.OrderListActivityTest.rows;
import static au.com.garsaro.inventory.activity.OrderListActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;
import au.com.garsaro.inventory.activity.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class OrderAdapterTest extends AppTest {

    private static View row(OrderListActivity activity, int tab, String orderNo) {
        // Binds the tab's rows afresh on each call, so the view returned is a new binding; an
        // order that is not listed fails with its number.
        for (View row : rows(tab(activity, tab))) {
            if (text(row, R.id.txtOrderNo).equals(orderNo)) {
                return row;
            }
        }
        throw new AssertionError(orderNo + " is not listed");
    }

    private static String tap(OrderListActivity activity, View row) {
        row.findViewById(R.id.btnStartPicking).performClick();
        // Waits for a dialog header because the answer to a tap may come after background work
        // rather than at once.
        await(() -> shown(activity, R.id.txtHeader) != null);
        return text(activity, R.id.txtHeader);
    }

    private static void storeLocally(String orderId) {
        // Only the order id matters here; the other fields are blank or minimal, which is enough
        // for isOrderExists to find it.
        db().addOrder(orderId, "", "", "1", "", "", "", "0", "1", "0");
    }

    private static Intent startedDetail(OrderListActivity activity) {
        // Fails if the next started screen is not the order detail screen, and returns its intent
        // so the extras can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aRowShowsTheOrderAndItsButtonReadsByStatus() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("0", "0");

        View row = row(activity, 0, "SO-1001");
        assertEquals("5", text(row, R.id.txtQty));
        assertEquals("2026-12-10", text(row, R.id.txtOrderDate));
        assertEquals("2026-12-22", text(row, R.id.txtDeliveryDate));
        assertEquals("AC100 - Bondi Boutique", text(row, R.id.txtName));
        assertEquals("Start Picking", text(row, R.id.btnStartPicking));
        assertEquals("Picking Completed", text(row(activity, 2, "SO-1003"), R.id.btnStartPicking));
        assertEquals("Picking Synced", text(row(activity, 2, "SO-1006"), R.id.btnStartPicking));
    }

    @Test
    public void startingANotStartedOrderDropsItsLocalCopyAndOpensIt() {
        loggedInAs("101", "Casey Picker", false);
        storeLocally("1001");
        OrderListActivity activity = open("0", "0");

        // A cancel leaves the tab's orders listed, and the row asks again.
        RecyclerView list = tab(activity, 0);
        View row = row(activity, 0, "SO-1001");
        tap(activity, row);
        click(activity, R.id.btnCancel);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Do you want to start picking for order no. SO-1001", tap(activity, row));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((View) shown(activity, R.id.txtHeader).getParent()).getBackground()).getColor());
        click(activity, R.id.btnSave);

        assertFalse(db().isOrderExists("1001"));
        Intent intent = startedDetail(activity);
        assertEquals("1001", intent.getStringExtra("orderId"));
        assertEquals("SO-1001", intent.getStringExtra("orderNo"));
        assertEquals("0", intent.getStringExtra("labelId"));
    }

    @Test
    public void aCompletedOrderAsksInOrangeAndKeepsItsLocalCopy() {
        loggedInAs("101", "Casey Picker", false);
        storeLocally("1003");
        OrderListActivity activity = open("0", "0");

        assertTrue(tap(activity, row(activity, 2, "SO-1003")).contains("SO-1003"));
        assertEquals(context().getColor(android.R.color.holo_orange_light),
                ((ColorDrawable) ((View) shown(activity, R.id.txtHeader).getParent()).getBackground()).getColor());
        click(activity, R.id.btnSave);

        assertTrue(db().isOrderExists("1003"));
        assertEquals("1003", startedDetail(activity).getStringExtra("orderId"));
    }

    @Test
    public void anOrderAnotherUserIsPickingShowsOnlyTheServersMessage() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("0", "0");

        assertEquals("Order picking is already in-process by Morgan Packer .", tap(activity, row(activity, 1, "SO-1002")));
        assertNull(shown(activity, R.id.btnSave));
        click(activity, R.id.btnOk);
        assertNull(shown(activity, R.id.txtHeader));
    }

    @Test
    public void aSyncedOrdersTapDoesNothing() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("0", "0");

        row(activity, 2, "SO-1006").findViewById(R.id.btnStartPicking).performClick();
        // Nothing should appear, so the sleep and idle give any background work a chance to finish
        // before checking that no dialog or screen followed.
        Thread.sleep(300);
        idle();
        assertNull(shown(activity, R.id.txtHeader));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSupplierIsToldWhoIsPickingOrAskedToStart() {
        loggedInAs("201", "Sam Supplier", true);
        OrderListActivity activity = open("0", "0");

        assertEquals("Order picking is already in-process by Morgan Packer .", tap(activity, row(activity, 1, "SO-1005")));
        click(activity, R.id.btnOk);
        assertEquals("Do you want to start picking for order no. SO-1004", tap(activity, row(activity, 0, "SO-1004")));
        click(activity, R.id.btnSave);
        assertEquals("1004", startedDetail(activity).getStringExtra("orderId"));
    }
}
