/*
 * Pages through a JSON array of scripts in a ViewPager, one centred TextView per object showing
 * its "content". A tap hands that text to loadAiCallback.loadText. Because the callback type
 * extends MyAdapter's, one implementation can serve both adapters.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The pages of huashuPage: one script of the given group a page, its "content" shown; a tap puts
 * the script into the field.
 */
public class HuashuAdapter extends PagerAdapter {

    /**
     * Adds no methods, so an implementation also carries clearText, which this adapter never
     * calls.
     */
    public interface loadAiCallback extends MyAdapter.loadAiCallback {
    }

    private final JSONArray group;
    private final Context context;
    private loadAiCallback loadAiCallback;

    public HuashuAdapter(JSONArray group, JSONObject initData, Context context, View view) {
        this.group = group;
        this.context = context;
    }

    public void setLoadAiCallback(loadAiCallback loadAiCallback) {
        this.loadAiCallback = loadAiCallback;
    }

    @Override
    public int getCount() {
        return group.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches
        // a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The text is read once, when the page is built; a later change to the object shows only
        // when the page is built again.
        String content = group.getJSONObject(position).getString("content");
        TextView page = new TextView(context);
        page.setText(content);
        page.setTextColor(Color.BLACK);
        page.setGravity(Gravity.CENTER);
        page.setPadding(24, 8, 24, 8);
        page.setBackgroundResource(R.drawable.rounded_corner);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback set, taps do nothing.
                if (loadAiCallback != null) {
                    loadAiCallback.loadText(content);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; the ViewPager calls this for pages that
        // leave its kept range.
        container.removeView((View) object);
    }
}
