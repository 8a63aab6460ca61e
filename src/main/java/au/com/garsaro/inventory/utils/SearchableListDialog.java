/*
 * Shows a list of strings in an AlertDialog with a search box above it. newInstance puts the full
 * list into the fragment's arguments. The title and listener are plain fields, so they must be set
 * before the dialog is created. onCreateDialog copies the list into a second list that backs the
 * adapter. Each keystroke refills that copy with the matching items. A tap reports the tapped
 * string and its position in the filtered copy, not in the full list, and then dismisses the
 * dialog.
 */
package au.com.garsaro.inventory.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import au.com.garsaro.inventory.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A dialog that lists items under a title with a search field above them. Typing narrows the list
 * to the items that contain the text; a tap hands the item and its position in the shown list to
 * the listener and closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    /**
     * Bundle key that newInstance writes and onCreateDialog reads back.
     */
    private static final String ITEMS = "items";

    private String title;
    private SearchableItem searchableItem;

    public interface SearchableItem {
        void onSearchableItemClicked(String item, int position);
    }

    public static SearchableListDialog newInstance(ArrayList<String> items) {
        SearchableListDialog dialog = new SearchableListDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ITEMS, items);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the dialog to have been made through newInstance, since this reads the arguments
        // that newInstance sets.
        ArrayList<String> items = getArguments().getStringArrayList(ITEMS);
        // A separate copy, so filtering can clear and refill it without ever losing the full list
        // held in items.
        ArrayList<String> shownItems = new ArrayList<>(items);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.searchable_list_dialog_custom, null);
        EditText search = view.findViewById(R.id.search);
        ListView listItems = view.findViewById(R.id.listItems);

        // The adapter wraps shownItems itself, so changing that list and calling
        // notifyDataSetChanged is enough to update the rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, shownItems);
        listItems.setAdapter(adapter);
        listItems.setOnItemClickListener((parent, itemView, position, id) -> {
            if (searchableItem != null) {
                // The position counts within the filtered list. For example, with ALL, Garsaro and
                // Basics, typing "bas" leaves only Basics, and a tap on it reports ("Basics", 0).
                searchableItem.onSearchableItemClicked(shownItems.get(position), position);
            }
            // Dismisses even when no listener was set.
            dismiss();
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test in the default locale. "gar" keeps
                // Garsaro and drops ALL and Basics. Empty text is contained in every string, so
                // clearing the field shows the whole list again.
                String text = s.toString().toLowerCase(Locale.getDefault());
                shownItems.clear();
                for (String item : items) {
                    if (item.toLowerCase(Locale.getDefault()).contains(text)) {
                        shownItems.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Reads title at creation time, so a title set after the dialog is created does not
        // appear.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(view).create();
    }
}
