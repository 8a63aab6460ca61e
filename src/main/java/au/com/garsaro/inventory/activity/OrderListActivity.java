/*
 * Shows orders for the chosen label and season in three tabs, Not Started, In Process and
 * Completed, each a fragment built with the same label, season and customer ids. Label and season
 * come from the intent extras and default to "0"; the customer id comes from the stored user
 * details when logged in. Refresh restarts the activity with the same extras, so the fragments are
 * rebuilt and reload. The logout button is shown only for supplier sessions.
 */
package au.com.garsaro.inventory.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.com.garsaro.inventory.BuildConfig;
import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.fragment.CompletedOrderListFragment;
import au.com.garsaro.inventory.fragment.InProcessOrderListFragment;
import au.com.garsaro.inventory.fragment.NotStartedOrderListFragment;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends AppCompatActivity {

    private static String TAG = OrderListActivity.class.getSimpleName();

    public Toolbar mToolbar;
    public ProgressDialog pDialog;

    private Context mContext;
    private SessionManager session;
    private SQLiteHandler db;

    private ViewPager viewpager;

    private TabLayout tabLayout;

    /**
     * "0" is the fallback for each id when the intent or stored user supplies none.
     */
    private String labelId = "0";
    private String seasonId = "0";
    private String customerId = "0";

    private AppCompatButton btnLogout, btnRefresh;

    private TextView txtVersionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // Only labelId is tested; if it is present without seasonId, getStringExtra returns null
        // for the season.
        if (getIntent().hasExtra("labelId")) {
            labelId = getIntent().getStringExtra("labelId");
            seasonId = getIntent().getStringExtra("seasonId");
        }

        mContext = this;

        pDialog = new ProgressDialog(mContext);

        session = new SessionManager(mContext);
        db = SQLiteHandler.getInstance(this);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle("Picking Allocated List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            // customerId stays "0" when no user is logged in.
            customerId = user.get("customerId");
        }

        btnLogout = findViewById(R.id.btnLogout);
        btnRefresh = findViewById(R.id.btnRefresh);

        viewpager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.tabs);

        txtVersionInfo = findViewById(R.id.txtVersionInfo);

        // Only suppliers can log out from this screen; for others the button takes no space.
        if (session.isSupplier()) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }

        // Same logout steps as the selection screen: the flag and users are cleared, every
        // activity in the task is finished, then login starts.
        btnLogout.setOnClickListener(v -> {
            session.setLogin(false);
            db.deleteUsers();

            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(intent);
        });

        setupViewPager(viewpager);

        // Tab captions come from the adapter's getPageTitle, in the order the fragments were
        // added.
        tabLayout.setupWithViewPager(viewpager);

        // Finishing and restarting with the same extras rebuilds the adapter, so all three
        // fragments load fresh data.
        btnRefresh.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, OrderListActivity.class);
            intent.putExtra("labelId", labelId);
            intent.putExtra("seasonId", seasonId);
            finish();
            startActivity(intent);
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // The fragment order added below fixes the tab order, with position 0 being Not Started.
        viewPager.setOffscreenPageLimit(0);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(NotStartedOrderListFragment.newInstance(labelId, seasonId, customerId), "Not Started");
        adapter.addFragment(InProcessOrderListFragment.newInstance(labelId, seasonId, customerId), "In Process");
        adapter.addFragment(CompletedOrderListFragment.newInstance(labelId, seasonId, customerId), "Completed");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both so each
     * position has a matching title.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than creating a new one per
            // call.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SqLite database handler
        db = SQLiteHandler.getInstance(this);
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version label is refreshed each time the screen comes to the foreground.
        txtVersionInfo.setText(BuildConfig.VERSION_NAME);
    }
}
