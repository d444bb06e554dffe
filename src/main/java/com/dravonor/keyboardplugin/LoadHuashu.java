/*
 * Loads the scripts on a background thread. post sends a signed form, and the reply's "data"
 * yields the script items and their types. The main thread then swaps these into
 * MyInputMethodServiceCP's static lists and refreshes the type adapter. MyAdapter also uses post
 * for its own requests.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the scripts from "huashu_url", caches the reply as preference "ai_huashu" and fills
 * the keyboard's script lists.
 */
public class LoadHuashu {

    public void loadData(Context context, JSONObject initData, HuaShuTypeButtonAdapter adapter) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Network access is not allowed on the main thread, so the request runs on a new thread
        // and only the results return through the main-looper handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empty form: this request sends only the signed headers, no fields.
                    String reply = post(initData, initData.getString("huashu_url"), "");
                    JSONObject data = JSON.parseObject(reply).getJSONObject("data");
                    JSONArray items = data.getJSONArray("item");
                    JSONArray types = data.getJSONArray("type_list");
                    List<HuaShuTypeButtonData> typeButtons = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        JSONObject type = types.getJSONObject(i);
                        // The type titled "全部" gets no button; every other type keeps its title
                        // and id.
                        if (!"全部".equals(type.getString("title"))) {
                            typeButtons.add(new HuaShuTypeButtonData(type.getString("title"), type.getIntValue("id")));
                        }
                    }
                    // The reply is saved only after it parsed. A reply missing data, item or
                    // type_list throws before this point and leaves the old cache in place.
                    context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                            .putString("ai_huashu", reply).apply();
                    // The static lists and the adapter change on the main thread, the same thread
                    // that draws the adapter.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyInputMethodServiceCP.huashuList = items;
                            // The list is cleared and refilled rather than replaced, so anything
                            // holding this list object sees the new types.
                            MyInputMethodServiceCP.huashuTypeDataList.clear();
                            MyInputMethodServiceCP.huashuTypeDataList.addAll(typeButtons);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Any failure, network or parse, is only printed; the lists and the cache keep
                    // their previous contents.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * POSTs a form to the app's server with the headers that loadPrologue sends: token, time in
     * Unix seconds, key = md5(time + salt) and app. Returns the reply's body; a refused request
     * throws.
     */
    static String post(JSONObject initData, String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Whole Unix seconds, e.g. 12345678 ms gives "12345". The same string feeds both the
            // time and key headers, so the two always agree.
            String currentStr = String.valueOf(System.currentTimeMillis() / 1000);
            connection.setRequestProperty("token", initData.getString("token"));
            connection.setRequestProperty("time", currentStr);
            connection.setRequestProperty("key", AbstractNineGridLayout.md5(currentStr + initData.getString("salt")));
            connection.setRequestProperty("app", "keyboard");
            connection.setRequestMethod("POST");
            // The connection must open within 5 s; reading the reply may take up to 60 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            // Writing and closing the body sends the POST, even when the form is empty.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, so a refused request
            // never returns a body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every throw, so the connection is always released.
            connection.disconnect();
        }
    }
}
