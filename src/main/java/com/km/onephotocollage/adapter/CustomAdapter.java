/*
 * Wraps ArrayAdapter so both the closed spinner view and its drop-down rows pass through styled,
 * which changes only the typeface. The row view comes from ArrayAdapter and is cast to TextView,
 * so the row layout must be a TextView. With isFont, fontPaths needs an entry for every position,
 * and an empty path shows the default typeface.
 */
package com.km.onephotocollage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.km.onephotocollage.util.FontUtils;

import java.util.ArrayList;

/**
 * Spinner rows that show their item; with isFont each row is drawn in its own font, the path at
 * the same position in fontPaths.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    private final boolean isFont;
    private final String[] fontPaths;

    public CustomAdapter(Context context, int rowLayout, ArrayList<String> items,
                         boolean isFont, String[] fontPaths) {
        super(context, rowLayout, items);
        this.isFont = isFont;
        this.fontPaths = fontPaths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return styled(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return styled(position, super.getDropDownView(position, convertView, parent));
    }

    private View styled(int position, View row) {
        // Without isFont, fontPaths is never read, so it may be null.
        if (isFont) {
            FontUtils.setTypeface(getContext(), (TextView) row, fontPaths[position]);
        }
        return row;
    }
}
