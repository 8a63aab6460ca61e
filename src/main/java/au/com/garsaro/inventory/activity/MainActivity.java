/*
 * Lets a logged-in user choose a label and then a season within that label, and passes both chosen
 * ids to the order list screen. Each time the screen resumes it checks connectivity and then POSTs
 * to the filter endpoint. The reply fills labelList with a synthetic "ALL" entry followed by the
 * server's labels, and each label carries its own season list headed by "All Season". Picking a
 * label copies that label's seasons into seasonList and resets the season to id "0", so the season
 * picker offers the seasons of the current label. Logout clears the login flag and the stored
 * users, then returns to login.
 */
package au.com.garsaro.inventory.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.helper.ConnectivityReceiver;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.Master;
import au.com.garsaro.inventory.utils.SearchableListDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the fragment tag for both picker dialogs.
     */
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Shown by showDialog while the filter request is pending and dismissed by hideDialog in
     * either Volley callback and in onDestroy.
     */
    public ProgressDialog pDialog;
    public Toolbar mToolbar;

    private Context mContext;
    private SessionManager session;
    private SQLiteHandler db;

    private EditText inputLabel, inputSeason;
    private AppCompatButton btnSubmit,btnLogout;

    /**
     * Filled by getFilterValues: index 0 is the "ALL" entry with id "0", and each entry's child
     * list holds the seasons offered for it.
     */
    private ArrayList<Master> labelList = new ArrayList<>();
    /**
     * Seasons of the currently chosen label; it is replaced on every label pick and is empty until
     * the first response arrives.
     */
    private ArrayList<Master> seasonList = new ArrayList<>();

    /**
     * "0" stands for all labels or all seasons and is what Submit sends when nothing has been
     * picked.
     */
    private String labelId = "0";
    private String seasonId = "0";
    /**
     * Keeps the most recently queued request so onDestroy can cancel it.
     */
    private StringRequest filterRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;

        pDialog = new ProgressDialog(mContext);

        session = new SessionManager(mContext);
        db = SQLiteHandler.getInstance(this);

        // Without a login the user is sent to the login screen, and finish() removes this screen
        // from the back stack.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle("Select Label/Season");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLabel = findViewById(R.id.inputLabel);
        inputSeason = findViewById(R.id.inputSeason);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnLogout = findViewById(R.id.btnLogout);

        inputLabel.setOnClickListener(this);
        inputSeason.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.inputLabel:
                showLabelSpinner();
                break;

            case R.id.inputSeason:
                showSeasonSpinner();
                break;

            // Both ids travel as string extras; OrderListActivity falls back to "0" only when the
            // labelId extra is absent.
            case R.id.btnSubmit:
                intent = new Intent(mContext, OrderListActivity.class);
                intent.putExtra("labelId", labelId);
                intent.putExtra("seasonId", seasonId);
                startActivity(intent);
                break;

            // Clearing the flag and the users table before leaving means the next launch starts
            // logged out; finishAffinity closes every activity in the task, so Back cannot return
            // here.
            case R.id.btnLogout:
                session.setLogin(false);
                db.deleteUsers();

                intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finishAffinity();
                startActivity(intent);
                break;
        }
    }

    /**
     * Names are added in labelList order, so a name's position in itemList equals the index of its
     * Master in labelList.
     */
    private void showLabelSpinner() {
        final ArrayList<String> itemList = new ArrayList<>();
        for (int i = 0; i < labelList.size(); i++) {
            itemList.add(labelList.get(i).getName());
        }
        final SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(itemList);
        searchableListDialog.setTitle("Select Label");
        searchableListDialog.setOnSearchableItemClickListener((s, i) -> {
            // Hides the soft keyboard for this field and keeps it hidden for the window while a
            // choice is applied.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputLabel.getWindowToken(), 0);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // indexOf maps the chosen text back to the first entry with that name, so two labels
            // sharing a name both resolve to the first one.
            int pos = itemList.indexOf(s);
            inputLabel.setText(labelList.get(pos).getName());
            labelId = labelList.get(pos).getId();

            // Replacing the seasons and resetting seasonId stops a season chosen under the
            // previous label from being sent with the new one; e.g. a label with seasons A and B
            // gives the list All Season, A, B.
            seasonList.clear();
            seasonList.addAll(labelList.get(pos).getChildList());

            inputSeason.setText("All Season");
            seasonId = "0";
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Offers whatever seasonList holds: only "All Season" after a fresh load, or the chosen
     * label's seasons after a label pick.
     */
    private void showSeasonSpinner() {
        final ArrayList<String> itemList = new ArrayList<>();
        for (int i = 0; i < seasonList.size(); i++) {
            itemList.add(seasonList.get(i).getName());
        }
        final SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(itemList);
        searchableListDialog.setTitle("Select Season");
        searchableListDialog.setOnSearchableItemClickListener((s, i) -> {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputSeason.getWindowToken(), 0);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Same name-to-position lookup as the label picker; the first season with a matching
            // name wins.
            int pos = itemList.indexOf(s);
            inputSeason.setText(seasonList.get(pos).getName());

            seasonId = seasonList.get(pos).getId();
        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Reloading on every resume also resets both pickers to ALL and All Season whenever a parsable
     * reply arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkConnection();
    }

    // Method to manually check connection status
    private void checkConnection() {
        // When connected the filters are fetched; otherwise a blocking dialog is shown instead.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getFilterValues();
        } else {
            displayDialog();
        }
    }

    /**
     * The dialog cannot be dismissed; "Try Again" re-runs checkConnection, which shows a fresh
     * dialog if the device is still offline.
     */
    private void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_title);
        builder.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkConnection();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // data fetch
    public void getFilterValues() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.FILTER_VALUES, response -> {
            Log.d(TAG, "Login Response: " + response);
            hideDialog();

            // Both lists are cleared before parsing so repeated resumes do not stack duplicate
            // entries; on a network error this callback is skipped and the old lists remain.
            labelList.clear();
            seasonList.clear();

            try {
                JSONObject jObj = new JSONObject(response);
                boolean success = jObj.getBoolean("success");
                if (success) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    JSONArray labelArray = dataObj.getJSONArray("label");

                    // default
                    Master defaultLabelItem = new Master();
                    // Giving ALL a child list of just "All Season" means that, after ALL is
                    // chosen, the season picker can offer only id "0".
                    defaultLabelItem.setId("0");
                    defaultLabelItem.setName("ALL");

                    ArrayList<Master> defaultSeasonList = new ArrayList<>();
                    Master defaultSeasonItem = new Master();
                    defaultSeasonItem.setId("0");
                    defaultSeasonItem.setName("All Season");
                    defaultSeasonList.add(defaultSeasonItem);

                    defaultLabelItem.setChildList(defaultSeasonList);

                    labelList.add(defaultLabelItem);
                    // The default season object is shared between ALL's child list and seasonList.
                    seasonList.add(defaultSeasonItem);

                    // A successful load always restarts the selection at "0"/"0" and updates both
                    // fields to match.
                    labelId = "0";
                    seasonId = "0";

                    inputLabel.setText("ALL");
                    inputSeason.setText("All Season");

                    // Each server label is appended after ALL, so labelList index i+1 holds
                    // labelArray entry i.
                    for (int i = 0; i < labelArray.length(); i++) {
                        JSONObject labelObj = labelArray.getJSONObject(i);
                        Master labelItem = new Master();
                        labelItem.setId(labelObj.getString("id"));
                        labelItem.setName(labelObj.getString("label_name"));

                        ArrayList<Master> innerSeasonList = new ArrayList<>();
                        JSONArray seasonArray = labelObj.getJSONArray("season");

                        // default
                        Master defaultSeason = new Master();
                        // Every label's seasons start with this id "0" entry, so "All Season"
                        // stays selectable under any label.
                        defaultSeason.setId("0");
                        defaultSeason.setName("All Season");
                        innerSeasonList.add(defaultSeason);

                        for (int j = 0; j < seasonArray.length(); j++) {
                            JSONObject seasonObj = seasonArray.getJSONObject(j);
                            Master seasonItem = new Master();
                            seasonItem.setId(seasonObj.getString("id"));
                            seasonItem.setName(seasonObj.getString("season_name"));
                            innerSeasonList.add(seasonItem);
                        }

                        labelItem.setChildList(innerSeasonList);

                        labelList.add(labelItem);
                    }
                } else {
                    // default
                    Master defaultLabelItem = new Master();
                    // An unsuccessful reply still leaves a usable screen: only ALL and All Season
                    // are offered, with both ids at "0".
                    defaultLabelItem.setId("0");
                    defaultLabelItem.setName("ALL");

                    ArrayList<Master> defaultSeasonList = new ArrayList<>();
                    Master defaultSeasonItem = new Master();
                    defaultSeasonItem.setId("0");
                    defaultSeasonItem.setName("All Season");
                    defaultSeasonList.add(defaultSeasonItem);

                    defaultLabelItem.setChildList(defaultSeasonList);

                    labelList.add(defaultLabelItem);
                    seasonList.add(defaultSeasonItem);

                    labelId = "0";
                    seasonId = "0";

                    inputLabel.setText("ALL");
                    inputSeason.setText("All Season");
                }
            } catch (JSONException e) {
                // A missing key or malformed reply stops parsing here, leaving the lists with
                // whatever entries were added before the failure.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // The progress dialog is closed and the Volley error message is shown; the ids and
            // lists keep their previous values.
            hideDialog();
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Every request carries the configured token as a Bearer credential and asks for a
                // JSON reply.
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so the server parses the payload built in getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is the single field type set to "label", encoded as UTF-8.
                JSONObject requestObj = new JSONObject();
                try {
                    requestObj.put("type", "label");
                    return requestObj.toString().getBytes("utf-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                return null;
            }
        };
        // all network call forced new default no cache
        strReq.setShouldCache(false);

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread.
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
        filterRequest = strReq;
    }

    private void showDialog() {
        // The isShowing guard keeps a second load from showing the same dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still in flight is cancelled and its progress dialog closed with the screen.
        if (filterRequest != null) {
            filterRequest.cancel();
        }
        // Closing the dialog before the activity goes away keeps it from outliving its window.
        hideDialog();
        // SqLite database handler
        db = SQLiteHandler.getInstance(this);
        db.close();
    }
}
