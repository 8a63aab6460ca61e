/*
 * Runs the picking screen for one order. It loads the order's stories, styles and products from
 * the server into SQLite, shows them in a list, and counts each scanned SKU against its ordered
 * quantity in the current box. Scans from the hardware decoder callback set in open() and from the
 * manual submit button both go through executeBackgroundProcess, which updates the product row,
 * records a sync row and shows ScannedStyleFragment. The local database is the shared state: scans
 * are written there first and pushed by syncProducts, and on success the local order is deleted.
 * The decoder is closed while a dialog is up or the screen is paused, and every server call is a
 * Volley POST with a JSON body.
 */
package au.com.garsaro.inventory.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.adapter.StoryAdapter;
import au.com.garsaro.inventory.app.AppConfig;
import au.com.garsaro.inventory.app.AppController;
import au.com.garsaro.inventory.fragment.BoxListFragment;
import au.com.garsaro.inventory.fragment.ScannedStyleFragment;
import au.com.garsaro.inventory.helper.ConnectivityReceiver;
import au.com.garsaro.inventory.helper.SQLiteHandler;
import au.com.garsaro.inventory.helper.SessionManager;
import au.com.garsaro.inventory.model.Master;
import au.com.garsaro.inventory.model.Order;
import au.com.garsaro.inventory.model.Product;
import au.com.garsaro.inventory.model.ProductSync;
import au.com.garsaro.inventory.model.Story;
import au.com.garsaro.inventory.model.Style;
import au.com.garsaro.inventory.utils.SearchableListDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeFactory;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Used as the log tag, as the Volley tag of the sync request and as the tag of the box picker
     * dialog.
     */
    private static String TAG = OrderDetailActivity.class.getSimpleName();
    public SQLiteHandler db;
    public SessionManager session;
    public Toolbar mToolbar;
    public ProgressDialog pDialog;
    private Context mContext;

    private AppCompatButton btnNewBox,btnBoxList,btnSync,btnPickingCompleted,btnReset;
    private TextView txtAcNo, txtOrderNo, txtQty, txtDeliveryDate, txtOrderDate, txtName, txtAmount, txtScannedQty;
    public EditText inputBox,inputBoxNo;

    /**
     * These keep "0" unless the launching intent carries orderId; orderNo, labelId and seasonId
     * are read alongside it without their own check, so a missing extra among them becomes null.
     */
    public String orderId = "0";
    public String orderNo = "0";
    public String labelId = "0";
    public String seasonId = "0";
    /**
     * Filled in onResume from the stored user details when the session is logged in; it is sent as
     * picking_userid in status updates and as supplier_id in supplier order fetches.
     */
    public String customerId = "0";

    public EditText inputSKUScanned;
    private ImageButton btnSubmitQR, btnSubmitBoxNo;
    /**
     * A fresh decoder is taken from the factory on every onResume; open() and close() act on
     * whatever instance is stored here.
     */
    BarcodeDecoder barcodeDecoder;

    private StoryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list of mAdapter. setupInformation clears and refills this same list object, so the
     * adapter keeps its reference and only needs notifyDataSetChanged.
     */
    private ArrayList<Story> storyList = new ArrayList<>();
    private BoxListFragment boxListFragment;
    private ScannedStyleFragment scannedStyleFragment;

    /**
     * The box that new scans are written against. It is read from the largest stored box number,
     * with 0 treated as 1 after a resume or fetch, raised by one after a New Box weight, or typed
     * into inputBoxNo.
     */
    public int currentBoxNumber = 0;

    /**
     * Filled by getBoxList from the server. showBoxSpinner maps a picked position back into it,
     * and BoxListFragment receives it.
     */
    public ArrayList<Master> boxList = new ArrayList<>();

    /**
     * For supplier sessions these two fields stop a switch to another SKU before the previous one
     * reaches its ordered quantity. Example: SKU A ordered 3 and scanned 2 leaves the flag false,
     * so scanning B shows the warning and B is not counted. Accept clears lastScannedSKU, so the
     * next scan of B counts.
     */
    private String lastScannedSKU = "";
    private boolean isLastScannedSKUCompleted = false;
    /**
     * Holds the JSON body of the last sync request, set inside its getBody. A plain sync passes it
     * to getOrderDetails so that submitLog can send it with the fetch response. It is cleared at
     * the start of every syncProducts call.
     */
    private String syncRequest = "";

    /**
     * Created in onCreate and released in onDestroy. MediaPlayer.create returns null when it
     * fails, which is why the play methods check for null.
     */
    private MediaPlayer successMediaPlayer;
    private MediaPlayer popUpMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // The other three extras are read only when orderId is present; otherwise every order
        // field keeps "0".
        if(getIntent().hasExtra("orderId")){
            orderId = getIntent().getStringExtra("orderId");
            orderNo = getIntent().getStringExtra("orderNo");
            labelId = getIntent().getStringExtra("labelId");
            seasonId = getIntent().getStringExtra("seasonId");
        }
        mContext = OrderDetailActivity.this;

        // One non-cancelable progress dialog is shared by showDialog and hideDialog, so the user
        // cannot dismiss it while a fetch or sync is running.
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);

        // Session manager
        session = new SessionManager(mContext);
        // SQLite database handler
        db = SQLiteHandler.getInstance(this);

        successMediaPlayer = MediaPlayer.create(OrderDetailActivity.this,R.raw.scanner_beep);
        popUpMediaPlayer = MediaPlayer.create(OrderDetailActivity.this, R.raw.popup_sound2);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnNewBox = findViewById(R.id.btnNewBox);
        btnSync = findViewById(R.id.btnSync);
        btnBoxList = findViewById(R.id.btnBoxList);
        txtAcNo = findViewById(R.id.txtAcNo);
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtQty = findViewById(R.id.txtQty);
        txtScannedQty = findViewById(R.id.txtScannedQty);
        txtDeliveryDate = findViewById(R.id.txtDeliveryDate);
        txtOrderDate = findViewById(R.id.txtOrderDate);
        txtName = findViewById(R.id.txtName);
        txtAmount = findViewById(R.id.txtAmount);

        inputSKUScanned = findViewById(R.id.inputSKUScanned);
        btnSubmitQR = findViewById(R.id.btnSubmitQR);
        btnPickingCompleted = findViewById(R.id.btnPickingCompleted);
        btnReset = findViewById(R.id.btnReset);

        inputBox = findViewById(R.id.inputBox);
        inputBoxNo = findViewById(R.id.inputBoxNo);
        btnSubmitBoxNo = findViewById(R.id.btnSubmitBoxNo);

        mRecyclerView = findViewById(R.id.recycler_view);


        // The adapter is bound once to storyList; later refreshes change the list in place.
        mAdapter = new StoryAdapter(mContext, storyList);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // A manual entry takes the same path as a hardware scan, using whatever text is in the SKU
        // field.
        btnSubmitQR.setOnClickListener(v -> executeBackgroundProcess(inputSKUScanned.getText().toString()));

        // Completed locks the sync buttons for 15 seconds and asks for the current box's weight
        // with isCompleted true. After OK, status "2" is sent, and a successful reply to that
        // status starts a sync that returns to the order list.
        btnPickingCompleted.setOnClickListener(v -> {
            disableSyncButtons();
            showWeightDialog(String.valueOf(currentBoxNumber), true);
        });

        // On Yes, the warning dialog deletes the local order and fetches it again with
        // picking_reset "1".
        btnReset.setOnClickListener(v -> {
            showWarningDialog("Do you really want to reset data.", "Yes", "No", true);
        });

        // An empty field is refilled with the current number. Otherwise the text becomes the
        // current box, and a non-numeric entry throws NumberFormatException from parseInt. Either
        // way, the session's default box is then written onto the rows of that box number.
        btnSubmitBoxNo.setOnClickListener(v -> {
            if (inputBoxNo.getText().toString().isEmpty()) {
                inputBoxNo.setText(String.valueOf(currentBoxNumber));
            } else {
                currentBoxNumber = Integer.parseInt(inputBoxNo.getText().toString());
            }
            updateBoxIdForBoxNo();
        });

        // New Box first asks for the weight of the box being closed; the number is raised only
        // after the weight is saved.
        btnNewBox.setOnClickListener(v -> showWeightDialog(String.valueOf(currentBoxNumber), false));

        // Tapping the box field opens a searchable list of boxList names instead of free typing.
        inputBox.setOnClickListener(v -> showBoxSpinner());

        // Sync pushes the scans and then fetches the order again; Box List pushes the scans and
        // then shows BoxListFragment. Both start the 15 second lockout first.
        btnSync.setOnClickListener(v -> {
            disableSyncButtons();
            syncProducts(false, false);
        });
        btnBoxList.setOnClickListener(v -> {
            disableSyncButtons();
            syncProducts(true, false);
        });
    }

    /**
     * Shows a non-cancelable weight prompt for boxNo with the decoder closed. The only way out is
     * OK with a non-empty weight, which reopens the decoder. boxNo is captured as text when the
     * dialog opens, so later changes to currentBoxNumber do not change which box gets the weight.
     */
    public void showWeightDialog(String boxNo, boolean isCompleted) {
        close();
        playPopupSound();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.alert_box_weight_dialog, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        TextView inputWeight = contentView.findViewById(R.id.inputWeight);
        txtHeader.setText("Enter weight for Box No. " + boxNo);

        AppCompatButton btnOk = contentView.findViewById(R.id.btnOk);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(contentView))
                .setCancelable(false)
                .setExpanded(false)
                .create();
        dialog.show();

        btnOk.setOnClickListener(v -> {
            if (inputWeight.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "enter weight", Toast.LENGTH_SHORT).show();
            } else {
                // After the weight is saved, the current number is re-read from the database
                // instead of trusted from memory. Example: stored boxes up to 3 give 3 here, and a
                // New Box request then moves to 4.
                db.updateLastBoxWeight(orderId, boxNo, inputWeight.getText().toString());
                currentBoxNumber = db.getMaxBoxNo(orderId);
                open();
                dialog.dismiss();
                // A completed order sends status "2" and keeps the box number; a new box adds one
                // and shows it in the box field.
                if (isCompleted) {
                    updateStatus("2");
                } else {
                    currentBoxNumber++;
                    inputBoxNo.setText(String.valueOf(currentBoxNumber));
                }
            }
        });
    }

    /**
     * Offline shows the retry dialog, whose button calls back here. Online, the order is fetched
     * only when no local copy exists.
     */
    private void checkConnection() {
        if (ConnectivityReceiver.isConnected() == false) {
            displayDialog();
        } else if (!db.isOrderExists(orderId)) {
            // An order stored locally may hold scans not yet synced, so it is not fetched again.
            getOrderDetails("0", "");
        }
    }

    /**
     * Non-cancelable, with one button that reruns checkConnection. Every offline branch in this
     * screen shows it.
     */
    private void displayDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.network_title);
        alertDialog.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        checkConnection();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Handles one scanned or typed SKU. It finds the matching product in the loaded list, applies
     * the supplier SKU-change check and the over-quantity check, adds one to the scanned count,
     * stores the count and a sync row, reloads the screen and shows the style popup. Any popup
     * left from the previous scan is dismissed first.
     */
    private void executeBackgroundProcess(String scannedProductCode) {

        if (scannedStyleFragment != null && !scannedStyleFragment.isHidden()) {
            scannedStyleFragment.dismiss();
        }

        Product productData = null;

        // Skip fully scanned products only when the product has multiple rows
        loop:
        for (Story tmpStory : storyList) {
            for (Style tmpStyle : tmpStory.getStyleList()) {
                for (Product tmpProduct : tmpStyle.getProductList()) {
                    // A product matches when its SKU equals the scan and either it has only one
                    // row or it is not fully scanned. Example: an SKU in two rows, row 1 with 2 of
                    // 2 scanned and row 2 with 0 of 3, skips row 1 and picks row 2. A fully
                    // scanned single-row product is still picked, so the over-quantity check below
                    // handles it.
                    if (tmpProduct.getSku().equals(scannedProductCode) && (!db.isProductHasMultipleRow(orderId, tmpProduct.getStoryId(), tmpProduct.getStyleNo(), tmpProduct.getSize(), tmpProduct.getColorId()) || !tmpProduct.getQuantity().equals(tmpProduct.getScannedQuantity()))) {
                        productData = tmpProduct;
                        break loop;
                    }
                }
            }
        }

        // The quantity strings must parse as integers; qty is the count this scan would reach.
        if (productData != null) {
            int qty = Integer.parseInt(productData.getScannedQuantity());
            qty = qty + 1;

            // A blocked SKU change returns before anything is counted, so the scan that raised the
            // warning is lost even if the user accepts.
            if (session.isSupplier() && !lastScannedSKU.isEmpty() && !isLastScannedSKUCompleted && !lastScannedSKU.equals(productData.getSku())) {
                showWarningDialog("SKU Changed, Previous SKU: " + lastScannedSKU + " New SKU: " + productData.getSku(), "Accept", "Decline", false);
                return;
            }

            // Example: ordered 5 and scanned 5 gives qty 6, so without the allow flag the dialog
            // appears and this scan is not counted. After Allow, the next scan of the same SKU
            // counts as 6.
            if (qty > Integer.parseInt(productData.getQuantity()) && !productData.isAllowMoreScan()) {
                Log.e(TAG, "overflow");
                showAllowMoreScanDialog("Product Code / Barcode scanned ordered quantity is " + productData.getQuantity() + " and you trying to scan more quantity. ", productData.getId(), productData);
                return;
            }

            // The in-memory product is updated before the database write, so the popup shows the
            // new count even when the row update fails.
            productData.setScannedQuantity(String.valueOf(qty));

            lastScannedSKU = productData.getSku();

            // The SKU counts as completed once the count reaches the ordered quantity or goes past
            // it, which releases the supplier SKU-change check.
            if (qty >= Integer.parseInt(productData.getQuantity())) {
                isLastScannedSKUCompleted = true;
            } else {
                isLastScannedSKUCompleted = false;
            }

            // The id of the sync row stays 0 when the product row is not updated, and that 0 is
            // what the popup receives.
            long syncProductId = 0;

            //performing database operations here
            boolean isUpdated = db.updateOrderProductRow(productData.getId(), String.valueOf(qty), String.valueOf(currentBoxNumber));
            // A new sync row is added for each counted scan. It records the current box number,
            // the session's default box id and the box field's text, and its id is handed to the
            // popup.
            if (isUpdated) {
                syncProductId = db.addProductForSync(orderId, orderNo, productData.getOrderProductId(), productData.getSku(), String.valueOf(currentBoxNumber), session.getDefaultBoxId(), inputBox.getText().toString().trim());
                // The product's sync list is re-read before the whole screen is refilled from the
                // database, so totals and colours reflect this scan.
                productData.setProductSyncs(db.getSyncedProduct(orderId, productData.getOrderProductId(), productData.getSku()));
                setupInformation();
                Log.e(TAG, "reloading data");
            } else {
                Log.e(TAG, "not updated");
            }


            // The popup gets the product, its style details for the same story, style and row, and
            // the sync row id; it is stored so the next scan or decode failure can dismiss it.
            scannedStyleFragment = ScannedStyleFragment.newInstance(mContext, productData, db.getStyleDetails(orderId, productData.getStoryId(), productData.getStyleNo(), productData.getRowNo()), syncProductId);
            scannedStyleFragment.show(getSupportFragmentManager(), "ScannedStyleFragment");
        } else {
            Log.d(TAG, "Not Found");
            // No loaded product has this SKU, or every matching row is full on a product with
            // several rows.
            showAlertDialog("Product Code / Barcode scanned is not ordered.");
        }
    }

    /**
     * Shows a message with one OK button. The decoder stays closed until OK is pressed, so no scan
     * can arrive behind the dialog.
     */
    private void showAlertDialog(String errorMessage) {
        close();
        playPopupSound();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.alert_dialog, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        txtHeader.setText(errorMessage);

        AppCompatButton btnOk = contentView.findViewById(R.id.btnOk);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(contentView))
                .setCancelable(false)
                .setExpanded(false)
                .create();
        dialog.show();

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            open();
        });
    }

    /**
     * Shows a two-button confirmation with the decoder closed; both buttons reopen it. The
     * positive button always clears lastScannedSKU, so the next scan passes the supplier SKU
     * check. When isReset is set, it also drops the local order and refetches it with
     * picking_reset "1".
     */
    private void showWarningDialog(String errorMessage, String positiveBtnText, String negativeBtnText, final boolean isReset) {
        close();
        playPopupSound();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.confirmation_dialog, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        txtHeader.setText(errorMessage);

        AppCompatButton btnSave = contentView.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = contentView.findViewById(R.id.btnCancel);
        btnSave.setText(positiveBtnText);
        btnCancel.setText(negativeBtnText);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(contentView))
                .setCancelable(false)
                .setExpanded(false)
                .create();
        dialog.show();

        btnSave.setOnClickListener(v -> {
            lastScannedSKU = "";
            open();
            if (isReset) {
                db.deleteOrder(orderId);
                getOrderDetails("1", "");
            }
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            open();
            dialog.dismiss();
        });
    }

    /**
     * Asks whether a product may be scanned past its ordered quantity. Allow stores "1" for the
     * product id and sets the flag on the object, and Cancel stores "0" and clears it. The scan
     * that raised the dialog is not applied by either button.
     */
    private void showAllowMoreScanDialog(String errorMessage, final String id, final Product productData) {
        close();
        playPopupSound();
        // Style and size are appended on new lines so the user can tell which product overflowed.
        errorMessage += "\nStyle: " + productData.getStyleNo() + "\nSize: " + productData.getSize();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.confirmation_dialog, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        txtHeader.setText(errorMessage);

        AppCompatButton btnSave = contentView.findViewById(R.id.btnSave);
        AppCompatButton btnCancel = contentView.findViewById(R.id.btnCancel);
        btnSave.setText("Allow");
        btnCancel.setText("Cancel");
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(contentView))
                .setCancelable(false)
                .setExpanded(false)
                .create();
        dialog.show();

        btnSave.setOnClickListener(v -> {
            db.updateOrderMoreScan(id, "1");
            productData.setAllowMoreScan(true);
            open();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            db.updateOrderMoreScan(id, "0");
            productData.setAllowMoreScan(false);
            open();
            dialog.dismiss();
        });
    }

    /**
     * Sets a product's scanned count to the given qty instead of adding one. It updates the
     * existing sync row productSyncId with the current box and default box instead of adding a new
     * row. The over-quantity check applies, but the supplier SKU-change check does not. qty must
     * parse as an integer.
     */
    public void updateCustomProduct(Product productData, String qty, long productSyncId, String syncProductCode) {
        if (scannedStyleFragment != null && !scannedStyleFragment.isHidden()) {
            scannedStyleFragment.dismiss();
        }

        // Example: qty "7" against ordered "5" without the allow flag shows the allow dialog and
        // leaves the stored count unchanged.
        if (Integer.parseInt(qty) > Integer.parseInt(productData.getQuantity()) && !productData.isAllowMoreScan()) {
            Log.e(TAG, "overflow");
            showAllowMoreScanDialog("Product Code / Barcode scanned ordered quantity is " + productData.getQuantity() + " and you trying to scan more quantity. ", productData.getId(), productData);
            return;
        }

        Log.d(TAG, productData.getId());
        productData.setScannedQuantity(qty);

        //performing database operations here
        boolean isUpdated = db.updateOrderProductRow(productData.getId(), qty, String.valueOf(currentBoxNumber));
        if (isUpdated) {
            // The existing sync row is rewritten with the current box number, default box id and
            // box field text, keyed by productSyncId.
            db.updateProductForSync(syncProductCode, String.valueOf(currentBoxNumber), session.getDefaultBoxId(), inputBox.getText().toString().trim(), String.valueOf(productSyncId));
            productData.setProductSyncs(db.getSyncedProduct(orderId, productData.getOrderProductId(), productData.getSku()));
            setupInformation();
            Log.e(TAG, "reloading data");
        } else {
            Log.e(TAG, "not updated");
        }
        // The popup is shown again with the updated product whether or not the database row
        // changed.
        scannedStyleFragment = ScannedStyleFragment.newInstance(mContext, productData, db.getStyleDetails(orderId, productData.getStoryId(), productData.getStyleNo(), productData.getRowNo()), productSyncId);
        scannedStyleFragment.show(getSupportFragmentManager(), "ScannedStyleFragment");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is released while the screen is away; onResume opens it again.
        close();
    }

    /**
     * Releases both sound players and sets them to null so later play calls do nothing. It then
     * closes the database handler, taken from the same singleton as in onCreate, and closes the
     * decoder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the MediaPlayer
        if (successMediaPlayer != null) {
            successMediaPlayer.release();
            successMediaPlayer = null;
        }
        if (popUpMediaPlayer != null) {
            popUpMediaPlayer.release();
            popUpMediaPlayer = null;
        }
        db = SQLiteHandler.getInstance(OrderDetailActivity.this);
        db.close();
        close();
    }

    /**
     * Plays the scanner beep when its player was created.
     */
    private void playSuccessSound() {
        // This code is used to provide success sound
        if (successMediaPlayer != null) {
            successMediaPlayer.start();
        }
    }

    /**
     * Plays the popup sound that each dialog in this screen starts with.
     */
    private void playPopupSound() {
        // This code is used to provide popup sound
        if (popUpMediaPlayer != null) {
            popUpMediaPlayer.start();
        }
    }

    /**
     * Refills the header and the product list from the local order. The total and scanned
     * quantities must be integer strings. The scanned field turns yellow when fewer are scanned
     * than ordered and takes the complete colour when they are equal. Example: 10 ordered and 7
     * scanned gives yellow. When more are scanned than ordered, neither branch runs and the
     * previous background stays.
     */
    private void setupInformation() {
        Log.d(TAG, "updating layout");
        // Fetching order details from SQLite
        HashMap<String,String> orderDetails = db.getOrderDetails(orderId);

        txtAcNo.setText(orderDetails.get("accountNo"));
        txtOrderNo.setText(orderDetails.get("orderNo"));
        txtName.setText(orderDetails.get("accountName"));
        txtDeliveryDate.setText(orderDetails.get("deliveryDate"));
        txtOrderDate.setText(orderDetails.get("orderDate"));
        txtQty.setText(orderDetails.get("totalQuantity"));
        txtScannedQty.setText(orderDetails.get("totalScannedQuantity"));
        if(Integer.parseInt(txtQty.getText().toString()) > Integer.parseInt(txtScannedQty.getText().toString())){
            txtScannedQty.setBackgroundColor(mContext.getColor(R.color.colorYellow));
        }else if(Integer.parseInt(txtQty.getText().toString()) == Integer.parseInt(txtScannedQty.getText().toString())){
            txtScannedQty.setBackgroundColor(mContext.getColor(R.color.colorComplete));
        }
        txtAmount.setText(orderDetails.get("totalAmount"));

        // The list is refilled with the order's stories for the screen's label and season, then
        // the adapter redraws all rows.
        storyList.clear();
        storyList.addAll(db.getStoryList(orderId, labelId, seasonId));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * On every resume a new decoder is taken and opened by InitTask behind a spinner. The customer
     * id is reloaded. A stored order fills the screen with its highest box number, or 1 when none
     * is stored. Otherwise checkConnection fetches the order. The box list and status "1" are
     * requested on each resume as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        barcodeDecoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        new InitTask().execute();
        if (session.isLoggedIn()) {
            // Fetching user details from SQLite
            HashMap<String,String> user = db.getUserDetails();
            customerId = user.get("customerId");
        }
        if(db.isOrderExists(orderId)) {
            currentBoxNumber = db.getMaxBoxNo(orderId);
            if (currentBoxNumber == 0) {
                currentBoxNumber = 1;
            }
            inputBoxNo.setText(String.valueOf(currentBoxNumber));
            setupInformation();
        }else{
            checkConnection();
        }
        getBoxList();
        updateStatus("1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves the same as the back button.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the order from the customer or supplier endpoint and rebuilds the local copy from
     * the reply. resetStatus is sent as picking_reset. A non-empty requestLog is sent to submitLog
     * together with this reply once the data is stored. The parsing and inserts run on a
     * background executor, and the screen is refreshed on the main thread afterwards.
     */
    public void getOrderDetails(final String resetStatus, final String requestLog) {
        showDialog("Please Wait, Fetching order data");

        String url = AppConfig.ORDER_DETAIL;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_ORDER_DETAIL;
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {

            // The local order is deleted before the success flag is checked, so a reply with
            // success false also clears it.
            db.deleteOrder(orderId);
            Log.d(TAG, "Login Response: " + response);
            Handler handler = new Handler(Looper.getMainLooper());
            // A new single-thread executor is created for each fetch. The database inserts run on
            // it, away from the main thread, and its thread ends once they are done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A true "success" flag means the data can be read.
                        boolean success = jObj.getBoolean("success");

                        // Check if the request succeeded
                        if (success) {
                            JSONObject dataObj = jObj.getJSONObject("data");

                            // Customer sessions read customerInfo and supplier sessions read
                            // supplierInfo; getJSONArray throws when supplierInfo is missing,
                            // which ends in the JSON error branch. Only the first entry is used.
                            JSONArray customerInfoObjArr = dataObj.optJSONArray("customerInfo");
                            if (session.isSupplier()) {
                                customerInfoObjArr = dataObj.getJSONArray("supplierInfo");
                            }
                            JSONObject resObj = customerInfoObjArr.getJSONObject(0);

                            Order models = new Order();
                            models.setOrderId(resObj.getString("order_id"));
                            models.setOrderNo(resObj.getString("order_no"));
                            models.setAccountNo(resObj.getString("account_no"));
                            models.setDeliveryDate(resObj.getString("delivery_date"));
                            models.setOrderDate(resObj.getString("order_date"));
                            models.setName(resObj.getString("account_name"));
                            models.setQty(resObj.getString("total_quantity"));
                            models.setScannedQuantity(resObj.getString("total_scaned_quantity"));
                            models.setAmount(resObj.getString("total_amount"));
                            models.setPickingStatus(resObj.getString("picking_status"));

                            JSONArray storyArray = resObj.getJSONArray("orderInfo");

                            // Each orderInfo entry is one product row that also carries its story
                            // and style fields.
                            for (int j = 0; j < storyArray.length(); j++) {
                                JSONObject dataArrObj = storyArray.getJSONObject(j);

                                String storyId = dataArrObj.getString("story_id");
                                String storyName = dataArrObj.getString("story_name");
                                // These locals hide the activity's labelId and seasonId inside the
                                // loop; the per-row values are the ones stored.
                                String labelId = dataArrObj.getString("label_id");
                                String seasonId = dataArrObj.getString("season_id");
                                String styleNo = dataArrObj.getString("style_no");
                                String styleDesc = dataArrObj.getString("description");
                                String styleColor = dataArrObj.getString("color");
                                String size = dataArrObj.getString("size");
                                String sku = dataArrObj.getString("sku");
                                String qty = dataArrObj.getString("quantity");
                                String price = dataArrObj.getString("product_price");
                                String orderProductId = dataArrObj.getString("order_product_id");
                                String colorId = dataArrObj.getString("color_id");
                                String scanedQuantity = dataArrObj.getString("scaned_quantity");
                                String rowNo = dataArrObj.getString("row_no");


                                // Each exists check keeps a repeated story, style or product from
                                // being inserted twice. Styles are keyed by story, style number,
                                // colour and row, and products also by size.
                                if (!db.isOrderStoryExists(models.getOrderId(), storyId, labelId, seasonId)) {
                                    db.addOrderStory(models.getOrderId(), models.getOrderNo(), storyId, storyName, labelId, seasonId);
                                }
                                if (!db.isOrderStyleExists(models.getOrderId(), storyId, styleNo, colorId, rowNo)) {
                                    db.addOrderStyle(models.getOrderId(), models.getOrderNo(), storyId, styleNo, styleDesc, styleColor, "", colorId, rowNo);
                                }
                                if (!db.isOrderProductExists(models.getOrderId(), storyId, styleNo, size, colorId, rowNo)) {

                                    db.addOrderProduct(models.getOrderId(), models.getOrderNo(), storyId, storyName, styleNo, sku, size, qty, price, scanedQuantity, labelId, seasonId, styleColor, styleDesc, orderProductId, colorId, rowNo, "0");

                                    // Box entries are stored only for a product inserted in this
                                    // pass. Each becomes a sync row holding the server's scanned
                                    // quantity, box number, id, name and weight for that box.
                                    JSONArray boxArray = dataArrObj.getJSONArray("boxInfo");
                                    for (int k = 0; k < boxArray.length(); k++) {
                                        JSONObject dataBoxObj = boxArray.getJSONObject(k);
                                        String scanedQty = dataBoxObj.getString("scaned_quantity");
                                        String boxNoDb = dataBoxObj.getString("box_no");
                                        String boxIdDb = dataBoxObj.getString("box_id");
                                        String boxNameDb = dataBoxObj.getString("box_name");
                                        String boxWeightDb = dataBoxObj.getString("box_weight");
                                        db.insertSyncProduct(orderId, orderNo, orderProductId, sku, scanedQty, boxNoDb, boxIdDb, boxNameDb, boxWeightDb);
                                    }
                                }


                            }

                            // The order row is written last, after all its children. A JSON error
                            // part way through therefore leaves no order row, so isOrderExists
                            // stays false and the screen is not refilled.
                            db.addOrder(models.getOrderId(), models.getAccountNo(), models.getOrderNo(), models.getQty(), models.getDeliveryDate(), models.getOrderDate(), models.getName(),
                                    models.getAmount(), models.getPickingStatus(), models.getScannedQuantity());

                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        // The executor thread cannot show a Toast, so the message is posted to the
                        // main looper.
                        handler.post(() -> Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show());
                    } finally {
                        hideDialog();
                        // This runs whether parsing succeeded or failed. The box number falls back
                        // to 1 when no box is stored yet. The screen is refilled only when the
                        // order was stored, as a failed fetch leaves no totals to show.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentBoxNumber = db.getMaxBoxNo(orderId);
                                if (currentBoxNumber == 0) {
                                    currentBoxNumber = 1;
                                }
                                inputBoxNo.setText(String.valueOf(currentBoxNumber));
                                if (db.isOrderExists(orderId)) {
                                    setupInformation();
                                }
                                if (!requestLog.isEmpty()) {
                                    // Submit the sync request together with this response
                                    submitLog(requestLog, response);
                                }
                            }
                        });
                    }
                }
            });
            executor.shutdown();
        }, error -> {
            // As the app cannot communicate with the server, display the error to the user.
            hideDialog();
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The same three headers are sent on every request in this screen: JSON accepted,
                // a bearer token from AppConfig and a UTF-8 charset.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                // label_id and season_id are always sent as "0", whatever the screen's fields
                // hold. supplier_id is added only for supplier sessions.
                JSONObject requestObj = new JSONObject();

                try {
                    requestObj.put("label_id", "0");
                    requestObj.put("season_id", "0");
                    requestObj.put("order_id", orderId);
                    requestObj.put("picking_reset", resetStatus);
                    if (session.isSupplier()) {
                        requestObj.put("supplier_id", customerId);
                    }


                    String requestString = requestObj.toString();

                    Log.d(TAG, requestString);

                    return requestString.getBytes("utf-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // When the body cannot be built or encoded, null is returned, so no JSON body
                    // goes out with the request.
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // The request joins the app-wide Volley queue under the tag req_change_password; caching
        // was turned off just above, so each call reaches the server.
        AppController.getInstance().addToRequestQueue(strReq,"req_change_password");
    }

    /**
     * Shows the progress dialog with whatever message it last had.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, so extra calls from error and finally paths do nothing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts a picking status for the order. This screen sends "1" on each resume and "2" after
     * Completed. Success stores the status locally, and "2" also starts a sync that leads to the
     * order list.
     */
    public void updateStatus(final String status) {
        if (ConnectivityReceiver.isConnected() == false) {
            // The retry button of this dialog fetches the order through checkConnection when it is
            // not stored locally; it does not resend the status.
            displayDialog();
            return;
        }
        String url = AppConfig.UPDATE_STATUS;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_UPDATE_STATUS;
        }
        final String finalRequestUrl = url;
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {

            Log.d(TAG, "Status Response: " + response);

            try {
                JSONObject jObj = new JSONObject(response);
                boolean success = jObj.getBoolean("success");

                // Check if the request succeeded
                if (success) {
                    // The local status changes only after the server confirms, so a failed call
                    // leaves the stored status as it was.
                    db.updateOrderStatus(orderId, status);
                    if (status.equals("2")) {
                        syncProducts(false, true);
                    }
                }
                // The server's message is shown on both success and refusal. A reply with no
                // message makes getString throw, which shows the JSON error instead.
                String message = jObj.getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            // As the app cannot communicate with the server, display the error to the user.

            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                JSONObject requestObj = new JSONObject();

                try {
                    // The body names the order, the picking user taken from customerId and the new
                    // status.
                    requestObj.put("order_id", orderId);
                    requestObj.put("order_no", orderNo);
                    requestObj.put("picking_userid", customerId);
                    requestObj.put("picking_status", status);


                    String requestString = requestObj.toString();

                    Log.d(TAG, finalRequestUrl);
                    Log.d(TAG, requestString);

                    return requestString.getBytes("utf-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq,"req_change_password");
    }

    /**
     * Sends a sync request body and the following order fetch reply to the log endpoint for the
     * order. Only the log and the network error toast come back to the user; the reply body is not
     * read.
     */
    public void submitLog(String requestLog, String responseLog) {
        if (ConnectivityReceiver.isConnected() == false) {
            displayDialog();
            return;
        }
        String url = AppConfig.SUBMIT_SYNC_LOG;
        if (session.isSupplier()) {
            url = AppConfig.SUBMIT_SUPPLIER_SYNC_LOG;
        }
        final String finalRequestUrl = url;
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {

            Log.d(TAG, "Status Response: " + response);

        }, error -> {
            // As the app cannot communicate with the server, display the error to the user.

            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                JSONObject requestObj = new JSONObject();

                try {
                    requestObj.put("order_id", orderId);
                    requestObj.put("request", requestLog);
                    requestObj.put("response", responseLog);


                    String requestString = requestObj.toString();

                    Log.d(TAG, finalRequestUrl);
                    Log.d(TAG, requestString);

                    return requestString.getBytes("utf-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq,"req_change_password");
    }

    /**
     * Method checks if an object with the given id is in the array
     * @param a array in which value is to be checked
     * @param v value to check
     * @return true if value is present in array otherwise false
     */
    private static boolean isValueInArray(JSONArray a,String v) {
        for (int i = 0; i < a.length(); i++) {
            try {
                JSONObject tmp = a.getJSONObject(i);
                if(tmp.has("id")) {
                    if(v.equals(tmp.getString("id")))
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Loads the box types and reconciles the session's default box with them. A stored default
     * missing from the reply is reset to "0", and then an entry marked default "1" is adopted. A
     * stored default that is still present has its name refreshed. A reply with success false
     * clears the default.
     */
    public void getBoxList() {
        if (ConnectivityReceiver.isConnected() == false) {
            displayDialog();
            return;
        }
        String url = AppConfig.GET_BOX_LIST;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_GET_BOX_LIST;
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {

            Log.d(TAG, "Login Response: " + response);

            // The list is emptied before parsing, so a malformed reply leaves it empty instead of
            // stale.
            boxList.clear();
            try {
                JSONObject jObj = new JSONObject(response);
                boolean success = jObj.getBoolean("success");

                // Check if the request succeeded
                if (success) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    JSONArray infoObjArr = dataObj.getJSONArray("boxInfo");
                    // The default is cleared before the loop, so the loop below can adopt the
                    // server's default box in the same pass.
                    if (!session.getDefaultBoxId().equals("0") && !isValueInArray(infoObjArr, session.getDefaultBoxId())) {
                        session.setDefaultBoxId("0");
                        session.setDefaultBoxName("");
                        inputBox.setText("");
                        Log.d(TAG, "reset value");
                    }
                    for (int i = 0; i < infoObjArr.length(); i++) {
                        JSONObject objs = infoObjArr.getJSONObject(i);
                        Master models = new Master();

                        models.setId(objs.getString("id"));
                        models.setName(objs.getString("box_name"));


                        // With no default chosen, the first entry flagged default "1" sets the
                        // session box and the field. A later entry with the same flag overrides
                        // it, because the id is no longer "0" and only its own id would match.
                        if (session.getDefaultBoxId().equals("0")) {
                            if (objs.getString("default").equals("1")) {
                                session.setDefaultBoxId(models.getId());
                                session.setDefaultBoxName(models.getName());
                                inputBox.setText(models.getName());
                            }
                        } else {
                            // With a default chosen, only the entry with the same id updates it,
                            // which picks up a renamed box.
                            if (session.getDefaultBoxId().equals(models.getId())) {
                                session.setDefaultBoxId(models.getId());
                                session.setDefaultBoxName(models.getName());
                                inputBox.setText(models.getName());
                            }
                        }


                        boxList.add(models);
                    }
                } else {
                    // A refused reply clears the session default and the box field, though boxList
                    // stays empty.
                    session.setDefaultBoxId("0");
                    session.setDefaultBoxName("");
                    inputBox.setText("");
                }


            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            // As the app cannot communicate with the server, display the error to the user.

            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                JSONObject requestObj = new JSONObject();

                try {


                    // The request body asks only for type "label".
                    requestObj.put("type", "label");


                    String requestString = requestObj.toString();

                    Log.d(TAG, requestString);

                    return requestString.getBytes("utf-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq,"req_change_password");

    }

    /**
     * Opens a searchable picker of box names. The choice becomes the session's default box and is
     * written onto the rows of the current box number.
     */
    private void showBoxSpinner() {
        ArrayList<String> items = new ArrayList<>();

        for (int i=0;i<boxList.size();i++) {
            items.add(boxList.get(i).getName());
        }

        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(items);
        searchableListDialog.setTitle("Select Box");
        searchableListDialog.setOnSearchableItemClickListener((item, position) -> {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The names were added in boxList order, so the index maps back to the box. indexOf
            // returns the first match, so duplicate names resolve to the first box with that name.
            int idIndex = items.indexOf(item);
            String id = boxList.get(idIndex).getId();
            String name = boxList.get(idIndex).getName();
            inputBox.setText(name);
            session.setDefaultBoxId(id);
            session.setDefaultBoxName(name);

            updateBoxIdForBoxNo();

        });
        searchableListDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Writes the session's default box id and name onto the stored rows of the current box number;
     * later scans use the same default through addProductForSync.
     */
    public void updateBoxIdForBoxNo() {
        db.updateBoxIdForCurrentBoxNo(orderId, session.getDefaultBoxId(), session.getDefaultBoxName(), String.valueOf(currentBoxNumber));
    }

    /**
     * The message is set only when the dialog is hidden, so a call while it is showing keeps the
     * earlier text.
     */
    private void showDialog(String message) {

        if (!pDialog.isShowing()) {
            pDialog.setMessage(message);
            pDialog.show();
        }

    }

    /**
     * Disables Sync, Box List and Completed for 15 seconds and shows the remaining whole seconds
     * on each. Example: 9500 ms left shows "9". The buttons get their labels back when the timer
     * ends. Each call starts its own timer.
     */
    private void disableSyncButtons() {
        btnSync.setEnabled(false);
        btnBoxList.setEnabled(false);
        btnPickingCompleted.setEnabled(false);
        CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSync.setText("" + millisUntilFinished / 1000);
                btnBoxList.setText("" + millisUntilFinished / 1000);
                btnPickingCompleted.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                btnSync.setEnabled(true);
                btnBoxList.setEnabled(true);
                btnPickingCompleted.setEnabled(true);
                btnSync.setText("Sync");
                btnBoxList.setText("Box List");
                btnPickingCompleted.setText("Completed");
            }
        };
        countDownTimer.start();
    }

    /**
     * Pushes every stored sync row of the order to the server. On success it deletes the local
     * order and then either shows the box list, returns to the order list, or refetches the order
     * with this sync's body for logging. A refused reply only hides the progress dialog.
     */
    public void syncProducts(final boolean showBoxList, final boolean goToOrderList) {

        // The log body is cleared before the offline check, so an earlier sync's body is never
        // reused.
        syncRequest = "";

        if (ConnectivityReceiver.isConnected() == false) {
            displayDialog();
            return;
        }

        showDialog("Please Wait, Syncing Order");

        String url = AppConfig.SYNC_LIST;
        if (session.isSupplier()) {
            url = AppConfig.SUPPLIER_SYNC_LIST;
        }
        final String finalRequestUrl = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {

            Log.d(TAG, "Login Response: " + response);
            hideDialog();

            try {
                JSONObject jObj = new JSONObject(response);
                boolean success = jObj.getBoolean("success");

                // Check if the request succeeded
                if (success) {

                    // The local order is deleted in all three branches; only the refetch branch
                    // rebuilds it here.
                    db.deleteOrder(orderId);
                    if (showBoxList) {
                        boxListFragment = BoxListFragment.newInstance(mContext, orderId, boxList, orderNo, labelId, seasonId);
                        boxListFragment.setCancelable(false);
                        boxListFragment.show(getSupportFragmentManager(), "BoxListFragment");
                    } else {
                        if (goToOrderList) {
                            Intent intent = new Intent(mContext, OrderListActivity.class);
                            intent.putExtra("labelId",labelId);
                            intent.putExtra("seasonId",seasonId);
                            // finishAffinity closes this task's activities, and the order list
                            // starts fresh with the screen's label and season.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finishAffinity();
                            startActivity(intent);
                        } else {
                            getOrderDetails("0", syncRequest);
                        }
                    }
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            // As the app cannot communicate with the server, display the error to the user.
            hideDialog();
            Log.e(TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + AppConfig.TOKEN);
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {

                JSONArray postArray = new JSONArray();

                try {
                    // Volley calls getBody when it sends the request, so the rows read here are
                    // those stored at send time. syncRequest is set here as well, before the
                    // response listener reads it.
                    List<ProductSync> orderSyncArray = new ArrayList<ProductSync>(db.getOrderProductForSync(orderId, orderNo));
                    for (int i = 0; i < orderSyncArray.size(); i++) {
                        ProductSync modelObj = orderSyncArray.get(i);

                        JSONObject requestObj = new JSONObject();
                        requestObj.put("order_id", modelObj.getOrderId());
                        requestObj.put("order_no", modelObj.getOrderNo());

                        requestObj.put("order_product_id", modelObj.getOrderProductId());
                        requestObj.put("scaned_quantity", modelObj.getScannedQty());
                        requestObj.put("sku", modelObj.getSku());
                        requestObj.put("box_no", modelObj.getBoxNo());
                        requestObj.put("box_id", modelObj.getBoxId());
                        // A null or empty weight is sent as "0.000", so every row carries a
                        // weight.
                        String boxWeight = "0.000";
                        if (modelObj.getBoxWeight() != null && !modelObj.getBoxWeight().isEmpty()) {
                            boxWeight = modelObj.getBoxWeight();
                        }
                        requestObj.put("box_weight", boxWeight);


                        postArray.put(requestObj);
                    }
                    String requestString = postArray.toString();

                    syncRequest = requestString;

                    Log.d(TAG, finalRequestUrl);
                    // Long bodies are logged in slices of at most 4000 characters. Example: 9000
                    // characters give three calls of 4000, 4000 and 1000.
                    if (requestString.length() > 4000) {
                        // Log in chunks of 4000 characters
                        for (int i = 0; i < requestString.length(); i += 4000) {
                            Log.d(TAG, requestString.substring(i, Math.min(requestString.length(), i + 4000)));
                        }
                    } else {
                        Log.d(TAG, requestString);
                    }

                    return requestString.getBytes("utf-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // This request is tagged with TAG, while the other requests in this screen share
        // req_change_password.
        AppController.getInstance().addToRequestQueue(strReq,TAG);
    }


    /**
     * Opens the decoder in doInBackground behind a non-cancelable spinner. The spinner is created
     * in onPreExecute, so it always exists when onPostExecute cancels it.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            open();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mypDialog.cancel();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mypDialog = new ProgressDialog(mContext);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("init...");

            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.setCancelable(false);

            mypDialog.show();
        }

    }

    /**
     * Opens the decoder, turns on its beep and vibration, and registers the decode callback again
     * on each call. Every dialog in this screen calls close() first and this method when it is
     * dismissed.
     */
    private void open() {
        barcodeDecoder.open(OrderDetailActivity.this);
        BarcodeUtility.getInstance().enablePlaySuccessSound(OrderDetailActivity.this, true);
        BarcodeUtility.getInstance().enableVibrate(OrderDetailActivity.this, true);
        barcodeDecoder.setDecodeCallback(new BarcodeDecoder.DecodeCallback() {
            @Override
            public void onDecodeComplete(BarcodeEntity barcodeEntity) {
                // Result code 1 means the barcode was decoded
                if (barcodeEntity.getResultCode() == 1) {
                    Log.e(TAG, "data==========================:" + barcodeEntity.getBarcodeData());
                    // The decoded text is put in the SKU field and then handled like a manual
                    // submission.
                    inputSKUScanned.setText(barcodeEntity.getBarcodeData());
                    executeBackgroundProcess(barcodeEntity.getBarcodeData());
                } else {
                    Log.e(TAG, "data==========================:" + "fail");
                    // On a failed decode the field is cleared and any open style popup is
                    // dismissed.
                    inputSKUScanned.setText("");
                    if (scannedStyleFragment != null && !scannedStyleFragment.isHidden()) {
                        scannedStyleFragment.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Closes the decoder so no scans arrive while a dialog is up or the screen is paused.
     */
    private void close() {
        barcodeDecoder.close();
    }

}
