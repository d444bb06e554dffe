/*
 * Shows a JSON array of category objects in a list, one TextView row per object with its "title"
 * text. The row at currentItem is drawn white behind purple_500 text, but only after
 * setClick(true); every other row stays transparent with black text.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The openers' categories: one row per entry, its "title" shown; the row chosen last is marked.
 */
public class CategoryAdapter extends ArrayAdapter<Object> {

    private final int resource;
    private int currentItem = 0;
    private boolean click = false;

    public CategoryAdapter(Context context, int resource, JSONArray categories) {
        super(context, resource, categories);
        this.resource = resource;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the layout resource must inflate to a TextView, or
        // the cast throws.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        row.setText(((JSONObject) getItem(position)).getString("title"));
        // Both colours are set on every call because a recycled row may still carry the highlight
        // of the row it showed before. The setters don't refresh the list, so a new choice appears
        // only when rows are next drawn.
        boolean chosen = click && position == currentItem;
        row.setBackgroundColor(chosen ? Color.WHITE : Color.TRANSPARENT);
        row.setTextColor(chosen ? getContext().getColor(R.color.purple_500) : Color.BLACK);
        return row;
    }
}
