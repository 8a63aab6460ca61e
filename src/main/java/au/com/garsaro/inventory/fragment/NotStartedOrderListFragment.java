package au.com.garsaro.inventory.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.adapter.OrderAdapter;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.helper.ConnectivityReceiver;
import au.com.garsaro.inventory.helper.GridSpacingItemDecoration;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.Order;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotStartedOrderListFragment extends Fragment {
    private static final String TAG = NotStartedOrderListFragment.class.getSimpleName();
    public Context mContext;
    public ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    private EditText inputSearch;
    private OrderAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ArrayList<Order> orderList = new ArrayList<>();
    private ArrayList<Order> filterOrderList = new ArrayList<>();

    private String customerId = "0";
    private String labelId = "0";
    private String seasonId = "0";


    // Creates the fragment; the filter values go in its arguments, which onCreate reads, so each
    // instance keeps its own values, also when the system recreates it
    public static NotStartedOrderListFragment newInstance(String label_id, String season_id, String customer_id) {
        NotStartedOrderListFragment fragmentFirst = new NotStartedOrderListFragment();
        Bundle args = new Bundle();
        args.putString("labelId", label_id);
        args.putString("seasonId", season_id);
        args.putString("customerId", customer_id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labelId = getArguments().getString("labelId");
        seasonId = getArguments().getString("seasonId");
        customerId = getArguments().getString("customerId");

        mContext = getActivity();
        pDialog = new ProgressDialog(mContext);

        // Session manager and SqLite database handler
        session = new SessionManager(mContext);
        db = SQLiteHandler.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        inputSearch = view.findViewById(R.id.inputSearch);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new OrderAdapter(mContext, filterOrderList, labelId, seasonId, true);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String text = cs.toString().toLowerCase(Locale.getDefault());

                filterOrderList.clear();
                if (text.length() == 0) {
                    filterOrderList.addAll(orderList);
                } else {
                    for (Order order : orderList) {
                        if (order.getName().toLowerCase(Locale.getDefault())
                                .contains(text) || order.getAccountNo().toLowerCase(Locale.getDefault())
                                .contains(text) || order.getOrderNo().toLowerCase(Locale.getDefault())
                                .contains(text)) {
                            filterOrderList.add(order);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();

            }


            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // Check for network connectivity
        checkConnection();

        return view;
    }

    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A paging container calls this as pages change; the activity check skips calls made while the
     * fragment is not attached, when the context and dialog would not be usable.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            checkConnection();
        }
    }

    /**
     * ConnectivityReceiver.isConnected decides between starting the fetch and showing the retry
     * dialog; nothing is loaded while offline.
     */
    private void checkConnection() {
        if(ConnectivityReceiver.isConnected()) {
            getPickingList();
        }
        else {
            displayDialog();
        }
    }

    /**
     * The dialog cannot be cancelled and its only button re-runs checkConnection, which either
     * fetches or opens a new dialog, so the user stays in this loop until a connection is found.
     */
    private void displayDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.network_title);
        dialog.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        checkConnection();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Fills both lists from the local database rows returned for "-1". If none come back it falls
     * through to checkConnection for a server fetch and returns without refreshing the adapter;
     * otherwise it refreshes the view with the stored orders.
     */
    private void loadOrders() {
        orderList.clear();
        filterOrderList.clear();

        orderList.addAll(db.getTempOrderList("-1"));

        filterOrderList.addAll(orderList);
        if(orderList.isEmpty()) {
            checkConnection();
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the not-started picking list from the server and refreshes the list
     * */
    public void getPickingList() {
        /* Tag used to cancel the request */
        showDialog("Reloading Orders, Please Wait...");
        String tag_string_req = "req_change_password";
        // Supplier sessions post to a different endpoint, and getBody also adds supplier_id for
        // them, so the two checks of isSupplier must stay in step.
        String url = AppConfig.ORDER_PICK_LIST;
        if(session.isSupplier()) {
            url = AppConfig.SUPPLIER_ORDER_PICK_LIST;
        }

        String finalrequesturl = url;

        // A POST whose response listener parses the JSON on the UI thread and whose error listener
        // hides the progress dialog and shows the request error as a toast.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                finalrequesturl, response -> {
            Log.d(TAG, "Login Response: " + response);
            // Both lists are emptied before parsing, so a reply whose success is false ends with
            // an empty list once the adapter is notified.
            orderList.clear();
            filterOrderList.clear();
            ((Activity)mContext).runOnUiThread(() -> {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which lands in the catch below and shows the parse error as a toast.
                    boolean success = jObj.getBoolean("success");

                    // Check for success node in json
                    if (success) {
                        JSONObject responseObj = jObj.getJSONObject("data");
                        JSONArray orderInfoObjs = responseObj.getJSONArray("orderInfo");

                        // Every element must carry all the keys read below, because getString
                        // throws on a missing key and stops the loop. Each order is added to both
                        // lists, so the search text is not reapplied here and the whole list shows
                        // after a reload until the text changes.
                        for (int i = 0; i < orderInfoObjs.length(); i++) {
                            JSONObject orderInfoObj = orderInfoObjs.getJSONObject(i);
                            Order order = new Order();
                            order.setOrderId(orderInfoObj.getString("order_id"));
                            order.setOrderNo(orderInfoObj.getString("order_no"));
                            order.setAccountNo(orderInfoObj.getString("account_no"));
                            order.setDeliveryDate(orderInfoObj.getString("delivery_date"));
                            order.setOrderDate(orderInfoObj.getString("order_date"));
                            order.setName(orderInfoObj.getString("account_name"));
                            order.setQty(orderInfoObj.getString("total_quantity"));
                            order.setScannedQuantity(orderInfoObj.getString("total_scaned_quantity"));
                            order.setScannedQuantity("0");
                            order.setAmount(orderInfoObj.getString("total_amount"));
                            order.setPickingStatus(orderInfoObj.getString("picking_status"));
                            order.setPickingUserName(orderInfoObj.getString("picking_user_name"));
                            order.setPickingUserId(orderInfoObj.getString("picking_userid"));
                            orderList.add(order);
                            filterOrderList.add(order);
                        }
                    } 
                    // The progress dialog is dismissed and the adapter notified whether or not
                    // success was true.
                    hideDialog();
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            });

        }, error -> {
            Log.e(TAG, "Login Error: " + error.getMessage());
            hideDialog();
            Toast.makeText(mContext,
                    error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                headerParams.put("Accept", "application/json");
                headerParams.put("Authorization", "Bearer "+ AppConfig.TOKEN);
                headerParams.put("Accept-Charset", "utf-8");
                return headerParams;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("label_id", labelId);
                    jsonBody.put("season_id", seasonId);
                    jsonBody.put("picking_status", "0");
                    if (session.isSupplier()) {
                        jsonBody.put("supplier_id", customerId);
                    }
                    final String mRequestBody = jsonBody.toString();
                    Log.d(TAG, finalrequesturl);
                    Log.d(TAG, mRequestBody);
                    return mRequestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only when building or encoding the JSON fails; Volley then sends the
                // POST without a body.
                return null;
            }

        };

        // Turning off Volley's response cache makes every reload go to the server instead of
        // reusing an earlier reply.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * When the dialog is already up, for example after a second reload, neither its message is
     * changed nor is it shown again.
     */
    private void showDialog(String message) {
        if (!pDialog.isShowing()) {
            pDialog.setCancelable(false);
            pDialog.setMessage(message);
            pDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so both listeners can call it unconditionally.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
