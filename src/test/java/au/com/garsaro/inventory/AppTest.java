package au.com.garsaro.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;

import com.rscja.barcode.BarcodeFactory;

import org.junit.After;
import org.junit.Before;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import warehouse.WarehouseServer;

/**
 * Runs each test against a fresh warehouse stand-in on a free loopback port and a fresh local
 * database, and waits for the server's answers on the main looper as the app does.
 */
public abstract class AppTest {

    protected WarehouseServer warehouse;

    @Before
    public void startWarehouse() throws Exception {
        // The handler is a process-wide singleton; each test's application gets its own database.
        Field instance = SQLiteHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        warehouse = TestWarehouse.start();
    }

    @After
    public void stopWarehouse() {
        warehouse.stop();
        db().close();
        BarcodeFactory.getInstance().getBarcodeDecoder().close();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SQLiteHandler db() {
        return SQLiteHandler.getInstance(context());
    }

    /** Stores the user and the session as a login does. */
    protected static void loggedInAs(String customerId, String name, boolean supplier) {
        db().addUser(customerId, name, name.toLowerCase().replace(' ', '.') + "@warehouse.test");
        SessionManager session = new SessionManager(context());
        session.setLogin(true);
        session.setLastLoggedId(customerId);
        session.setSupplier(supplier);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected JSONObject call(String script, String body) throws Exception {
        return warehouse.answer(script, body);
    }

    /** The server's boxes of the order: "box no/box id (weight): order line x quantity, ...". */
    protected List<String> serverBoxes(String orderId) throws Exception {
        JSONArray boxes = call("rest-customer-order-box-no-api.php", "{\"order_id\":\"" + orderId + "\"}")
                .getJSONObject("data").getJSONArray("orderBoxInfo");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < boxes.length(); i++) {
            JSONObject box = boxes.getJSONObject(i);
            StringBuilder line = new StringBuilder(box.getString("box_no") + "/" + box.getString("box_id") + " (" + box.getString("box_weight") + "):");
            JSONArray items = box.getJSONArray("box_item_list");
            for (int k = 0; k < items.length(); k++) {
                line.append(" ").append(items.getJSONObject(k).getString("order_product_id")).append(" x ")
                        .append(items.getJSONObject(k).getString("quantity"));
            }
            result.add(line.toString());
        }
        return result;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView().findViewById(id));
    }

    /** Clicks, then lets half a second pass so that dialogs finish opening or closing. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The "Try Again" dialog that the screens show when there is no connection. */
    protected static AlertDialog networkDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return isNetworkDialog(dialog) ? dialog : null;
    }

    private static boolean isNetworkDialog(Dialog dialog) {
        return dialog instanceof AlertDialog && dialog.isShowing()
                && context().getString(R.string.network_title).equals(shadowOf(dialog).getTitle().toString());
    }

    /** Presses "Try Again" on every network dialog that is up. */
    protected static void tryAgain() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (isNetworkDialog(dialog)) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
    }

    protected static View shown(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }
}
