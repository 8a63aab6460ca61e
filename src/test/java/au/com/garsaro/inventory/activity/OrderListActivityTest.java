/*
 * Robolectric tests of the order list screen, which shows the server's orders in three tabs
 * filtered by label, season and the logged-in user, plus search, refresh, logout and offline
 * retry. open() starts the screen without waiting. tab() selects a pager page and waits for its
 * list to fill, and rows() and orderNos() turn a list into bound row views and their order
 * numbers. These helpers are public and static so the order detail and adapter tests can reuse
 * them.
 */
package au.com.garsaro.inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.fragment.InProcessOrderListFragment;
import au.com.garsaro.inventory.fragment.NotStartedOrderListFragment;
import au.com.garsaro.inventory.helper.SessionManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends AppTest {

    public static OrderListActivity open(String labelId, String seasonId) {
        Intent intent = new Intent(context(), OrderListActivity.class).putExtra("labelId", labelId).putExtra("seasonId", seasonId);
        // setup() takes the screen to the resumed state; the lists may still be loading when it
        // returns.
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
    }

    /** The list of the tab at that position, shown and loaded. */
    public static RecyclerView tab(OrderListActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Switches page without animation, and idles so the page's fragment and list are in place
        // before the list is read.
        pager.setCurrentItem(position, false);
        idle();
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Waits for at least one row, so a tab expected to be empty cannot be read through this
        // helper.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Binds each row as the list does. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a fresh holder of view type 0, so every returned view is its own
            // binding and later binds don't overwrite earlier ones; lists with other view types
            // are not covered.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static List<String> orderNos(RecyclerView list) {
        List<String> orderNos = new ArrayList<>();
        for (View row : rows(list)) {
            orderNos.add(text(row, R.id.txtOrderNo));
        }
        return orderNos;
    }

    @Test
    public void theTabsListTheServersOrdersOfEachStatus() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("0", "0");

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Not Started", tabs.getTabAt(0).getText());
        assertEquals("In Process", tabs.getTabAt(1).getText());
        assertEquals("Completed", tabs.getTabAt(2).getText());
        assertEquals(List.of("SO-1001", "SO-1004"), orderNos(tab(activity, 0)));
        assertEquals(List.of("SO-1002", "SO-1005"), orderNos(tab(activity, 1)));
        assertEquals(List.of("SO-1003", "SO-1006"), orderNos(tab(activity, 2)));
        assertEquals("1.0.6", text(activity, R.id.txtVersionInfo));
        assertEquals(View.GONE, activity.findViewById(R.id.btnLogout).getVisibility());
    }

    @Test
    public void theChosenLabelAndSeasonNarrowTheLists() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("1", "11");
        assertEquals(List.of("SO-1001"), orderNos(tab(activity, 0)));
        assertEquals(List.of("SO-1006"), orderNos(tab(activity, 2)));
    }

    @Test
    public void aListKeepsItsOwnLabelAndSeasonWhenAnotherIsCreated() {
        loggedInAs("101", "Casey Picker", false);
        Fragment notStarted = NotStartedOrderListFragment.newInstance("2", "21", "101");
        Fragment inProcess = InProcessOrderListFragment.newInstance("2", "21", "101");
        OrderListActivity activity = open("1", "11");

        List<String> orderNos = new ArrayList<>();
        for (Fragment fragment : List.of(notStarted, inProcess)) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
            await(() -> list.getAdapter().getItemCount() > 0);
            orderNos.addAll(orderNos(list));
        }
        assertEquals(List.of("SO-1004", "SO-1005"), orderNos);
    }

    @Test
    public void aSupplierSeesOnlyTheirOrdersAndCanLogOut() {
        loggedInAs("201", "Sam Supplier", true);
        OrderListActivity activity = open("0", "0");
        assertEquals(List.of("SO-1004"), orderNos(tab(activity, 0)));
        assertEquals(List.of("SO-1005"), orderNos(tab(activity, 1)));

        click(activity, R.id.btnLogout);
        assertFalse(new SessionManager(context()).isLoggedIn());
        assertTrue(db().getUserDetails().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchBoxNarrowsByAccountNameAccountNumberOrOrderNumber() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("0", "0");
        RecyclerView list = tab(activity, 0);
        EditText search = ((View) list.getParent()).findViewById(R.id.inputSearch);

        search.setText("BONDI");
        assertEquals(List.of("SO-1001"), orderNos(list));
        search.setText("ac400");
        assertEquals(List.of("SO-1004"), orderNos(list));
        search.setText("so-100");
        assertEquals(2, orderNos(list).size());
        search.setText("nothing like it");
        assertEquals(0, orderNos(list).size());
        search.setText("");
        assertEquals(List.of("SO-1001", "SO-1004"), orderNos(list));
    }

    @Test
    public void refreshReloadsWithTheSameLabelAndSeason() {
        loggedInAs("101", "Casey Picker", false);
        OrderListActivity activity = open("2", "21");
        click(activity, R.id.btnRefresh);

        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("labelId"));
        assertEquals("21", intent.getStringExtra("seasonId"));
    }

    @Test
    public void offlineTheListsShowTheNetworkDialogAndTryAgainLoads() {
        loggedInAs("101", "Casey Picker", false);
        setOnline(false);
        OrderListActivity activity = open("0", "0");
        assertNotNull(networkDialog());

        setOnline(true);
        tryAgain();
        assertEquals(List.of("SO-1001", "SO-1004"), orderNos(tab(activity, 0)));
    }
}
