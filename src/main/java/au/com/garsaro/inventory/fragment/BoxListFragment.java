/*
 * Shows a dialog listing the boxes of one order, each with its items, and lets the user enter a
 * box weight that is posted to the server. On each resume, getBoxList posts the order id, rebuilds
 * boxList from the reply and refreshes the adapter. showWeightDialog collects a weight, updateBox
 * posts the box with its item quantities, and any successful reply reloads the list through
 * getBoxList. Closing the dialog deletes the order from the host's database and asks the host to
 * reload order details, so the host must be an OrderDetailActivity.
 */
package au.com.garsaro.inventory.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;
import au.com.garsaro.inventory.adapter.BoxAdapter;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.helper.GridSpacingItemDecoration;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.Box;
import au.com.garsaro.inventory.model.Master;
import au.com.garsaro.inventory.model.Product;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that lists the boxes of one order and lets the user set each box's weight. The order id
 * also goes in the arguments, and the context is the activity the dialog is attached to, so a
 * dialog that the system recreates works on its own order and screen.
 */
public class BoxListFragment extends DialogFragment {

    private static String TAG = BoxListFragment.class.getSimpleName();

    /**
     * Static, so the last newInstance call sets it for every instance. onCreate then overwrites it
     * from this instance's arguments.
     */
    private static String orderId;
    private static String orderNo;
    private static String labelId;
    private static String seasonId;
    SessionManager session;
    /**
     * Static: newInstance sets it, and onCreate replaces it with the attached activity. Every
     * toast, dialog and host cast in this class uses it.
     */
    private static Context mContext;
    AppCompatButton btnClose;
    /**
     * Handed to the adapter by reference, so getBoxList clears and refills this same list rather
     * than replacing it.
     */
    ArrayList<Box> boxList = new ArrayList<>();
    /**
     * Static and shared across instances; newInstance replaces it, and the adapter receives
     * whatever it holds when the view is built.
     */
    private static ArrayList<Master> masterBoxList = new ArrayList<>();
    BoxAdapter boxAdapter;
    RecyclerView mRecyclerView;

    /**
     * Empty public constructor that the framework needs in order to recreate the fragment;
     * newInstance is what supplies the order.
     */
    public BoxListFragment() {

    }

    /**
     * Only orderId is written to the arguments. The context, master box list, order number, label
     * and season go into static fields, so a later newInstance call also changes them for an
     * instance that already exists.
     */
    public static BoxListFragment newInstance(Context context, String orderId, ArrayList<Master> masterBoxList, String orderNo, String labelId, String seasonId) {
        BoxListFragment mFragment = new BoxListFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        mFragment.setArguments(args);
        mContext = context;
        BoxListFragment.orderId = orderId;
        BoxListFragment.masterBoxList = masterBoxList;
        BoxListFragment.orderNo = orderNo;
        BoxListFragment.labelId = labelId;
        BoxListFragment.seasonId = seasonId;
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Reads orderId back from the arguments so that a recreated fragment still has it. This
        // throws if the fragment was built without newInstance, because getArguments() is then
        // null.
        orderId = getArguments().getString("orderId");
        session = new SessionManager(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_box_list, container, true);

        btnClose = view.findViewById(R.id.btnClose);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // The adapter gets the live boxList, this fragment and the shared master box list.
        boxAdapter = new BoxAdapter(mContext, boxList, this, masterBoxList);


        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // One column with 10dp spacing between rows.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(boxAdapter);


        // The local copy of the order is deleted before dismissing, and the host then reloads
        // through getOrderDetails("0", ""). The cast throws ClassCastException if mContext is not
        // an OrderDetailActivity.
        btnClose.setOnClickListener(view1 -> {
            ((OrderDetailActivity) mContext).db.deleteOrder(orderId);
            dismiss();
            ((OrderDetailActivity) mContext).getOrderDetails("0", "");
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the boxes are fetched again each time the dialog returns to the
        // front.
        getBoxList();
    }


    /**
     * Posts {"order_id": orderId} to the customer or supplier box endpoint, chosen by the session
     * role. The reply's data.orderBoxInfo array becomes Box objects, each carrying its
     * box_item_list as Products.
     */
    public void getBoxList() {
        String url = AppConfig.GET_UPDATE_BOX_LIST;
        if (session.isSupplier()) {
            url = AppConfig.GET_SUPPLIER_UPDATE_BOX_LIST;
        }
        String finalRequestUrl = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, finalRequestUrl, response -> {
            Log.d(TAG, "Status Response: " + response);
            // boxList is cleared before parsing, and the adapter is notified after the try block.
            // A reply with success false therefore shows an empty list, and a parse error partway
            // through shows only the boxes parsed before it.
            boxList.clear();
            try {
                JSONObject jObj = new JSONObject(response);
                boolean success = jObj.getBoolean("success");
                if (success) {
                    JSONObject object = jObj.getJSONObject("data");
                    JSONArray boxInfoArray = object.getJSONArray("orderBoxInfo");
                    // getString throws JSONException on any missing key, which stops the loop and
                    // leaves the remaining boxes out.
                    for (int i = 0; i < boxInfoArray.length(); i++) {
                        JSONObject boxObject = boxInfoArray.getJSONObject(i);

                        Box box = new Box();
                        box.setOrderId(boxObject.getString("order_id"));
                        box.setBoxId(boxObject.getString("box_id"));
                        box.setBoxNo(boxObject.getString("box_no"));
                        box.setBoxName(boxObject.getString("box_name"));
                        box.setBoxSize(boxObject.getString("box_size"));
                        box.setBoxWeight(boxObject.getString("box_weight"));
                        box.setBoxScannedQty(boxObject.getString("total_scaned_quantity"));

                        ArrayList<Product> productList = new ArrayList<Product>();

                        // Each box's items are parsed into a fresh list, so no box shares a
                        // product list with another.
                        JSONArray itemInfo = boxObject.getJSONArray("box_item_list");
                        for (int j = 0; j < itemInfo.length(); j++) {
                            JSONObject itemObject = itemInfo.getJSONObject(j);
                            Product product = new Product();
                            product.setId(itemObject.getString("id"));
                            product.setOrderProductId(itemObject.getString("order_product_id"));
                            product.setStyleNo(itemObject.getString("style_name"));
                            product.setColorId(itemObject.getString("color_name"));
                            product.setSize(itemObject.getString("size"));
                            // The item's quantity in this box is stored as its scanned quantity;
                            // updateBox sends this value back unchanged.
                            product.setScannedQuantity(itemObject.getString("quantity"));
                            productList.add(product);
                        }

                        box.setProducts(productList);
                        boxList.add(box);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            boxAdapter.notifyDataSetChanged();
        }, error -> {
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
                    object.put("order_id", orderId);
                    String requestBody = object.toString();
                    Log.d(TAG, finalRequestUrl);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Turns off Volley's response cache for this request, so each call goes to the network.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    /**
     * Builds a separate AlertDialog on mContext with dimAmount 0, so the box list behind it is not
     * darkened. The Box passed in is the same object held in boxList.
     */
    public void showWeightDialog(Box box) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.alert_box_weight_dialog, null);

        TextView txtHeader = promptsView.findViewById(R.id.txtHeader);
        TextView inputWeight = promptsView.findViewById(R.id.inputWeight);
        txtHeader.setText("Enter weight for Box No. " + box.getBoxNo());

        AppCompatButton btnOk = promptsView.findViewById(R.id.btnOk);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // set the weight layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        WindowManager.LayoutParams wlp = alertDialog.getWindow().getAttributes();
        wlp.dimAmount = 0f;

        alertDialog.getWindow().setAttributes(wlp);

        alertDialog.show();

        btnOk.setOnClickListener(view -> {
            // Only empty input is rejected. Any other text is stored and sent exactly as typed.
            if (inputWeight.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "enter weight", Toast.LENGTH_SHORT).show();
            } else {
                // Changes the Box in place, then dismisses before posting, so the weight dialog is
                // gone while the request runs.
                box.setBoxWeight(inputWeight.getText().toString());
                alertDialog.dismiss();
                updateBox(box);
            }
        });


    }

    /**
     * Posts the box's order id, box id, box number and weight, plus a box_item array of item ids,
     * order product ids and quantities. On a successful reply it refetches the whole list so the
     * screen matches the server. On an error it only shows a toast, and the Box keeps the locally
     * entered weight.
     */
    public void updateBox(Box box) {
        String url = AppConfig.UPDATE_BOX_WEIGHT;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_UPDATE_BOX_WEIGHT;
        }
        String finalRequestUrl = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, finalRequestUrl, response -> {
            Log.d(TAG, "Status Response: " + response);
            getBoxList();
        }, error -> {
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
                    object.put("order_id", box.getOrderId());
                    object.put("box_id", box.getBoxId());
                    object.put("box_no", box.getBoxNo());
                    object.put("box_weight", box.getBoxWeight());

                    JSONArray array = new JSONArray();
                    for (int i = 0; i < box.getProducts().size(); i++) {
                        JSONObject itemObject = new JSONObject();

                        Product product = box.getProducts().get(i);

                        itemObject.put("id", product.getId());
                        itemObject.put("order_product_id", product.getOrderProductId());

                        // An empty quantity is sent as "0". For example, items with quantities "3"
                        // and "" are posted as "3" and "0".
                        if (product.getScannedQuantity().isEmpty()) {
                            itemObject.put("quantity", "0");
                        } else {
                            itemObject.put("quantity", product.getScannedQuantity());
                        }

                        array.put(itemObject);
                    }

                    object.put("box_item", array);

                    String requestBody = object.toString();
                    Log.d(TAG, finalRequestUrl);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen, rounding to the
     * nearest integer. For example, 10dp at density 1.5 gives 15px, and at density 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public int getTheme() {
        // Dialog style used when the framework builds this dialog's window.
        return R.style.WhiteDialogTheme;
    }

}
