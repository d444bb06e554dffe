/*
 * Shows a JSON array of objects in a list, one TextView row each with its "content" text.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * The openers: one row per entry, its "content" shown. The adapter keeps its own copy of the
 * list, so clearing it leaves the caller's array as it was.
 */
public class ConAdapter extends ArrayAdapter<Object> {

    private final int resource;

    public ConAdapter(Context context, int resource, JSONArray contents) {
        // Add, remove and clear on the adapter act on this new ArrayList; the JSONObject items
        // inside are the same objects the caller holds.
        super(context, resource, new ArrayList<>(contents));
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout resource must inflate to a TextView; a recycled row only gets new text.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        row.setText(((JSONObject) getItem(position)).getString("content"));
        return row;
    }
}
