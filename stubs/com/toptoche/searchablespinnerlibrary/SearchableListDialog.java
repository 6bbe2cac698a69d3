/*
 * Builds a plain AlertDialog holding an EditText and a ListView, unlike the library, whose
 * SearchableListDialog is a DialogFragment with a SearchView. The positions list maps each row the
 * filter keeps back to its index in the spinner's adapter, so a pick in a filtered list still
 * selects the matching spinner item.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the searchable spinner library's dialog (no registry here serves the library): a
 * list of a SearchableSpinner's items with a search box that keeps the items containing its text,
 * ignoring case. Picking an item selects it in the spinner and closes the dialog.
 */
public class SearchableListDialog {

    public interface OnSearchTextChanged {
        void onSearchTextChanged(String strText);
    }

    private final SearchableSpinner spinner;
    private final OnSearchTextChanged onSearchTextChanged;
    private final AlertDialog dialog;
    private final ArrayAdapter<Object> listAdapter;
    private final List<Integer> positions = new ArrayList<>();

    SearchableListDialog(SearchableSpinner spinner, String title, String positiveButton, OnSearchTextChanged onSearchTextChanged) {
        this.spinner = spinner;
        this.onSearchTextChanged = onSearchTextChanged;
        Context context = spinner.getContext();

        final EditText search = new EditText(context);
        search.setHint("Search");
        ListView listView = new ListView(context);
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();

        filter("");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
                if (SearchableListDialog.this.onSearchTextChanged != null)
                    SearchableListDialog.this.onSearchTextChanged.onSearchTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchableListDialog.this.spinner.setSelection(positions.get(position));
                dialog.dismiss();
            }
        });
    }

    void show() {
        dialog.show();
    }

    private void filter(String text) {
        SpinnerAdapter items = spinner.getAdapter();
        positions.clear();
        listAdapter.clear();
        for (int i = 0; i < items.getCount(); i++) {
            String item = String.valueOf(items.getItem(i));
            if (item.toLowerCase().contains(text.toLowerCase())) {
                positions.add(i);
                listAdapter.add(item);
            }
        }
    }
}
