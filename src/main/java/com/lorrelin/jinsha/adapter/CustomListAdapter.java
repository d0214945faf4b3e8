package com.lorrelin.jinsha.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Single-choice list of names with the row at index checked. The one caller passes null and
 * false as the second and last arguments, which are not used.
 */
public class CustomListAdapter extends ArrayAdapter<String> {
    private final int index;

    public CustomListAdapter(Activity context, Object unused, String[] names, int index, boolean unusedFlag) {
        super(context, android.R.layout.simple_list_item_single_choice, names);
        this.index = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setChecked(position == index);
        return view;
    }
}
