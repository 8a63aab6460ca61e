/*
 * Lists picking orders and lets the user start picking one, after a check that depends on the
 * signed-in user. Each row's button shows the picking status, and a tap does nothing once the
 * order is synced. A supplier is checked locally against the order's picking user; anyone else
 * triggers a server request whose status code chooses the dialog. Confirming any start dialog
 * optionally deletes the order from the local database, then opens OrderDetailActivity with the
 * order, label and season ids. The customer id read in the constructor feeds both the local check
 * and the request body.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.Order;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private static String TAG = "OrderAdapter";
    private List<Order> orderList;
    private Context mContext;
    /**
     * Passed unchanged as extras to OrderDetailActivity when picking is started.
     */
    private String labelId;
    private String seasonId;
    /**
     * When true, confirming a start dialog first calls deleteOrder for that order on the local
     * database handler.
     */
    private boolean isClearData;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Replaced in the constructor by the stored user's customerId, which is compared with each
     * order's picking user id and sent as customer_id.
     */
    private String customerId = "0";


    public OrderAdapter(Context context, List<Order> orderList, String labelId, String seasonId, boolean isClearData) {
        this.orderList = orderList;
        this.mContext = context;
        this.labelId = labelId;
        this.seasonId = seasonId;
        this.isClearData = isClearData;

        db = SQLiteHandler.getInstance(mContext);
        // User details are read once here, so this adapter instance keeps the customer id it found
        // at construction.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");

        session = new SessionManager(mContext);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOrderNo, txtQty, txtDeliveryDate, txtOrderDate, txtName;
        private AppCompatButton btnStartPicking;


        public MyViewHolder(View view) {
            super(view);
            txtOrderNo = view.findViewById(R.id.txtOrderNo);
            txtQty = view.findViewById(R.id.txtQty);
            txtDeliveryDate = view.findViewById(R.id.txtDeliveryDate);
            txtOrderDate = view.findViewById(R.id.txtOrderDate);
            txtName = view.findViewById(R.id.txtName);
            btnStartPicking = view.findViewById(R.id.btnStartPicking);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_picking_order_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Order order = orderList.get(position);
        holder.txtOrderNo.setText(order.getOrderNo());
        holder.txtQty.setText(order.getQty());
        holder.txtDeliveryDate.setText(order.getDeliveryDate());
        holder.txtOrderDate.setText(order.getOrderDate());
        holder.txtName.setText(order.getAccountNo() + " - " + order.getName());

        int color = ContextCompat.getColor(mContext, R.color.colorAccent);
        Drawable drawable;

        // Status "2" gives the warning colour, a check icon and "Picking Completed"; "3" gives
        // green, a check icon and "Picking Synced"; any other value gives the accent colour, an
        // arrow icon and "Start Picking".
        switch (order.getPickingStatus()) {
            case "2":
                color = ContextCompat.getColor(mContext, R.color.colorWarning);
                drawable = ContextCompat.getDrawable(mContext, R.drawable.outline_check_circle_black_20);
                holder.btnStartPicking.setText("Picking Completed");
                break;
            case "3":
                color = ContextCompat.getColor(mContext, R.color.colorGreen);
                drawable = ContextCompat.getDrawable(mContext, R.drawable.outline_check_circle_black_20);
                holder.btnStartPicking.setText("Picking Synced");
                break;
            default:
                color = ContextCompat.getColor(mContext, R.color.colorAccent);
                drawable = ContextCompat.getDrawable(mContext, R.drawable.outline_arrow_forward_black_20);
                holder.btnStartPicking.setText("Start Picking");
        }

        // SRC_IN keeps only the icon's shape and fills it with the chosen colour; the label gets
        // the same colour, so icon and text match.
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        holder.btnStartPicking.setTextColor(color);
        // Only the right-hand slot gets the icon and the other three are cleared with null; this
        // is set on every bind because the holder may have shown another order.
        holder.btnStartPicking.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        holder.btnStartPicking.setOnClickListener(v -> {

            // A tap on a synced order (status "3") does nothing; every other status goes on to the
            // checks below.
            if (!order.getPickingStatus().equals("3")) {

                if (session.isSupplier()) {
                    // A picking user id of "0" is treated like the signed-in customer's own id.
                    // For example, "0" or customerId opens the confirm dialog, while any other id
                    // shows the picking user's name instead.
                    if (!order.getPickingUserId().equals("0") && !order.getPickingUserId().equals(customerId)) {
                        showAlertDialog("Order picking is already in-process by " + order.getPickingUserName() + " .");
                    } else {
                        showConfirmDialog(order.getOrderId(), order.getOrderNo());
                    }
                } else {
                    // Users who are not suppliers get the server's current status rather than the
                    // row's stored picking fields.
                    checkOrderPickingStatus(order.getOrderId(), order.getOrderNo());
                }
            }
        });
    }

    /**
     * Posts the customer and order ids as JSON to the picking status endpoint. When success is
     * true, status_code chooses the dialog: 2 only informs, 3 offers to start on an orange
     * background, and any other code offers to start on white. When success is false nothing is
     * shown, and a parse or network failure shows a long toast. Volley delivers these callbacks on
     * the main thread, so the dialogs and toasts are created there.
     */
    public void checkOrderPickingStatus(final String orderId, final String orderNo) {
        String tag_string_req = "req_change_password";
        String url = AppConfig.GET_PICKING_STATUS;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
            Log.d(TAG, "Login Response: " + response);

            try {
                JSONObject jObj = new JSONObject(response);
                // getBoolean, getInt and getString throw JSONException when a key is missing or
                // cannot be converted, which leads to the toast below.
                boolean isSuccess = jObj.getBoolean("success");

                if (isSuccess) {
                    int statusCode = jObj.getInt("status_code");
                    String message = jObj.getString("message");

                    switch (statusCode) {
                        case 2:
                            showAlertDialog(message);
                            break;
                        case 3:
                            showAlertType3Dialog(message, orderId, orderNo);
                            break;
                        default:
                            showAlertType1Dialog(message, orderId, orderNo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            public String getBodyContentType() {
                // Declaring JSON here makes Volley send the bytes from getBody under this content
                // type instead of the form-encoded default.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                JSONObject requestObj = new JSONObject();
                try {
                    requestObj.put("customer_id", customerId);
                    requestObj.put("order_id", orderId);

                    String requestBody = requestObj.toString();
                    Log.d(TAG, url);
                    Log.d(TAG, requestBody);
                    return requestBody.getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only if building or encoding the JSON throws; returning null means no
                // body is sent.
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Every status check carries the shared bearer token from AppConfig.
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off just above, so every tap gets a fresh status rather than a stored
        // reply.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Asks a supplier to confirm starting the order, using the confirmation layout with its
     * default background.
     */
    private void showConfirmDialog(final String orderId, final String orderNo) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirmation_dialog, null);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setText("Do you want to start picking for order no. " + orderNo);
        AppCompatButton btnSave = view.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = view.findViewById(R.id.btnCancel);

        // Centred and cancelable, so back or a tap outside closes it without starting anything.
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setExpanded(false)
                .create();

        dialog.show();

        btnSave.setOnClickListener(view12 -> {
            // Any deletion finishes before OrderDetailActivity is launched with the four ids.
            if (isClearData) {
                db.deleteOrder(orderId);
            }

            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("labelId", labelId);
            intent.putExtra("seasonId", seasonId);
            mContext.startActivity(intent);
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Information-only dialog whose single OK button just closes it; it is used for another user's
     * picking lock and for server status code 2.
     */
    private void showAlertDialog(String text) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setText(text);
        AppCompatButton btnOk = view.findViewById(R.id.btnOk);

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setExpanded(false)
                .create();

        dialog.show();

        btnOk.setOnClickListener(view1 -> dialog.dismiss());
    }


    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Same start flow as the supplier confirm dialog, but with the server's message as the heading
     * and a white background; shown for status codes other than 2 and 3.
     */
    private void showAlertType1Dialog(String header, final String orderId, final String orderNo) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirmation_dialog, null);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setText(header);
        AppCompatButton btnSave = view.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = view.findViewById(R.id.btnCancel);

        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setExpanded(false)
                .create();

        dialog.show();

        btnSave.setOnClickListener(view12 -> {
            if (isClearData) {
                db.deleteOrder(orderId);
            }

            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("labelId", labelId);
            intent.putExtra("seasonId", seasonId);
            mContext.startActivity(intent);
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Shown for status code 3: the server's message on a light orange background, with the same
     * start flow on confirm.
     */
    private void showAlertType3Dialog(String header, final String orderId, final String orderNo) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirmation_dialog, null);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setText(header);
        AppCompatButton btnSave = view.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = view.findViewById(R.id.btnCancel);

        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_orange_light));

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(view))
                .setCancelable(true)
                .setExpanded(false)
                .create();

        dialog.show();

        btnSave.setOnClickListener(view12 -> {
            if (isClearData) {
                db.deleteOrder(orderId);
            }

            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("labelId", labelId);
            intent.putExtra("seasonId", seasonId);
            mContext.startActivity(intent);
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(view1 -> dialog.dismiss());
    }
}
