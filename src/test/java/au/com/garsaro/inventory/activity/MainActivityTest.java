/*
 * Drives MainActivity, the label and season filter screen, against the warehouse test server as a
 * logged-in customer. open waits until the label field is filled, which shows the pick lists have
 * loaded. choices taps a field to open its SearchableListDialog, and items and choose read and tap
 * that dialog's list. The tests cover the filtering, the reset of the season when the label
 * changes, and the ids passed to the order list. They also cover cancelling an in-flight load,
 * going back with the up arrow, logout and the offline Try Again path.
 */
package au.com.garsaro.inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.utils.SearchableListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity open() {
        // Without a stored customer session the screen would not load the label lists.
        loggedInAs("101", "Casey Picker", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label field stays empty until the server's answer has been applied, so a non-empty
        // label marks the end of loading.
        await(() -> !text(activity, R.id.inputLabel).isEmpty());
        return activity;
    }

    /** The list of the searchable dialog that the tap on a field opened. */
    private static ListView choices(MainActivity activity, int field) {
        // The tap opens the dialog, which is looked up by the tag "MainActivity". The cast assumes
        // the fragment under that tag is a SearchableListDialog.
        click(activity, field);
        SearchableListDialog dialog = (SearchableListDialog) activity.getFragmentManager().findFragmentByTag("MainActivity");
        return dialog.getDialog().findViewById(R.id.listItems);
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static void choose(ListView list, String item) {
        // The item has to be in the list as currently shown, since indexOf gives -1 for anything
        // missing or filtered out.
        int position = items(list).indexOf(item);
        // The position is passed again as the row id. This runs the dialog's item listener, which
        // hands the string to the screen and dismisses the dialog, and idle lets that finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void aLabelOffersOnlyItsSeasonsAndSubmitOpensTheOrderList() {
        MainActivity activity = open();
        assertEquals("ALL", text(activity, R.id.inputLabel));
        assertEquals("All Season", text(activity, R.id.inputSeason));

        ListView labels = choices(activity, R.id.inputLabel);
        // ALL comes first, before the labels from the server, and it is also the value the field
        // starts with.
        assertEquals(List.of("ALL", "Garsaro", "Basics"), items(labels));
        // Typing narrows the list; clearing shows every label again.
        EditText search = ((View) labels.getParent()).findViewById(R.id.search);
        search.setText("gar");
        assertEquals(List.of("Garsaro"), items(labels));
        search.setText("");
        assertEquals(3, items(labels).size());
        choose(labels, "Garsaro");
        assertEquals("Garsaro", text(activity, R.id.inputLabel));

        ListView seasons = choices(activity, R.id.inputSeason);
        // Only the chosen label's seasons appear, after the fixed All Season entry.
        assertEquals(List.of("All Season", "Summer 2026", "Winter 2026"), items(seasons));
        choose(seasons, "Winter 2026");
        assertEquals("Winter 2026", text(activity, R.id.inputSeason));

        // Another label resets the season to All Season and offers that label's seasons only.
        choose(choices(activity, R.id.inputLabel), "Basics");
        assertEquals("All Season", text(activity, R.id.inputSeason));
        assertEquals(List.of("All Season", "Core"), items(choices(activity, R.id.inputSeason)));
        choose(choices(activity, R.id.inputSeason), "Core");

        click(activity, R.id.btnSubmit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the chosen label's and season's ids, not their names. Here those are
        // the expected ids for Basics and Core.
        assertEquals("2", intent.getStringExtra("labelId"));
        assertEquals("21", intent.getStringExtra("seasonId"));
    }

    @Test
    public void closingTheScreenWhileTheListsLoadCancelsTheLoadAndItsDialog() {
        loggedInAs("101", "Casey Picker", false);
        // The warehouse answers nothing while the test holds it, so the load stays in flight.
        synchronized (warehouse) {
            // setup starts the load, and the progress dialog stays up because no answer can
            // arrive. Destroying the screen has to close that dialog itself.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(controller.get().pDialog.isShowing());
            controller.pause().stop().destroy();
            assertFalse(controller.get().pDialog.isShowing());
        }
    }

    @Test
    public void theUpArrowGoesBack() {
        MainActivity activity = open();
        // The home (up) item finishes the screen instead of starting another one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() {
        MainActivity activity = open();
        // Logout ends the session, deletes the stored user row and starts LoginActivity.
        click(activity, R.id.btnLogout);

        assertFalse(new SessionManager(context()).isLoggedIn());
        assertTrue(db().getUserDetails().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheFilterScreenShowsTheNetworkDialogAndTryAgainLoads() {
        loggedInAs("101", "Casey Picker", false);
        // Offline, no load is sent, so the label field stays empty while the network dialog shows.
        // Once the device is back online, Try Again loads the lists and the label becomes ALL.
        setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(networkDialog());
        assertEquals("", text(activity, R.id.inputLabel));

        setOnline(true);
        networkDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(activity, R.id.inputLabel).equals("ALL"));
    }
}
