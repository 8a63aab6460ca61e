/*
 * Shows synced boxes in a RecyclerView, one row per ProductSync inflated from list_synced_product,
 * giving each box's name, number and scanned quantity. The holder looks up the three text cells
 * once, and onBindViewHolder copies the item's values straight into them with no formatting or
 * coloring.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.model.ProductSync;

import java.util.List;

public class SyncedProductAdapter extends RecyclerView.Adapter<SyncedProductAdapter.MyViewHolder>  {

    /**
     * The caller's list itself, not a copy; rows reflect later changes once the RecyclerView
     * rebinds.
     */
    private List<ProductSync> productList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtBoxName, txtScannedQty, txtBoxNo;

        public MyViewHolder(View view) {
            super(view);

             txtBoxName  = view.findViewById(R.id.txtBoxName);
            txtScannedQty = view.findViewById(R.id.txtScannedQty);
            txtBoxNo  = view.findViewById(R.id.txtBoxNo);

        }

    }

    public SyncedProductAdapter(Context context,List<ProductSync> productList) {
        this.productList = productList;
        this.mContext = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_synced_product, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All three cells are set on every bind, so a recycled row keeps nothing from the item it
        // showed before.
        ProductSync product = productList.get(position);

        holder.txtBoxName.setText(product.getBoxName());
        holder.txtScannedQty.setText(product.getScannedQty());
        holder.txtBoxNo.setText(product.getBoxNo());

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }



}
