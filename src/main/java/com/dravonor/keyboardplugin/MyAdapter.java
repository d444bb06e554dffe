/*
 * Pages through the "style_list" array of initData in a ViewPager, one centred title per style.
 * setNeedAiText supplies the text; a tap then runs loadAi, which posts the text with the style id
 * and the current mode on a background thread. showReply handles the answer on the main thread,
 * either opening the member panel or passing the content to loadAiCallback.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

/**
 * The reply styles of viewPage: one page per entry of "style_list". A tap sends the pasted text,
 * the style and the mode to the AI server, and the reply replaces the field's text.
 */
public class MyAdapter extends PagerAdapter {

    public interface PageIndicatorCallback {
        void onPageChanged(int selectedIndex, int total);
    }

    /**
     * Gets the answer in two calls: clearText first, then loadText with the new content.
     */
    public interface loadAiCallback {
        void loadText(String text);

        void clearText();
    }

    public PageIndicatorCallback pageIndicatorCallback;
    private loadAiCallback loadAiCallback;
    private final JSONObject initData;
    private final JSONArray styles;
    private final Context context;
    private final View rootView;
    /**
     * Starts empty, so a tap before setNeedAiText shows the hint instead of sending anything.
     */
    private String needAiText = "";

    public MyAdapter(JSONObject initData, Context context, View rootView) {
        this.initData = initData;
        this.context = context;
        this.rootView = rootView;
        // initData must hold "style_list": the array is taken once here, and getCount reads its
        // size.
        this.styles = initData.getJSONArray("style_list");
    }

    public void setNeedAiText(String needAiText) {
        this.needAiText = needAiText;
    }

    public void setPageIndicatorCallback(PageIndicatorCallback pageIndicatorCallback) {
        this.pageIndicatorCallback = pageIndicatorCallback;
    }

    public void setLoadAiCallback(loadAiCallback loadAiCallback) {
        this.loadAiCallback = loadAiCallback;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JSONObject style = styles.getJSONObject(position);
        TextView page = new TextView(context);
        page.setText(style.getString("title"));
        page.setTextColor(Color.BLACK);
        page.setTextSize(18);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundResource(R.drawable.rounded_corner);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the id of the style captured when this page was built.
                loadAi(style.getIntValue("id"));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void loadAi(int styleId) {
        // TextUtils.isEmpty covers both null and "", so neither is ever sent.
        if (TextUtils.isEmpty(needAiText)) {
            TextView toast = rootView.findViewById(R.id.customToast);
            toast.setText("请先粘贴TA说的话，再选择回复风格");
            toast.setVisibility(View.VISIBLE);
            // new Handler() binds to the looper of the calling thread, the main thread that
            // handled the tap, and hides the hint 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.setVisibility(View.GONE);
                }
            }, 2000);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Text and mode are copied before the thread starts, so a paste or a mode change during
        // the request doesn't alter what is sent.
        String text = needAiText;
        int type = MyInputMethodServiceCP.optionIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Values are URL-encoded: text "a b&c" with style 3 and mode 0 gives
                    // content=a+b%26c&style_id=3&type=0, so an & in the text can't split the form.
                    String form = "content=" + URLEncoder.encode(text, "UTF-8") + "&style_id=" + styleId + "&type=" + type;
                    JSONObject reply = JSON.parseObject(LoadHuashu.post(initData, initData.getString("ai_url"), form));
                    // Views may only be touched on the main thread, so the parsed reply goes back
                    // through the main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showReply(reply);
                        }
                    });
                } catch (Exception e) {
                    // A failed request or an unparsable reply is only printed; the field and the
                    // panels stay as they were.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showReply(JSONObject reply) {
        // Code 1 swaps the default view for the member panel. Code 0 carries the reply in
        // data.content. Any other code, or a missing callback, changes nothing.
        if (reply.getIntValue("code") == 1) {
            rootView.findViewById(R.id.memberView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.defaultView).setVisibility(View.GONE);
        } else if (reply.getIntValue("code") == 0 && loadAiCallback != null) {
            // Clearing first makes the reply replace the field's text instead of joining it.
            loadAiCallback.clearText();
            loadAiCallback.loadText(reply.getJSONObject("data").getString("content"));
        }
    }
}
