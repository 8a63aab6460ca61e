/*
 * Binds a list of Style records to RecyclerView rows inflated from list_style. Each row shows a
 * style's number, description and color, its total ordered and scanned quantities, and a per-size
 * breakdown for sizes 6 to 24 in steps of two plus OS. onCreateViewHolder inflates a row, and its
 * holder looks up every text cell once. onBindViewHolder then fills those cells for one position
 * and tints each scanned cell by comparing it with the matching ordered quantity. The row count
 * comes straight from the list passed to the constructor.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.model.Product;
import au.com.garsaro.inventory.model.Style;

import java.util.List;

/**
 * The adapter keeps the caller's list itself rather than a copy, so a change the caller makes
 * shows up once the RecyclerView is told to rebind. getItemCount and onBindViewHolder both read
 * that same list.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.MyViewHolder> {

    private List<Style> styleList;
    /**
     * Used only to resolve the three highlight colors while binding; row inflation takes its
     * context from the parent view instead.
     */
    private Context mContext;

    /**
     * Caches every cell of one row so binding does no view lookups. Each size has a pair of cells,
     * an ordered quantity (txtQtyN) and a scanned quantity (txtScannedQtyN), and the bind step
     * writes and compares the two members of a pair together.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStyle, txtDescription, txtColor,
                txtQty,txtQty6,txtQty8,txtQty10,txtQty12,txtQty14,txtQty16,txtQty18,txtQty20,txtQty22,txtQty24,txtQtyOS,
                txtScannedQty,txtScannedQty6,txtScannedQty8,txtScannedQty10,txtScannedQty12,txtScannedQty14,txtScannedQty16,txtScannedQty18,
                txtScannedQty20,txtScannedQty22,txtScannedQty24,txtScannedQtyOS;

        /**
         * Each id must exist in list_style, because findViewById returns null for an id the layout
         * lacks, and the first setText on that field would then throw.
         */
        public MyViewHolder(View view) {
            super(view);

            txtStyle  = view.findViewById(R.id.txtStyle);
            txtDescription  = view.findViewById(R.id.txtDescription);
            txtColor  = view.findViewById(R.id.txtColor);
            txtQty = view.findViewById(R.id.txtQty);

            // Ordered quantity per size column; the OS cell takes products whose size is spelled
            // "os" in any letter case.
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

            // Scanned counterparts of the cells above; these are the only cells in the row that
            // get a background tint.
            txtScannedQty = view.findViewById(R.id.txtScannedQty);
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
        }
    }


    public StyleAdapter(Context context, List<Style> styleList) {
        this.styleList = styleList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout parameters be built from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_style, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and stays within 0 to getItemCount() - 1, so this
        // lookup matches the count reported below.
        Style style = styleList.get(position);
        holder.txtStyle.setText(style.getStyleNo());
        holder.txtDescription.setText(style.getDescription());
        holder.txtColor.setText(style.getColor());
        // The two total cells are written first and then read back as text for the comparison, so
        // both values must be plain integer strings. Integer.parseInt throws NumberFormatException
        // on anything else, including an empty string.
        holder.txtQty.setText(style.getTotalQuantity());
        holder.txtScannedQty.setText(style.getTotalScannedQuantity());

        // The three branches cover every ordering of two integers, so the total scanned cell
        // always gets a fresh background and needs no reset for a recycled row. Example: ordered
        // 10 and scanned 7 gives yellow, 10 and 10 gives colorComplete, and 10 and 12 gives the
        // dark blue.
        if (Integer.parseInt(holder.txtQty.getText().toString()) > Integer.parseInt(holder.txtScannedQty.getText().toString())) {
            holder.txtScannedQty.setBackgroundColor(mContext.getColor(R.color.colorYellow));
        } else if (Integer.parseInt(holder.txtQty.getText().toString()) == Integer.parseInt(holder.txtScannedQty.getText().toString())) {
            holder.txtScannedQty.setBackgroundColor(mContext.getColor(R.color.colorComplete));
        } else if (Integer.parseInt(holder.txtScannedQty.getText().toString()) > Integer.parseInt(holder.txtQty.getText().toString())) {
            // The over-scan color comes from the platform palette through ContextCompat, while the
            // under-scan and complete colors are app resources.
            holder.txtScannedQty.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
        }

        // A recycled row may still show another style's sizes, so every size cell is emptied
        // first. Only sizes that appear in the product list are written here. If two products
        // share a size, the later one's values and color win.
        for (TextView cell : new TextView[]{holder.txtQty6, holder.txtQty8, holder.txtQty10, holder.txtQty12, holder.txtQty14,
                holder.txtQty16, holder.txtQty18, holder.txtQty20, holder.txtQty22, holder.txtQty24, holder.txtQtyOS,
                holder.txtScannedQty6, holder.txtScannedQty8, holder.txtScannedQty10, holder.txtScannedQty12,
                holder.txtScannedQty14, holder.txtScannedQty16, holder.txtScannedQty18, holder.txtScannedQty20,
                holder.txtScannedQty22, holder.txtScannedQty24, holder.txtScannedQtyOS}) {
            cell.setText("");
            // Clearing the background matters here because, unlike the total, a size cell is
            // tinted only when its size turns up in the product list; a size the current style
            // lacks would otherwise keep the previous row's tint.
            cell.setBackground(null);
        }
        // Products are matched to columns by their size text, not by their position in the list,
        // so list order matters only when two products share a size. An empty product list leaves
        // every size cell blank.
        for(int i=0;i<style.getProductList().size();i++) {

            Product product = style.getProductList().get(i);
            // Lowercasing lets "OS" and "os" reach the same case. A size not listed below, such as
            // "4", matches no case, so that product is not shown and its row keeps the cleared
            // cells.
            switch (product.getSize().toLowerCase()) {
                // Every case repeats the same steps for its own pair of cells: write the ordered
                // and scanned quantities, then tint the scanned cell with the same three-way
                // comparison used for the totals. Example: size 12 with ordered 3 and scanned 0
                // shows 3 above 0 on yellow.
                case "6":
                    holder.txtQty6.setText(product.getQuantity());
                    holder.txtScannedQty6.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty6.getText().toString()) > Integer.parseInt(holder.txtScannedQty6.getText().toString())) {
                        holder.txtScannedQty6.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty6.getText().toString()) == Integer.parseInt(holder.txtScannedQty6.getText().toString())) {
                        holder.txtScannedQty6.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty6.getText().toString()) > Integer.parseInt(holder.txtQty6.getText().toString())) {
                        holder.txtScannedQty6.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    // Each break stops a matched size from falling into the next case, which would
                    // otherwise also write this product's values into the next size's cells.
                    break;
                case "8":
                    holder.txtQty8.setText(product.getQuantity());
                    holder.txtScannedQty8.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty8.getText().toString()) > Integer.parseInt(holder.txtScannedQty8.getText().toString())) {
                        holder.txtScannedQty8.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty8.getText().toString()) == Integer.parseInt(holder.txtScannedQty8.getText().toString())) {
                        holder.txtScannedQty8.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty8.getText().toString()) > Integer.parseInt(holder.txtQty8.getText().toString())) {
                        holder.txtScannedQty8.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "10":
                    holder.txtQty10.setText(product.getQuantity());
                    holder.txtScannedQty10.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty10.getText().toString()) > Integer.parseInt(holder.txtScannedQty10.getText().toString())) {
                        holder.txtScannedQty10.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty10.getText().toString()) == Integer.parseInt(holder.txtScannedQty10.getText().toString())) {
                        holder.txtScannedQty10.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty10.getText().toString()) > Integer.parseInt(holder.txtQty10.getText().toString())) {
                        holder.txtScannedQty10.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "12":
                    holder.txtQty12.setText(product.getQuantity());
                    holder.txtScannedQty12.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty12.getText().toString()) > Integer.parseInt(holder.txtScannedQty12.getText().toString())) {
                        holder.txtScannedQty12.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty12.getText().toString()) == Integer.parseInt(holder.txtScannedQty12.getText().toString())) {
                        holder.txtScannedQty12.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty12.getText().toString()) > Integer.parseInt(holder.txtQty12.getText().toString())) {
                        holder.txtScannedQty12.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "14":
                    holder.txtQty14.setText(product.getQuantity());
                    holder.txtScannedQty14.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty14.getText().toString()) > Integer.parseInt(holder.txtScannedQty14.getText().toString())) {
                        holder.txtScannedQty14.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty14.getText().toString()) == Integer.parseInt(holder.txtScannedQty14.getText().toString())) {
                        holder.txtScannedQty14.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty14.getText().toString()) > Integer.parseInt(holder.txtQty14.getText().toString())) {
                        holder.txtScannedQty14.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "16":
                    holder.txtQty16.setText(product.getQuantity());
                    holder.txtScannedQty16.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty16.getText().toString()) > Integer.parseInt(holder.txtScannedQty16.getText().toString())) {
                        holder.txtScannedQty16.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty16.getText().toString()) == Integer.parseInt(holder.txtScannedQty16.getText().toString())) {
                        holder.txtScannedQty16.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty16.getText().toString()) > Integer.parseInt(holder.txtQty16.getText().toString())) {
                        holder.txtScannedQty16.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "18":
                    holder.txtQty18.setText(product.getQuantity());
                    holder.txtScannedQty18.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty18.getText().toString()) > Integer.parseInt(holder.txtScannedQty18.getText().toString())) {
                        holder.txtScannedQty18.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty18.getText().toString()) == Integer.parseInt(holder.txtScannedQty18.getText().toString())) {
                        holder.txtScannedQty18.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty18.getText().toString()) > Integer.parseInt(holder.txtQty18.getText().toString())) {
                        holder.txtScannedQty18.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "20":
                    holder.txtQty20.setText(product.getQuantity());
                    holder.txtScannedQty20.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty20.getText().toString()) > Integer.parseInt(holder.txtScannedQty20.getText().toString())) {
                        holder.txtScannedQty20.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty20.getText().toString()) == Integer.parseInt(holder.txtScannedQty20.getText().toString())) {
                        holder.txtScannedQty20.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty20.getText().toString()) > Integer.parseInt(holder.txtQty20.getText().toString())) {
                        holder.txtScannedQty20.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "22":
                    holder.txtQty22.setText(product.getQuantity());
                    holder.txtScannedQty22.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty22.getText().toString()) > Integer.parseInt(holder.txtScannedQty22.getText().toString())) {
                        holder.txtScannedQty22.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty22.getText().toString()) == Integer.parseInt(holder.txtScannedQty22.getText().toString())) {
                        holder.txtScannedQty22.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty22.getText().toString()) > Integer.parseInt(holder.txtQty22.getText().toString())) {
                        holder.txtScannedQty22.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                case "24":
                    holder.txtQty24.setText(product.getQuantity());
                    holder.txtScannedQty24.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQty24.getText().toString()) > Integer.parseInt(holder.txtScannedQty24.getText().toString())) {
                        holder.txtScannedQty24.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQty24.getText().toString()) == Integer.parseInt(holder.txtScannedQty24.getText().toString())) {
                        holder.txtScannedQty24.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQty24.getText().toString()) > Integer.parseInt(holder.txtQty24.getText().toString())) {
                        holder.txtScannedQty24.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
                // Reached by any letter case of "os" because of the lowercasing above; like the
                // numeric sizes, it needs integer quantity strings.
                case "os":
                    holder.txtQtyOS.setText(product.getQuantity());
                    holder.txtScannedQtyOS.setText(product.getScannedQuantity());
                    if (Integer.parseInt(holder.txtQtyOS.getText().toString()) > Integer.parseInt(holder.txtScannedQtyOS.getText().toString())) {
                        holder.txtScannedQtyOS.setBackgroundColor(mContext.getColor(R.color.colorYellow));
                    } else if (Integer.parseInt(holder.txtQtyOS.getText().toString()) == Integer.parseInt(holder.txtScannedQtyOS.getText().toString())) {
                        holder.txtScannedQtyOS.setBackgroundColor(mContext.getColor(R.color.colorComplete));
                    } else if (Integer.parseInt(holder.txtScannedQtyOS.getText().toString()) > Integer.parseInt(holder.txtQtyOS.getText().toString())) {
                        holder.txtScannedQtyOS.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_dark));
                    }
                    break;
            }
        }
        }

    @Override
    public int getItemCount() {
        // One row per style. The per-size products live inside each row and add no rows, and an
        // empty list gives an empty RecyclerView.
        return styleList.size();
    }


}
