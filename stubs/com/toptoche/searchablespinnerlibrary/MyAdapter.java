package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Stand-in for the searchable spinner library's adapter (no registry here serves the library):
 * an ArrayAdapter over the given items.
 */
public class MyAdapter<T> extends ArrayAdapter<T> {

    public MyAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
