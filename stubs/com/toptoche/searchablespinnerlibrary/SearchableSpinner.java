package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Stand-in for the searchable spinner library (no registry here serves it): a Spinner that, when
 * touched, opens a SearchableListDialog over its adapter's items; the item picked there becomes
 * the spinner's selection.
 */
public class SearchableSpinner extends Spinner {
    private String title = "Select Item";
    private String positiveButton = "Close";
    private SearchableListDialog.OnSearchTextChanged onSearchTextChanged;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setOnSearchTextChangedListener(SearchableListDialog.OnSearchTextChanged onSearchTextChanged) {
        this.onSearchTextChanged = onSearchTextChanged;
    }

    @Override
    public boolean performClick() {
        new SearchableListDialog(this, title, positiveButton, onSearchTextChanged).show();
        return true;
    }
}
