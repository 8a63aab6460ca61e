/*
 * Tests the sheet that opens after a scan on the order detail screen, reached through
 * sheet(activity). The tests cover submitting a typed quantity, moving the scan to a typed box
 * number, working after a rotation, choosing a box type, and starting a new box. Each test checks
 * the local sync rows, whose format is box number/box type id: order product x quantity (weight),
 * and the screen's fields.
 */
package au.com.garsaro.inventory.fragment;

import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.choose;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.controller;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.dialog;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.loaded;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.open;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.scan;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.sheet;
import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.syncRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;
import au.com.garsaro.inventory.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannedStyleFragmentTest extends AppTest {

    /**
     * Set by scanned or by the rotation test before sheetView reads it; if it still pointed at a
     * recreated screen, sheetView would reach the old sheet.
     */
    private OrderDetailActivity activity;

    private View sheetView(int id) {
        return sheet(activity).getView().findViewById(id);
    }

    /**
     * Logs in, opens order 1001 and scans the code the given number of times, so every scan lands
     * in the same box.
     */
    private void scanned(String code, int times) {
        loggedInAs("101", "Casey Picker", false);
        activity = open("1001", "SO-1001");
        for (int i = 0; i < times; i++) {
            scan(code);
        }
    }

    @Test
    public void submittingAQuantitySetsTheRowsCountInTheCurrentBox() {
        scanned("ST100-WHT-8", 2);
        // Two scans of one code show 2 in the sheet's quantity field.
        assertEquals("2", text(sheet(activity).getView(), R.id.inputSKUScanned));

        ((EditText) sheetView(R.id.inputSKUScanned)).setText("1");
        // Submitting replaces the row's count instead of adding to it, so 2 becomes 1 in box 1,
        // whose box type id is 2.
        click(sheetView(R.id.btnSubmitQR));
        assertEquals(List.of("1/2: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
        assertEquals("1", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void theBoxNumberButtonPutsTheRowsCountInTheTypedBox() {
        scanned("ST100-WHT-8", 2);
        ((EditText) sheetView(R.id.inputBoxNo)).setText("2");
        // All 2 scanned units move to box 2, and the screen's box number follows.
        click(sheetView(R.id.btnSubmitBoxNo));

        assertEquals(List.of("2/2: 5001 x 2 (0.000)"), syncRows("1001", "SO-1001"));
        assertEquals("2", text(activity, R.id.inputBoxNo));
    }

    @Test
    public void afterARotationTheSheetWorksOnTheNewScreen() {
        loggedInAs("101", "Casey Picker", false);
        ActivityController<OrderDetailActivity> controller = controller("1001", "SO-1001");
        // The scan is made on the first screen; the sheet it opens must carry over the recreation.
        loaded(controller.get());
        scan("ST100-WHT-8");
        controller.recreate();
        // Reassigned so that sheetView reads the recreated screen's sheet.
        activity = loaded(controller.get());

        ((EditText) sheetView(R.id.inputBoxNo)).setText("2");
        // The one scanned unit moves from box 1 to box 2, as the sync rows below show.
        click(sheetView(R.id.btnSubmitBoxNo));
        assertEquals("2", text(activity, R.id.inputBoxNo));
        assertEquals(List.of("2/2: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
    }

    @Test
    public void choosingABoxMakesItTheDefaultAndSubmits() {
        scanned("ST100-WHT-8", 1);
        click(sheetView(R.id.inputBox));
        // The box chooser is a platform dialog fragment tagged ScannedStyleFragment; picking
        // Satchel both submits the scan and saves the choice.
        choose((DialogFragment) activity.getFragmentManager().findFragmentByTag("ScannedStyleFragment"), "Satchel");

        // Satchel's id, 3, becomes the saved default box, the screen shows its name and the row's
        // box type id changes to 3.
        assertEquals("3", new SessionManager(activity).getDefaultBoxId());
        assertEquals("Satchel", text(activity, R.id.inputBox));
        assertEquals(List.of("1/3: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
    }

    @Test
    public void newBoxClosesTheSheetAndAsksTheBoxWeight() {
        scanned("DR200-BLK-OS", 1);
        click(sheetView(R.id.btnNewBox));

        // Passes whether the sheet is gone entirely or only detached.
        assertFalse(sheet(activity) != null && sheet(activity).isAdded());
        // The weight prompt names box 1, the only box so far.
        assertEquals("Enter weight for Box No. 1", dialog(activity));
    }
}
