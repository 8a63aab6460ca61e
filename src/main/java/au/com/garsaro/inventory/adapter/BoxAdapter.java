/*
 * Shows one card per Box in a vertical list, with box number, size, scanned quantity, an editable
 * weight, a box type picker and a collapsible nested list of the box's products. Edits go straight
 * into the Box objects of the list passed in. Typing a weight calls setBoxWeight, and choosing a
 * type in the searchable dialog sets both id and name from the matching Master entry. The Update
 * button hands that same Box to the owning BoxListFragment, so it receives whatever was typed or
 * picked before the tap.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.fragment.BoxListFragment;
import au.com.garsaro.inventory.helper.GridSpacingItemDecoration;
import au.com.garsaro.inventory.model.Box;
import au.com.garsaro.inventory.model.Master;
import au.com.garsaro.inventory.utils.SearchableListDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class BoxAdapter extends RecyclerView.Adapter<BoxAdapter.MyViewHolder> {

    private static String TAG = "BoxAdapter";
    /**
     * The constructor replaces this empty list with the caller's list, keeping the reference, so
     * the caller's changes appear once the adapter is notified.
     */
    private List<Box> boxList = new ArrayList<>();
    private Context mContext;
    /**
     * Source of the names offered in the box type picker; a picked name is mapped back to its
     * entry by position.
     */
    private ArrayList<Master> masterBoxList;
    /**
     * Receives the Box when Update is tapped and supplies the activity that the picker dialog is
     * shown on.
     */
    private BoxListFragment boxListFragment;


    public BoxAdapter(Context context, List<Box> boxList, BoxListFragment boxListFragment, ArrayList<Master> masterBoxList) {
        this.boxList = boxList;
        this.mContext = context;
        this.boxListFragment = boxListFragment;
        this.masterBoxList = masterBoxList;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtBoxNo, txtSize, txtScannedQty;
        private TextInputEditText inputBoxType, inputBoxWeight;
        private AppCompatButton btnUpdate, btnShowDetails;
        private LinearLayout detailsLayout;
        private RecyclerView recyclerView;
        /**
         * The watcher now attached to the weight field, kept so the next bind can detach it before
         * this holder shows another box.
         */
        private TextWatcher weightWatcher;

        public MyViewHolder(View view) {
            super(view);
            txtBoxNo = view.findViewById(R.id.txtBoxNo);
            txtSize = view.findViewById(R.id.txtSize);
            inputBoxWeight = view.findViewById(R.id.inputBoxWeight);
            inputBoxType = view.findViewById(R.id.inputBoxType);
            txtScannedQty = view.findViewById(R.id.txtScannedQty);
            btnUpdate = view.findViewById(R.id.btnUpdate);
            btnShowDetails = view.findViewById(R.id.btnShowDetails);
            detailsLayout = view.findViewById(R.id.detailsLayout);

            // The inner list is configured here and not in binding, because each addItemDecoration
            // call adds another decoration and repeated binds would stack the spacing.
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);

            int spanCount = 1;
            int spacing = dpToPx(1);
            boolean includeEdge = false;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen, rounding to nearest: 1
     * dp at density 1.5 gives 1.5, which rounds to 2.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_box, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Box box = boxList.get(position);
        // The watcher of the box this holder showed before is removed first, so neither the new
        // text nor later typing reaches that box.
        holder.inputBoxWeight.removeTextChangedListener(holder.weightWatcher);
        holder.txtBoxNo.setText(box.getBoxNo());
        holder.inputBoxWeight.setText(box.getBoxWeight());
        holder.inputBoxType.setText(box.getBoxName());
        holder.txtSize.setText(box.getBoxSize());
        holder.txtScannedQty.setText(box.getBoxScannedQty());

        // A fresh product adapter is built on every bind over the list that getProducts returns,
        // so quantity edits in the nested rows are written to those Product objects.
        BoxProductAdapter boxProductAdapter = new BoxProductAdapter(mContext, box.getProducts());
        holder.recyclerView.setAdapter(boxProductAdapter);

        // Created after the fields are filled, so the setText calls above do not write back into
        // the box; after that, every change in the field stores the full current text as the box
        // weight.
        holder.weightWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                box.setBoxWeight(s.toString());
            }
        };
        holder.inputBoxWeight.addTextChangedListener(holder.weightWatcher);

        holder.inputBoxType.setOnClickListener(v -> {
            showBoxSpinner(holder.inputBoxType, box);
        });

        holder.btnUpdate.setOnClickListener(v -> {
            Log.d("TAG", "clicked");
            // Passes the bound Box itself, so the fragment gets any weight, type and product
            // quantity edits made in this card.
            boxListFragment.updateBox(box);
        });

        holder.btnShowDetails.setOnClickListener(v -> {
            // The toggle reads the current visibility, so the first tap shows the details only if
            // the layout starts out GONE; any other state is treated as shown and is hidden.
            if (holder.detailsLayout.getVisibility() == View.GONE) {
                holder.detailsLayout.setVisibility(View.VISIBLE);
                holder.btnShowDetails.setText("Hide Details");
            } else {
                holder.detailsLayout.setVisibility(View.GONE);
                holder.btnShowDetails.setText("Show Details");
            }
        });
    }

    private void showBoxSpinner(final TextInputEditText editText, final Box box) {
        // Names are added in masterBoxList order, so a picked name's index is also the index of
        // its master entry.
        final ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < masterBoxList.size(); i++) {
            arrayList.add(masterBoxList.get(i).getName());
        }
        SearchableListDialog searchableListDialog = SearchableListDialog.newInstance(arrayList);
        searchableListDialog.setTitle("Select Box");
        searchableListDialog.setOnSearchableItemClickListener((item, position) -> {

            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // indexOf returns the first match, so if two master entries share a name, the first
            // entry's id is stored.
            int index = arrayList.indexOf(item);

            String boxId = masterBoxList.get(index).getId();
            String boxName = masterBoxList.get(index).getName();

            editText.setText(boxName);

            box.setBoxId(boxId);
            box.setBoxName(boxName);
        });

        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity when the type field is tapped.
        FragmentActivity activity = boxListFragment.requireActivity();
        searchableListDialog.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public int getItemCount() {
        return boxList.size();
    }
}
