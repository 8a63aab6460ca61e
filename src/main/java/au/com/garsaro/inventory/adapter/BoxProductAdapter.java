/*
 * Lists the products of one box, with style, colour id and size as text and the scanned quantity
 * in an editable field. Every change in that field is written back to the bound Product as a
 * string. As a result the product list passed in holds the edited quantities for its owner, such
 * as the box card that builds this adapter.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.model.Product;

import java.util.List;

public class BoxProductAdapter extends RecyclerView.Adapter<BoxProductAdapter.MyViewHolder> {

    /**
     * Kept by reference, so quantity edits land in the caller's Product objects.
     */
    private List<Product> productList;
    private Context mContext;


    public BoxProductAdapter(Context context, List<Product> productList) {
        this.productList = productList;
        this.mContext = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStyle, txtColor, txtSize;
        private EditText inputQty;


        public MyViewHolder(View view) {
            super(view);
            txtStyle = view.findViewById(R.id.txtStyle);
            txtColor = view.findViewById(R.id.txtColor);
            txtSize = view.findViewById(R.id.txtSize);
            inputQty = view.findViewById(R.id.inputQty);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_box_product, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Product product = productList.get(position);
        holder.txtStyle.setText(product.getStyleNo());
        holder.txtColor.setText(product.getColorId());
        holder.txtSize.setText(product.getSize());
        holder.inputQty.setText(product.getScannedQuantity());

        // Each change stores the whole current text, not only the typed characters; clearing the
        // field stores an empty string as the scanned quantity.
        holder.inputQty.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                product.setScannedQuantity(s.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
