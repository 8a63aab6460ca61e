/*
 * Shows a searchable list of orders fetched from the order pick-list endpoint for one label, one
 * season and, for supplier users, one supplier. The fetch runs when the view is created and again
 * whenever the page becomes visible, but only while ConnectivityReceiver reports a connection;
 * otherwise a non-cancelable dialog offers a retry. orderList holds the full reply, and
 * filterOrderList, the list the adapter shows, holds the entries that match the search text. A
 * progress dialog covers each fetch and is hidden on success, parse error and network error.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Lists orders requested with picking_status "2" and supports search. Label, season and customer
 * ids come from the arguments that newInstance sets, so each instance keeps its own.
 */
public class CompletedOrderListFragment extends Fragment {
    private static final String TAG = CompletedOrderListFragment.class.getSimpleName();

    /**
     * Stays "0" until onCreate reads the arguments.
     */
    private String customerId = "0";
    /**
     * Replaced in onCreate by the value from the arguments. It is sent as label_id and also passed
     * to the adapter.
     */
    private String labelId = "0";
    private String seasonId = "0";
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Created once in onCreate. showDialog and hideDialog check isShowing, so repeated calls do
     * not stack dialogs.
     */
    public ProgressDialog pDialog;
    private RecyclerView mRecyclerView;
    private OrderAdapter mAdapter;
    public Context mContext;
    private EditText inputSearch;
    /**
     * The full result of the last successful fetch. The search filter always works from this list,
     * never from filterOrderList.
     */
    private ArrayList<Order> orderList = new ArrayList<>();
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<Order> filterOrderList = new ArrayList<>();

    /**
     * The ids are stored in the arguments, so a fragment that the system recreates receives the
     * same ids again.
     */
    public static CompletedOrderListFragment newInstance(String labelID, String seasonID, String customerID) {
        CompletedOrderListFragment fragment = new CompletedOrderListFragment();
        Bundle args = new Bundle();
        args.putString("labelId", labelID);
        args.putString("seasonId", seasonID);
        args.putString("customerId", customerID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws if the fragment was built without newInstance, because getArguments() is
        // then null.
        labelId = getArguments().getString("labelId");
        seasonId = getArguments().getString("seasonId");
        customerId = getArguments().getString("customerId");
        mContext = getActivity();
        pDialog = new ProgressDialog(mContext);
        session = new SessionManager(mContext);
        // SqLite database handler
        db = SQLiteHandler.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        inputSearch = view.findViewById(R.id.inputSearch);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // The adapter shows filterOrderList, not orderList, so search results and fetch results
        // both reach the screen through that one list.
        mAdapter = new OrderAdapter(mContext, filterOrderList, labelId, seasonId, false);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // One column with 1dp spacing between rows.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                String text = s.toString().toLowerCase(Locale.getDefault());
                filterOrderList.clear();
                // An empty query restores the full list rather than matching nothing.
                if (text.length() == 0) {
                    filterOrderList.addAll(orderList);
                } else {
                    for (Order item : orderList) {
                        if (item.getName().toLowerCase(Locale.getDefault()).contains(text)
                                || item.getAccountNo().toLowerCase(Locale.getDefault()).contains(text)
                                || item.getOrderNo().toLowerCase(Locale.getDefault()).contains(text)) {
                            filterOrderList.add(item);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fetches as soon as the view exists. setUserVisibleHint can start another fetch when the
        // page is shown.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && getActivity() != null) {
            checkConnection();
        }
    }

    /**
     * Calls the network only when a connection is reported. Otherwise the retry dialog calls back
     * here, so each failed retry opens a new dialog.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getPickingList();
        } else {
            displayDialog();
        }
    }

    /**
     * Non-cancelable with a single button, so the only way out is a retry through checkConnection.
     */
    private void displayDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.network_title);
        // Add the buttons
        builder.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        checkConnection();
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loadOrders(){
        orderList.clear();
        filterOrderList.clear();
        orderList.addAll(db.getTempOrderList("-1"));
        filterOrderList.addAll(orderList);
        if (orderList.isEmpty()) {
            checkConnection();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the filter to the customer or supplier pick-list endpoint, chosen by the session role.
     * Each element of data.orderInfo in the reply becomes an Order added to both lists.
     */
    public void getPickingList() {
        showDialog("Reloading Orders, Please Wait...");
        String url = AppConfig.ORDER_PICK_LIST;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_ORDER_PICK_LIST;
        }
        String finalRequestUrl = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, finalRequestUrl, response -> {
            Log.d(TAG, "Login Response: " + response);
            // Both lists are cleared before parsing, so a reply with success false leaves the
            // screen empty once the adapter is notified. Parsing runs through runOnUiThread on the
            // host activity.
            orderList.clear();
            filterOrderList.clear();
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        JSONObject object = jObj.getJSONObject("data");
                        JSONArray orderInfoArray = object.getJSONArray("orderInfo");
                        for (int i = 0; i < orderInfoArray.length(); i++) {
                            JSONObject orderInfoObj = orderInfoArray.getJSONObject(i);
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
                    hideDialog();
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }, error -> {
            hideDialog();
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                JSONObject object = new JSONObject();
                try {
                    object.put("label_id", labelId);
                    object.put("season_id", seasonId);
                    object.put("picking_status", "2");
                    if (session.isSupplier()) {
                        object.put("supplier_id", customerId);
                    }
                    String requestBody = object.toString();
                    Log.d(TAG, finalRequestUrl);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    private void showDialog(String msg) {
        // If a dialog is already showing, this does nothing, so the first message stays on screen.
        if (!pDialog.isShowing()) {
            pDialog.setCancelable(false);
            pDialog.setMessage(msg);
            pDialog.show();
        }
    }

    private void hideDialog() {
        // Safe to call when nothing is showing, so every response path can call it without
        // tracking state.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
