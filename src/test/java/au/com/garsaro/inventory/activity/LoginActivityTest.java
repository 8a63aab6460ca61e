/*
 * Drives LoginActivity under Robolectric against the warehouse test server. It checks where each
 * attempt leads: the toast for an empty field, the next screen for customers and for suppliers,
 * the stored session and user row, and the clearing of local orders when a different user logs in.
 * Each test builds the screen through login, which fills both fields and taps the button. It then
 * waits on the main looper for the server's answer before reading the started intent through next.
 */
package au.com.garsaro.inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The base class gives each test a fresh server and database, so the seeded logins behave the same
 * in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /**
     * Builds and resumes a new activity on each call. click then idles the looper for half a
     * second so any dialog or toast has time to appear.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputUsername)).setText(email);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        click(activity, R.id.btnLogin);
        return activity;
    }

    /**
     * Returns null when no activity was started, which is how the tests show the login stayed on
     * the form.
     */
    private static String next(LoginActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void refusesAnEmptyUsernameThenAnEmptyPassword() {
        // The username is checked before the password, so the password message only appears once a
        // username is filled in.
        LoginActivity activity = login("", "");
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.inputUsername)).setText("casey@warehouse.test");
        click(activity, R.id.btnLogin);
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void aCustomerLogsInToTheLabelScreen() {
        LoginActivity activity = login("casey@warehouse.test", "picker123");
        // The activity finishes only after a successful server answer, so waiting for that covers
        // the whole network round trip.
        await(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), next(activity));
        // 101 is the customer id that the seed data gives this email, and it is stored both in the
        // user row and as the last logged-in id.
        assertEquals("101", db().getUserDetails().get("customerId"));
        SessionManager session = new SessionManager(context());
        assertTrue(session.isLoggedIn());
        assertFalse(session.isSupplier());
        assertEquals("101", session.getLastLoggedId());
    }

    @Test
    public void aSupplierLogsInToTheOrderList() {
        LoginActivity activity = login("sam@supplier.test", "supply123");
        await(activity::isFinishing);

        assertEquals(OrderListActivity.class.getName(), next(activity));
        assertTrue(new SessionManager(context()).isSupplier());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndClearsTheSession() {
        // Stores a user and then marks the session logged out, so the form shows. The test then
        // checks that a failed login removes that stored user row as well.
        loggedInAs("101", "Casey Picker", false);
        new SessionManager(context()).setLogin(false);

        login("casey@warehouse.test", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Incorrect email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(context()).isLoggedIn());
        assertTrue(db().getUserDetails().isEmpty());
    }

    @Test
    public void anotherUsersLoginClearsTheLocalOrdersAndTheSameUsersKeepsThem() {
        // An order saved under user 101 survives 101 logging in again. It is removed once a
        // different user, the packer, logs in.
        new SessionManager(context()).setLastLoggedId("101");
        db().addOrder("1001", "AC100", "SO-1001", "5", "", "", "Bondi Boutique", "0", "1", "0");

        await(login("casey@warehouse.test", "picker123")::isFinishing);
        assertTrue(db().isOrderExists("1001"));

        new SessionManager(context()).setLogin(false);
        await(login("morgan@warehouse.test", "packer123")::isFinishing);
        assertFalse(db().isOrderExists("1001"));
    }

    @Test
    public void aLoginThatCannotReachTheServerStaysOnTheForm() {
        // Stopping the server makes the request fail. The test waits for the progress dialog to
        // close, then expects an error toast, an unfinished activity and no session.
        warehouse.stop();
        LoginActivity activity = login("casey@warehouse.test", "picker123");
        await(() -> !activity.pDialog.isShowing());

        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(context()).isLoggedIn());
    }

    @Test
    public void anExistingSessionSkipsTheForm() {
        // A stored session sends a supplier straight to the order list without showing the form.
        // Clearing the supplier flag sends the same session to MainActivity instead.
        loggedInAs("201", "Sam Supplier", true);
        LoginActivity supplier = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(supplier.isFinishing());
        assertEquals(OrderListActivity.class.getName(), next(supplier));

        new SessionManager(context()).setSupplier(false);
        LoginActivity customer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(customer));
    }

    @Test
    public void offlineTheLoginShowsTheNetworkDialogAndTryAgainChecksAgain() {
        // Offline, the tap shows the network dialog instead of sending the request. Try Again
        // checks the connection again and now goes through to MainActivity.
        setOnline(false);
        LoginActivity activity = login("casey@warehouse.test", "picker123");
        assertNotNull(networkDialog());

        setOnline(true);
        networkDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity));
    }
}
