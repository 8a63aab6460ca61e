/*
 * Robolectric tests that drive the order detail screen against the server used by the tests and
 * the local database. They cover opening an order, counting scans from the scanner broadcast,
 * choosing and numbering boxes, syncing, completing and resetting. Most tests log in, call open()
 * to wait for the order to load, then scan or click and compare three things: screen text, the
 * local sync rows that syncRows renders as short strings, and server state read back through
 * serverOrder and serverBoxes. The static helpers are public so other tests can open the screen
 * the same way.
 */
package au.com.garsaro.inventory.activity;

import static au.com.garsaro.inventory.activity.OrderListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.fragment.ScannedStyleFragment;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.ProductSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends AppTest {

    /**
     * Always sends labelId and seasonId "0" beside the order id and number. setup() takes the
     * activity to the resumed state, and the controller is returned so a caller can drive the
     * lifecycle further.
     */
    public static ActivityController<OrderDetailActivity> controller(String orderId, String orderNo) {
        Intent intent = new Intent(context(), OrderDetailActivity.class).putExtra("orderId", orderId)
                .putExtra("orderNo", orderNo).putExtra("labelId", "0").putExtra("seasonId", "0");
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
    }

    public static OrderDetailActivity start(String orderId, String orderNo) {
        // Does not wait for loading, so it suits tests where the fetch is expected to fail or the
        // device is offline.
        return controller(orderId, orderNo).get();
    }

    /** Opens the order and waits until it and the box types have loaded. */
    public static OrderDetailActivity open(String orderId, String orderNo) {
        return loaded(start(orderId, orderNo));
    }

    /** Waits until the screen shows its order and box types, and the scanner is open. */
    public static OrderDetailActivity loaded(OrderDetailActivity activity) {
        // The scanner opens off the main thread (InitTask): scans count once its receiver is registered.
        await(() -> !text(activity, R.id.txtQty).isEmpty() && !activity.boxList.isEmpty() && !activity.pDialog.isShowing()
                && !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.scanner.broadcast")).isEmpty());
        // Returns the same activity so the call can wrap start() inline.
        return activity;
    }

    /** A scan as the scanner broadcasts it (the older form: the code in "data"). */
    public static void scan(String code) {
        // The broadcast goes to the receiver that loaded() waited for; idling afterwards runs it
        // on the main looper before the caller asserts.
        context().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", code));
        idle();
    }

    public static ScannedStyleFragment sheet(OrderDetailActivity activity) {
        // Null until a scan has shown the scanned-style sheet, since it is looked up by its tag.
        return (ScannedStyleFragment) activity.getSupportFragmentManager().findFragmentByTag("ScannedStyleFragment");
    }

    /** The text of the dialog that is up over the order screen, or null. */
    public static String dialog(OrderDetailActivity activity) {
        TextView header = (TextView) shown(activity, R.id.txtHeader);
        // shown() yields null when no dialog carries a header, and that null is passed on to mean
        // "no dialog".
        return header == null ? null : header.getText().toString();
    }

    /** The local rows kept for sync: "box no/box id: order line x quantity (weight)". */
    public static List<String> syncRows(String orderId, String orderNo) {
        List<String> rows = new ArrayList<>();
        for (ProductSync row : db().getOrderProductForSync(orderId, orderNo)) {
            rows.add(row.getBoxNo() + "/" + row.getBoxId() + ": " + row.getOrderProductId() + " x " + row.getScannedQty()
                    + " (" + row.getBoxWeight() + ")");
        }
        return rows;
    }

    public static void choose(DialogFragment dialog, String item) {
        ListView list = dialog.getDialog().findViewById(R.id.listItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches with equals against a String, so only String items can match; every matching
            // item is clicked, and if none matches nothing is clicked.
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Idles even when nothing was clicked, so a missed choice shows up in the caller's later
        // assertions.
        idle();
    }

    private JSONObject serverOrder(String orderId) throws Exception {
        // The server answer is read as data.customerInfo[0]; a missing key or empty array makes
        // the org.json getters throw instead of returning null.
        return call("rest-order-pick-api.php", "{\"order_id\":\"" + orderId + "\"}").getJSONObject("data")
                .getJSONArray("customerInfo").getJSONObject(0);
    }

    private static int background(OrderDetailActivity activity, int id) {
        // Works only on views whose background is a plain ColorDrawable; any other background
        // fails the cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void openingAnOrderFetchesStoresAndShowsItAndMarksItInProcess() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");

        assertEquals("SO-1001", text(activity, R.id.txtOrderNo));
        assertEquals("AC100", text(activity, R.id.txtAcNo));
        assertEquals("Bondi Boutique", text(activity, R.id.txtName));
        assertEquals("249.75", text(activity, R.id.txtAmount));
        assertEquals("5", text(activity, R.id.txtQty));
        assertEquals("0", text(activity, R.id.txtScannedQty));
        assertEquals(context().getColor(R.color.colorYellow), background(activity, R.id.txtScannedQty));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(2, db().getStyleList("1001", "31").size());
        assertEquals(3, db().getProductList("1001", "31", "ST-100", "7", "1").size() + db().getProductList("1001", "31", "ST-100", "7", "2").size());
        assertEquals("Large Carton", text(activity, R.id.inputBox));
        assertEquals("2", new SessionManager(context()).getDefaultBoxId());
        assertEquals("1", text(activity, R.id.inputBoxNo));

        // Reads the server only after a toast has appeared, so the in-process update has had time
        // to land before picking_status "1" and the picker id are checked.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        JSONObject order = serverOrder("1001");
        assertEquals("1", order.getString("picking_status"));
        assertEquals("101", order.getString("picking_userid"));
    }

    @Test
    public void earlierBoxesAreStoredAndAFullOrderShowsComplete() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1003", "SO-1003");

        assertEquals("3", text(activity, R.id.txtScannedQty));
        assertEquals(context().getColor(R.color.colorComplete), background(activity, R.id.txtScannedQty));
        assertEquals(List.of("1/1: 5021 x 3 (2.000)"), syncRows("1003", "SO-1003"));
        assertEquals("1", text(activity, R.id.inputBoxNo));
    }

    @Test
    public void aStoredOrderIsShownWithoutFetchingIt() {
        loggedInAs("101", "Casey Picker", false);
        db().addOrder("1001", "AC100", "SO-1001", "5", "2026-12-22", "2026-12-10", "Local Copy", "249.75", "1", "0");
        OrderDetailActivity activity = open("1001", "SO-1001");
        assertEquals("Local Copy", text(activity, R.id.txtName));
    }

    @Test
    public void anOrderTheServerDoesNotHaveLeavesTheScreenEmpty() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = start("9999", "SO-9999");
        // Waits for the progress dialog to close, then idles so any UI work posted after the
        // failed fetch has run before the empty quantity is checked.
        await(() -> !activity.pDialog.isShowing());
        idle();
        assertEquals("", text(activity, R.id.txtQty));
    }

    @Test
    public void offlineTheOrderScreenShowsTheNetworkDialogAndTryAgainFetches() {
        loggedInAs("101", "Casey Picker", false);
        setOnline(false);
        OrderDetailActivity activity = start("1001", "SO-1001");
        assertNotNull(networkDialog());
        assertEquals("", text(activity, R.id.txtOrderNo));

        setOnline(true);
        networkDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(activity, R.id.txtOrderNo).equals("SO-1001"));
    }

    @Test
    public void tryAgainKeepsTheUnsyncedScansOfAStoredOrder() {
        loggedInAs("101", "Casey Picker", false);
        open("1001", "SO-1001");
        scan("ST100-WHT-8");

        setOnline(false);
        OrderDetailActivity activity = start("1001", "SO-1001");
        assertNotNull(networkDialog());
        setOnline(true);
        tryAgain();
        await(() -> !activity.pDialog.isShowing());
        assertEquals(List.of("1/2: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
        assertEquals("1", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void aStyleRowThatShowedAnotherStyleKeepsOnlyItsOwnSizes() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        RecyclerView styles = rows(activity.findViewById(R.id.recycler_view)).get(0).findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = styles.getAdapter().createViewHolder(styles, 0);
        styles.getAdapter().bindViewHolder(row, 0);
        assertEquals("2", text(row.itemView, R.id.txtQty8));

        styles.getAdapter().bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.txtQty8));
        assertEquals("", text(row.itemView, R.id.txtScannedQty8));
        assertNull(row.itemView.findViewById(R.id.txtScannedQty8).getBackground());
        assertEquals("1", text(row.itemView, R.id.txtQty10));
    }

    @Test
    public void aScanCountsOneOnTheCurrentBoxAndOpensTheScannedStyle() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");

        scan("ST100-WHT-8");
        assertEquals("1", text(activity, R.id.txtScannedQty));
        assertEquals(List.of("1/2: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
        assertEquals("ST100-WHT-8", text(activity, R.id.inputSKUScanned));
        ScannedStyleFragment sheet = sheet(activity);
        assertEquals("Size 8", ((TextView) sheet.getView().findViewById(R.id.txtScannedSize)).getText().toString());
        assertEquals("2", ((TextView) sheet.getView().findViewById(R.id.txtQty8)).getText().toString());
        assertEquals("1", ((TextView) sheet.getView().findViewById(R.id.txtScannedQty8)).getText().toString());
        assertEquals("1", ((TextView) sheet.getView().findViewById(R.id.txtQty10)).getText().toString());
        assertEquals(1, ((RecyclerView) sheet.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Typing the code and pressing submit counts the same way.
        ((EditText) activity.findViewById(R.id.inputSKUScanned)).setText("DR200-BLK-OS");
        click(activity, R.id.btnSubmitQR);
        assertEquals("2", text(activity, R.id.txtScannedQty));
        assertEquals("Size OS", ((TextView) sheet(activity).getView().findViewById(R.id.txtScannedSize)).getText().toString());
        assertEquals(context().getColor(R.color.colorSelected),
                ((ColorDrawable) sheet(activity).getView().findViewById(R.id.txtScannedQtyOS).getBackground()).getColor());
    }

    @Test
    public void anUnknownCodeIsRefusedAndAnOverScanCountsOnlyOnceAllowed() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");

        scan("NOT-ORDERED");
        assertEquals("Product Code / Barcode scanned is not ordered.", dialog(activity));
        click(activity, R.id.btnOk);
        assertEquals("0", text(activity, R.id.txtScannedQty));

        scan("DR200-BLK-OS");
        scan("DR200-BLK-OS");
        assertTrue(dialog(activity).startsWith("Product Code / Barcode scanned ordered quantity is 1"));
        click(activity, R.id.btnCancel);
        assertEquals("1", text(activity, R.id.txtScannedQty));

        scan("DR200-BLK-OS");
        click(activity, R.id.btnSave);
        assertEquals("1", text(activity, R.id.txtScannedQty));
        scan("DR200-BLK-OS");
        assertEquals("2", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void aCodeOnTwoRowsFillsTheUnfinishedRowFirst() {
        loggedInAs("101", "Casey Picker", false);
        open("1001", "SO-1001");

        scan("ST100-WHT-10");
        scan("ST100-WHT-10");
        assertEquals(List.of("1/2: 5002 x 1 (0.000)", "1/2: 5003 x 1 (0.000)"), syncRows("1001", "SO-1001"));
    }

    @Test
    public void theDecoderTakesBothBroadcastFormsIgnoresACancelAndAFailureClearsTheField() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");

        context().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("resultStatus", "success")
                .putExtra("barcodeResultCode", 1).putExtra("barcodeStringData", "ST100-WHT-8"));
        idle();
        assertEquals("1", text(activity, R.id.txtScannedQty));

        context().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("resultStatus", "cancel")
                .putExtra("barcodeResultCode", 1).putExtra("barcodeStringData", "ST100-WHT-8"));
        idle();
        assertEquals("1", text(activity, R.id.txtScannedQty));

        context().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("resultStatus", "failure")
                .putExtra("barcodeResultCode", 0));
        idle();
        assertEquals("", text(activity, R.id.inputSKUScanned));
        assertEquals("1", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void aSuppliersNewCodeWhileThePreviousIsShortWarnsAndIsNotCounted() {
        loggedInAs("201", "Sam Supplier", true);
        OrderDetailActivity activity = open("1004", "SO-1004");

        scan("PA500-SND-16");
        scan("PA500-SND-18");
        assertEquals("SKU Changed, Previous SKU: PA500-SND-16 New SKU: PA500-SND-18", dialog(activity));
        click(activity, R.id.btnSave);
        assertEquals("1", text(activity, R.id.txtScannedQty));

        // Once accepted, the new code counts on the next scan.
        scan("PA500-SND-18");
        assertEquals("2", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void boxesTakeTheChosenTypeTheTypedNumberAndAWeightOnNewBox() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        scan("ST100-WHT-8");

        click(activity, R.id.inputBox);
        choose((DialogFragment) activity.getFragmentManager().findFragmentByTag("OrderDetailActivity"), "Small Carton");
        assertEquals("Small Carton", text(activity, R.id.inputBox));
        assertEquals("1", new SessionManager(context()).getDefaultBoxId());
        assertEquals(List.of("1/1: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));

        ((EditText) activity.findViewById(R.id.inputBoxNo)).setText("3");
        click(activity, R.id.btnSubmitBoxNo);
        scan("ST100-WHT-8");
        assertEquals(List.of("1/1: 5001 x 1 (0.000)", "3/1: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
        ((EditText) activity.findViewById(R.id.inputBoxNo)).setText("");
        click(activity, R.id.btnSubmitBoxNo);
        assertEquals("3", text(activity, R.id.inputBoxNo));

        click(activity, R.id.btnNewBox);
        assertEquals("Enter weight for Box No. 3", dialog(activity));
        click(activity, R.id.btnOk);
        assertEquals("enter weight", ShadowToast.getTextOfLatestToast());
        ((EditText) shown(activity, R.id.inputWeight)).setText("1.25");
        click(activity, R.id.btnOk);
        assertEquals(List.of("1/1: 5001 x 1 (0.000)", "3/1: 5001 x 1 (1.25)"), syncRows("1001", "SO-1001"));
        assertEquals("4", text(activity, R.id.inputBoxNo));
        assertNull(dialog(activity));
    }

    @Test
    public void syncSendsTheBoxesReloadsTheOrderLogsAndLocksTheButtonsFor15Seconds() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        scan("ST100-WHT-8");
        scan("ST100-WHT-8");
        scan("DR200-BLK-OS");

        click(activity, R.id.btnSync);
        assertFalse(activity.findViewById(R.id.btnSync).isEnabled());
        assertFalse(activity.findViewById(R.id.btnBoxList).isEnabled());
        assertFalse(activity.findViewById(R.id.btnPickingCompleted).isEnabled());
        assertEquals("15", text(activity, R.id.btnSync));
        await(() -> !warehouse.logs().isEmpty() && !activity.pDialog.isShowing());

        assertEquals(List.of("1/2 (0.000): 5001 x 2 5004 x 1"), serverBoxes("1001"));
        assertEquals("3", serverOrder("1001").getString("total_scaned_quantity"));
        assertEquals("3", text(activity, R.id.txtScannedQty));
        assertEquals(List.of("1/2: 5004 x 1 (0.000)", "1/2: 5001 x 2 (0.000)"), syncRows("1001", "SO-1001"));
        JSONObject log = warehouse.logs().get(0);
        assertEquals("1001", log.getString("order_id"));
        // The logged request is a JSON array of two entries, so length plus one equals 3.
        assertEquals(3, new JSONArray(log.getString("request")).length() + 1);
        assertTrue(log.getString("response").contains("SO-1001"));

        // Advances the main looper clock by 15 seconds so the countdown can finish and restore the
        // button labels and enabled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(activity.findViewById(R.id.btnSync).isEnabled());
        assertEquals("Sync", text(activity, R.id.btnSync));
        assertEquals("Completed", text(activity, R.id.btnPickingCompleted));
    }

    @Test
    public void aSyncThatCannotReachTheServerKeepsTheLocalPicks() {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        scan("ST100-WHT-8");
        warehouse.stop();

        click(activity, R.id.btnSync);
        await(() -> !activity.pDialog.isShowing());
        assertEquals(List.of("1/2: 5001 x 1 (0.000)"), syncRows("1001", "SO-1001"));
        assertEquals("1", text(activity, R.id.txtScannedQty));
    }

    @Test
    public void completedAsksTheWeightMarksTheOrderCompletedSyncsAndReturnsToTheList() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1001", "SO-1001");
        scan("ST100-WHT-8");

        click(activity, R.id.btnPickingCompleted);
        assertEquals("Enter weight for Box No. 1", dialog(activity));
        ((EditText) shown(activity, R.id.inputWeight)).setText("3.2");
        click(activity, R.id.btnOk);
        await(activity::isFinishing);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", serverOrder("1001").getString("picking_status"));
        assertEquals(List.of("1/2 (3.2): 5001 x 1"), serverBoxes("1001"));
        assertTrue(call("rest-order-api.php", "{\"label_id\":\"0\",\"season_id\":\"0\",\"picking_status\":\"2\"}").toString().contains("SO-1001"));
    }

    @Test
    public void resetAsksFirstThenClearsThePicksOnTheServerAndFetchesAgain() throws Exception {
        loggedInAs("101", "Casey Picker", false);
        OrderDetailActivity activity = open("1003", "SO-1003");

        click(activity, R.id.btnReset);
        assertEquals("Do you really want to reset data.", dialog(activity));
        click(activity, R.id.btnCancel);
        assertEquals(1, serverBoxes("1003").size());

        click(activity, R.id.btnReset);
        click(activity, R.id.btnSave);
        await(() -> text(activity, R.id.txtScannedQty).equals("0"));
        assertEquals(List.of(), serverBoxes("1003"));
        assertEquals(List.of(), syncRows("1003", "SO-1003"));
    }
}
