/*
 * Shows a bottom sheet for a product just scanned within an order, and lets the user correct that
 * scan's quantity and box. The sheet shows the product's size, its ordered and scanned counts, a
 * per-size grid for the product's whole style, and any synced records for the product. newInstance
 * must run first because it stores the product, style and sync row in static fields. onCreateView
 * reads those fields, plus the host OrderDetailActivity's box number, box name and database, to
 * fill the views. Three paths (QR submit, box-number submit and box picker) each work out a new
 * scanned total and pass it to OrderDetailActivity.updateCustomProduct, and the new-box button
 * closes the sheet and opens the activity's weight dialog.
 */
package au.com.garsaro.inventory.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.activity.OrderDetailActivity;
import au.com.garsaro.inventory.adapter.SyncedProductAdapter;
import au.com.garsaro.inventory.model.Product;
import au.com.garsaro.inventory.model.ProductSync;
import au.com.garsaro.inventory.model.Style;
import au.com.garsaro.inventory.utils.SearchableListDialog;

import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment;

import java.util.ArrayList;

/**
 * Bottom sheet from the SuperBottomSheet library; it only displays and validates input, and every
 * change goes through methods and fields on the host OrderDetailActivity.
 */
public class ScannedStyleFragment extends SuperBottomSheetFragment {

    /**
     * Used as the fragment tag when the box picker dialog is shown.
     */
    private static String TAG = "ScannedStyleFragment";
    /**
     * The scanned product whose quantity is edited; its id selects the highlighted cell in the
     * size grid, and its sync list feeds both the list view and the total sum.
     */
    private static Product scannedProduct;
    /**
     * The style that owns the scanned product; its product list fills the size grid and its totals
     * fill the style row.
     */
    private static Style style;
    /**
     * Host context, cast to OrderDetailActivity wherever activity state is read or written, so the
     * host must be that activity.
     */
    private static Context mContext;
    /**
     * Id of the sync record being edited; it is used to look up the current scan quantity and is
     * passed back to updateCustomProduct.
     */
    private static long row;
    private AppCompatButton btnNewBox;
    private ImageButton btnSubmitQR, btnSubmitBoxNo;
    private EditText inputBoxNo, inputSKUScanned, inputBox;
    private SyncedProductAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout syncedProductLayout;
    /**
     * Quantity already recorded for the sync row. The initial 1 is always replaced in onCreateView
     * before any button can use it.
     */
    int currentScanQty = 1;

    /**
     * The arguments are kept in static fields, not in a Bundle, so every instance shows whatever
     * the most recent newInstance call stored. onCreate takes the context again from the activity
     * the sheet is attached to, which must be an OrderDetailActivity because each use of mContext
     * casts to it.
     */
    public static ScannedStyleFragment newInstance(Context context,
                                                   Product product,
                                                   Style mstyle,
                                                   long syncProductId) {
        ScannedStyleFragment fragment = new ScannedStyleFragment();
        scannedProduct = product;
        style = mstyle;
        mContext = context;
        row = syncProductId;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the context given to newInstance with the activity the sheet is attached to, so
        // later casts and color lookups use the live host.
        mContext = getActivity();
    }

    @Override
    public boolean isSheetAlwaysExpanded() {
        // Asks the library to keep the sheet fully expanded instead of stopping at a peek height.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // All view lookups below depend on the ids in dialog_scanned_style.
        View view = inflater.inflate(R.layout.dialog_scanned_style, container, true);
        AppCompatButton btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view1 -> dismiss());
        btnSubmitQR = view.findViewById(R.id.btnSubmitQR);
        btnSubmitBoxNo = view.findViewById(R.id.btnSubmitBoxNo);
        inputBoxNo = view.findViewById(R.id.inputBoxNo);
        inputBox = view.findViewById(R.id.inputBox);
        btnNewBox = view.findViewById(R.id.btnNewBox);
        syncedProductLayout = view.findViewById(R.id.syncedProductLayout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // The synced-records section is hidden when the product has no syncs, so the adapter and
        // RecyclerView are set up only when there is something to list.
        if (scannedProduct.getProductSyncs().isEmpty()) {
            syncedProductLayout.setVisibility(View.GONE);
        } else {
            syncedProductLayout.setVisibility(View.VISIBLE);

            mAdapter = new SyncedProductAdapter(mContext, scannedProduct.getProductSyncs());
            // The list can change size as records are added, so fixed-size optimisation is turned
            // off.
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
        }

        // The box fields start from the activity's current box number and box name, so the sheet
        // shows the same box the activity shows.
        inputBoxNo.setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));
        inputBox.setText(((OrderDetailActivity) mContext).inputBox.getText().toString());
        inputSKUScanned = view.findViewById(R.id.inputSKUScanned);
        // The stored quantity for this sync row is read once, when the view is built. Every submit
        // subtracts this baseline from the sum of all syncs, so the row's old count is replaced
        // rather than added on top.
        currentScanQty = ((OrderDetailActivity) mContext).db.getProductSyncedScannedQty(String.valueOf(row));
        inputSKUScanned.setText(String.valueOf(currentScanQty));
        ((TextView) view.findViewById(R.id.txtScannedSize))
                .setText("Size " + scannedProduct.getSize());
        ((TextView) view.findViewById(R.id.txtTotalQty))
                .setText(scannedProduct.getQuantity());
        // Despite its id, this view shows the product's scanned quantity, and its background
        // compares that to the ordered quantity.
        TextView txtRemainingQty = view.findViewById(R.id.txtRemainingQty);
        // Both counts arrive as strings and are parsed here; a non-numeric value throws
        // NumberFormatException and stops the view from being built.
        int scannedQty = Integer.parseInt(scannedProduct.getScannedQuantity());
        int qty = Integer.parseInt(scannedProduct.getQuantity());
        txtRemainingQty.setText(String.valueOf(scannedQty));
        // Color rule: above the ordered quantity is dark blue, equal is green, below is the
        // warning color. For example, ordered 5 and scanned 3 gives the warning color.
        if (scannedQty > qty) {
            txtRemainingQty.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
        } else if (qty == scannedQty) {
            txtRemainingQty.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGreen));
        } else {
            txtRemainingQty.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWarning));
        }
        ((TextView) view.findViewById(R.id.txtStoryName)).setText(scannedProduct.getStoryName());

        //Custom Style
        TextView txtStyle;
        // One quantity cell and one scanned cell per size column: OS and the even sizes 6 to 24.
        TextView txtDescription;
        TextView txtColor;
        TextView txtQty6;
        TextView txtQty8;
        TextView txtQty10;
        TextView txtQty12;
        TextView txtQty14;
        TextView txtQty16;
        TextView txtQty18;
        TextView txtQty20;
        TextView txtQty22;
        TextView txtQty24;
        TextView txtQtyOS;
        TextView txtScannedQty6;
        TextView txtScannedQty8;
        TextView txtScannedQty10;
        TextView txtScannedQty12;
        TextView txtScannedQty14;
        TextView txtScannedQty16;
        TextView txtScannedQty18;
        TextView txtScannedQty20;
        TextView txtScannedQty22;
        TextView txtScannedQty24;
        TextView txtScannedQtyOS;


        txtStyle = view.findViewById(R.id.txtStyle);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtColor = view.findViewById(R.id.txtColor);

        txtQty6 = view.findViewById(R.id.txtQty6);
        txtQty8 = view.findViewById(R.id.txtQty8);
        txtQty10 = view.findViewById(R.id.txtQty10);
        txtQty12 = view.findViewById(R.id.txtQty12);
        txtQty14 = view.findViewById(R.id.txtQty14);
        txtQty16 = view.findViewById(R.id.txtQty16);
        txtQty18 = view.findViewById(R.id.txtQty18);
        txtQty20 = view.findViewById(R.id.txtQty20);
        txtQty22 = view.findViewById(R.id.txtQty22);
        txtQty24 = view.findViewById(R.id.txtQty24);
        txtQtyOS = view.findViewById(R.id.txtQtyOS);

        TextView txtQty = view.findViewById(R.id.txtQty);
        TextView txtScannedQty = view.findViewById(R.id.txtScannedQty);

        txtScannedQty6 = view.findViewById(R.id.txtScannedQty6);
        txtScannedQty8 = view.findViewById(R.id.txtScannedQty8);
        txtScannedQty10 = view.findViewById(R.id.txtScannedQty10);
        txtScannedQty12 = view.findViewById(R.id.txtScannedQty12);
        txtScannedQty14 = view.findViewById(R.id.txtScannedQty14);
        txtScannedQty16 = view.findViewById(R.id.txtScannedQty16);
        txtScannedQty18 = view.findViewById(R.id.txtScannedQty18);
        txtScannedQty20 = view.findViewById(R.id.txtScannedQty20);
        txtScannedQty22 = view.findViewById(R.id.txtScannedQty22);
        txtScannedQty24 = view.findViewById(R.id.txtScannedQty24);
        txtScannedQtyOS = view.findViewById(R.id.txtScannedQtyOS);

        // The style header shows style number, description, color and the style-wide ordered and
        // scanned totals, which come from the Style model as strings.
        txtStyle.setText(style.getStyleNo());
        txtDescription.setText(style.getDescription());
        txtColor.setText(style.getColor());
        txtQty.setText(style.getTotalQuantity());
        txtScannedQty.setText(style.getTotalScannedQuantity());

        // Style totals use a different palette from the single-product view: under is yellow,
        // equal is the complete color, over is dark blue. The three comparisons cover every pair
        // of values, so exactly one color is applied.
        if (Integer.parseInt(txtQty.getText().toString())
                > Integer.parseInt(txtScannedQty.getText().toString())) {
            txtScannedQty.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
        } else if (Integer.parseInt(txtQty.getText().toString()) ==
                Integer.parseInt(txtScannedQty.getText().toString())) {
            txtScannedQty.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
        } else if (Integer.parseInt(txtScannedQty.getText().toString())
                > Integer.parseInt(txtQty.getText().toString())) {
            txtScannedQty.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
        }


        // Fills the size grid from the style's products. Each product is routed to a column by its
        // size in lower case, so "OS" and "os" both reach the OS column. Sizes outside OS and 6 to
        // 24 are skipped and their cells keep the layout defaults. If two products share a size,
        // the later one overwrites the cell.
        for (int i = 0; i < style.getProductList().size(); i++) {
            Product product = style.getProductList().get(i);
            String size = product.getSize().toLowerCase();
            switch (size) {
                // Every case follows the same pattern: set both cells, color the scanned cell by
                // the same under, equal or over rule as the style totals, then override the color
                // with the selected color when this is the scanned product.
                case "os":
                    txtQtyOS.setText(product.getQuantity());
                    txtScannedQtyOS.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQtyOS.getText().toString())
                            > Integer.parseInt(txtScannedQtyOS.getText().toString())) {
                        txtScannedQtyOS.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(txtQtyOS.getText().toString()) ==
                            Integer.parseInt(txtScannedQtyOS.getText().toString())) {
                        txtScannedQtyOS.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQtyOS.getText().toString())
                            > Integer.parseInt(txtQtyOS.getText().toString())) {
                        txtScannedQtyOS.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    // This check runs after the comparison coloring, so the scanned product's cell
                    // always ends up in the selected color, whatever its counts.
                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQtyOS.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                // Same steps as the OS case, for size 6.
                case "6":
                    txtQty6.setText(product.getQuantity());
                    txtScannedQty6.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty6.getText().toString())
                            > Integer.parseInt(txtScannedQty6.getText().toString())) {
                        txtScannedQty6.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty6.getText().toString()) ==
                            Integer.parseInt(txtScannedQty6.getText().toString())) {
                        txtScannedQty6.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty6.getText().toString())
                            > Integer.parseInt(txtQty6.getText().toString())) {
                        txtScannedQty6.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty6.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "8":
                    txtQty8.setText(product.getQuantity());
                    txtScannedQty8.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty8.getText().toString())
                            > Integer.parseInt(txtScannedQty8.getText().toString())) {
                        txtScannedQty8.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty8.getText().toString()) ==
                            Integer.parseInt(txtScannedQty8.getText().toString())) {
                        txtScannedQty8.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty8.getText().toString())
                            > Integer.parseInt(txtQty8.getText().toString())) {
                        txtScannedQty8.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty8.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "10":
                    txtQty10.setText(product.getQuantity());
                    txtScannedQty10.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty10.getText().toString())
                            > Integer.parseInt(txtScannedQty10.getText().toString())) {
                        txtScannedQty10.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty10.getText().toString()) ==
                            Integer.parseInt(txtScannedQty10.getText().toString())) {
                        txtScannedQty10.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty10.getText().toString())
                            > Integer.parseInt(txtQty10.getText().toString())) {
                        txtScannedQty10.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty10.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;
                // Same steps for size 12. Sizes 14 to 24 below repeat the same pattern.
                case "12":
                    txtQty12.setText(product.getQuantity());
                    txtScannedQty12.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty12.getText().toString())
                            > Integer.parseInt(txtScannedQty12.getText().toString())) {
                        txtScannedQty12.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty12.getText().toString()) ==
                            Integer.parseInt(txtScannedQty12.getText().toString())) {
                        txtScannedQty12.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty12.getText().toString())
                            > Integer.parseInt(txtQty12.getText().toString())) {
                        txtScannedQty12.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty12.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "14":
                    txtQty14.setText(product.getQuantity());
                    txtScannedQty14.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty14.getText().toString())
                            > Integer.parseInt(txtScannedQty14.getText().toString())) {
                        txtScannedQty14.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty14.getText().toString()) ==
                            Integer.parseInt(txtScannedQty14.getText().toString())) {
                        txtScannedQty14.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty14.getText().toString())
                            > Integer.parseInt(txtQty14.getText().toString())) {
                        txtScannedQty14.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty14.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "16":
                    txtQty16.setText(product.getQuantity());
                    txtScannedQty16.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty16.getText().toString())
                            > Integer.parseInt(txtScannedQty16.getText().toString())) {
                        txtScannedQty16.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty16.getText().toString()) ==
                            Integer.parseInt(txtScannedQty16.getText().toString())) {
                        txtScannedQty16.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty16.getText().toString())
                            > Integer.parseInt(txtQty16.getText().toString())) {
                        txtScannedQty16.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty16.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "18":
                    txtQty18.setText(product.getQuantity());
                    txtScannedQty18.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty18.getText().toString())
                            > Integer.parseInt(txtScannedQty18.getText().toString())) {
                        txtScannedQty18.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty18.getText().toString()) ==
                            Integer.parseInt(txtScannedQty18.getText().toString())) {
                        txtScannedQty18.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty18.getText().toString())
                            > Integer.parseInt(txtQty18.getText().toString())) {
                        txtScannedQty18.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty18.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "20":
                    txtQty20.setText(product.getQuantity());
                    txtScannedQty20.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty20.getText().toString())
                            > Integer.parseInt(txtScannedQty20.getText().toString())) {
                        txtScannedQty20.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty20.getText().toString()) ==
                            Integer.parseInt(txtScannedQty20.getText().toString())) {
                        txtScannedQty20.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty20.getText().toString())
                            > Integer.parseInt(txtQty20.getText().toString())) {
                        txtScannedQty20.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty20.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "22":
                    txtQty22.setText(product.getQuantity());
                    txtScannedQty22.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty22.getText().toString())
                            > Integer.parseInt(txtScannedQty22.getText().toString())) {
                        txtScannedQty22.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty22.getText().toString()) ==
                            Integer.parseInt(txtScannedQty22.getText().toString())) {
                        txtScannedQty22.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty22.getText().toString())
                            > Integer.parseInt(txtQty22.getText().toString())) {
                        txtScannedQty22.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty22.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;

                case "24":
                    txtQty24.setText(product.getQuantity());
                    txtScannedQty24.setText(product.getScannedQuantity());

                    if (Integer.parseInt(txtQty24.getText().toString())
                            > Integer.parseInt(txtScannedQty24.getText().toString())) {
                        txtScannedQty24.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    } else if (Integer.parseInt(txtQty24.getText().toString()) ==
                            Integer.parseInt(txtScannedQty24.getText().toString())) {
                        txtScannedQty24.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorComplete));
                    } else if (Integer.parseInt(txtScannedQty24.getText().toString())
                            > Integer.parseInt(txtQty24.getText().toString())) {
                        txtScannedQty24.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }

                    if (product.getId().equals(scannedProduct.getId())) {
                        txtScannedQty24.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSelected));
                    }
                    break;
            }
        }

        // Tapping the box name field opens a searchable list of the activity's boxes instead of
        // typing.
        inputBox.setOnClickListener(view1 -> showBoxSpinner());

        // Submit without changing the box record: validate the quantity, sync the box number into
        // the activity, then send the new totals.
        btnSubmitQR.setOnClickListener(view1 -> {

            // An empty quantity is rejected before any activity state changes, so nothing is
            // written.
            if (inputSKUScanned.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Enter a quantity to update", Toast.LENGTH_SHORT).show();
                return;
            }

            // An empty box number field keeps the activity's current number. A non-empty one must
            // parse as an int, otherwise parseInt throws.
            if (!inputBoxNo.getText().toString().isEmpty()) {
                ((OrderDetailActivity) mContext).currentBoxNumber
                        = Integer.parseInt(inputBoxNo.getText().toString());
            }

            // Writes the box number back to both this sheet and the activity's own field, so the
            // two always show the same value after a submit.
            inputBoxNo.setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));
            ((OrderDetailActivity) mContext).inputBoxNo
                    .setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));

            // New product total is the sum of all sync quantities, minus this row's old quantity,
            // plus the entered one. Example: syncs of 3 and 2 sum to 5, this row held 2, the user
            // enters 4, giving 5 - 2 + 4 = 7.
            int scannedQuantityTotal = sumOfScannedProduct(scannedProduct.getProductSyncs()) - currentScanQty
                    +  Integer.parseInt(inputSKUScanned.getText().toString());

            ((OrderDetailActivity) mContext)
                    .updateCustomProduct(scannedProduct,
                            String.valueOf(scannedQuantityTotal),
                            row,
                            inputSKUScanned.getText().toString());
        });

        // Same as the QR submit, except that the activity is also told to update the box on the
        // sync record before the quantity is sent.
        btnSubmitBoxNo.setOnClickListener(view1 -> {

            if (inputSKUScanned.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Enter a quantity to update", Toast.LENGTH_SHORT).show();
                return;
            }

            // Same box number handling as the QR submit.
            if (!inputBoxNo.getText().toString().isEmpty()) {
                ((OrderDetailActivity) mContext).currentBoxNumber
                        = Integer.parseInt(inputBoxNo.getText().toString());
            }

            inputBoxNo.setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));
            ((OrderDetailActivity) mContext).inputBoxNo
                    .setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));

            //Update BoxNo in ProductSync
            ((OrderDetailActivity) mContext)
                    .updateBoxIdForBoxNo();

            // Same total formula as the QR submit. It runs after updateBoxIdForBoxNo, so the box
            // update happens first and the quantity update second.
            int scannedQuantityTotal = sumOfScannedProduct(scannedProduct.getProductSyncs()) - currentScanQty +
                    Integer.parseInt( inputSKUScanned.getText().toString());

            ((OrderDetailActivity) mContext)
                    .updateCustomProduct(scannedProduct,
                            String.valueOf(scannedQuantityTotal),
                            row,
                            inputSKUScanned.getText().toString());
        });

        // Dismisses the sheet first, then opens the activity's weight dialog for the current box
        // number, with false as its second argument.
        btnNewBox.setOnClickListener(view1 -> {
            this.dismiss();
            ((OrderDetailActivity) mContext).showWeightDialog(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber), false);
        });

        return view;
    }

    /**
     * Adds up the scanned quantities of the given sync records. An empty list gives 0. Each value
     * is parsed as an int, so a non-numeric entry throws NumberFormatException.
     */
    private static int sumOfScannedProduct(ArrayList<ProductSync> list) {
        int sum = 0;
        for (int i = 0; i< list.size(); i++){
            sum += Integer.parseInt(list.get(i).getScannedQty());
        }
        return sum;
    }

    /**
     * Opens a searchable dialog of box names. Picking a box also commits the entered quantity,
     * exactly like the box-number submit, and additionally stores the chosen box in the session.
     */
    private void showBoxSpinner() {
        // Names are added in boxList order, so a position in this list matches the same position
        // in boxList.
        ArrayList<String> boxArray = new ArrayList<>();
        for (int i = 0; i < ((OrderDetailActivity) mContext).boxList.size(); i++) {
            boxArray.add(((OrderDetailActivity) mContext).boxList.get(i).getName());
        }
        SearchableListDialog bDialog = SearchableListDialog.newInstance(boxArray);
        bDialog.setTitle("Select Box");
        // Runs when a box is picked. It hides the keyboard, validates the quantity, updates the
        // box number, applies the chosen box, updates the box on the sync record, and then sends
        // the new total.
        bDialog.setOnSearchableItemClickListener((item, position) -> {

            // The keyboard is hidden before the quantity check, so it is hidden even when the
            // selection is then rejected.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            // With an empty quantity the handler returns before the chosen box is applied, so the
            // pick is discarded and the box fields stay as they were.
            if (inputSKUScanned.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Enter a quantity to update", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!inputBoxNo.getText().toString().isEmpty()) {
                ((OrderDetailActivity) mContext).currentBoxNumber
                        = Integer.parseInt(inputBoxNo.getText().toString());
            }

            inputBoxNo.setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));
            ((OrderDetailActivity) mContext).inputBoxNo
                    .setText(String.valueOf(((OrderDetailActivity) mContext).currentBoxNumber));

            // The chosen box is found by name. If several boxes share a name, indexOf returns the
            // first match, so that box's id is the one stored.
            int index = boxArray.indexOf(item);
            String id = ((OrderDetailActivity) mContext).boxList.get(index).getId();
            String name = ((OrderDetailActivity) mContext).boxList.get(index).getName();
            // The chosen box becomes the displayed box here and in the activity, and its id and
            // name are saved in the session as the default box.
            inputBox.setText(name);
            ((OrderDetailActivity) mContext).inputBox.setText(name);
            ((OrderDetailActivity) mContext).session.setDefaultBoxId(id);
            ((OrderDetailActivity) mContext).session.setDefaultBoxName(name);

            //Update BoxNo in ProductSync
            ((OrderDetailActivity) mContext)
                    .updateBoxIdForBoxNo();

            // Same total formula as the two submit buttons: sum of syncs, minus this row's old
            // quantity, plus the entered quantity.
            int scannedQuantityTotal = sumOfScannedProduct(scannedProduct.getProductSyncs()) - currentScanQty +
                    Integer.parseInt( inputSKUScanned.getText().toString());

            ((OrderDetailActivity) mContext)
                    .updateCustomProduct(scannedProduct,
                            String.valueOf(scannedQuantityTotal),
                            row,
                            inputSKUScanned.getText().toString());
        });
        // The dialog is shown through the host activity's framework fragment manager, tagged with
        // TAG.
        bDialog.show(((Activity) mContext).getFragmentManager(), TAG);
    }
}
