/*
 * Checks the openers panel: loading a category's openers a page at a time, replacing the field
 * with a tapped opener, refreshing, and dropping replies that arrive too late or fail. start opens
 * the panel and waits for the first page of three. scrollToEnd fakes reaching the end of the list,
 * which fetches the next page. changeSetting rewrites the stored settings and restarts input so
 * later requests use them, and answer lets a test reply by hand to requests it has held back.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The openers panel. */
@RunWith(RobolectricTestRunner.class)
public class OpenersTest {

    private Keyboard keyboard;
    private ListView openers;

    @Before
    public void start() throws Exception {
        keyboard = new Keyboard(true);
        keyboard.click(R.id.hi);
        openers = keyboard.find(R.id.conListView);
        // Idling first lets the load started by the click run before the count is polled.
        Keyboard.idleFor(1000);
        Keyboard.await(() -> openers.getCount() == 3);
    }

    @After
    public void stop() {
        keyboard.stop();
    }

    private String opener(int position) {
        // Each item is a JSONObject whose content field is the opener text.
        return ((JSONObject) openers.getItemAtPosition(position)).getString("content");
    }

    private void scrollToEnd() {
        // A 2000 px tall layout fits every row, so the last visible position is the last item when
        // the idle state is reported.
        openers.layout(0, 0, 400, 2000);
        // No real fling happens here, so the list's own scroll listener is taken from the private
        // mOnScrollListener field and told that scrolling stopped.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(openers, "mOnScrollListener");
        listener.onScrollStateChanged(openers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void categoriesLoadTheirOpenersAndATapReplacesTheField() throws Exception {
        assertEquals(View.VISIBLE, keyboard.find(R.id.hiView).getVisibility());
        assertEquals(View.GONE, keyboard.find(R.id.defaultView).getVisibility());
        ListView categories = keyboard.find(R.id.categoryListView);
        assertEquals(2, categories.getCount());
        assertEquals("你知道你和星星有什么区别吗？星星在天上，你在我心里。", opener(0));

        keyboard.field.setText("草稿");
        keyboard.field.setSelection(2);
        // The tapped opener replaces the whole field, draft included, rather than being inserted
        // at the cursor.
        openers.performItemClick(null, 2, 2);
        assertEquals("我最近在减肥，可是一想到你就忍不住多吃一碗。", keyboard.text());

        keyboard.click(R.id.hiBack);
        assertEquals(View.VISIBLE, keyboard.find(R.id.defaultView).getVisibility());
        assertEquals(View.GONE, keyboard.find(R.id.hiView).getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndACategoryStartsAtPageOne() throws Exception {
        scrollToEnd();
        Keyboard.await(() -> openers.getCount() == 6);
        assertEquals("你是不是偷走了我的手机？不然为什么我一直在等你消息。", opener(3));

        ListView categories = keyboard.find(R.id.categoryListView);
        // Choosing another category restarts at page one, so the list holds its three openers, not
        // six. The chosen row takes the purple_500 text colour, checked after a layout so that
        // getChildAt has rows.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Keyboard.await(() -> opener(0).equals("最近天冷了，记得多穿一点。"));
        assertEquals(3, openers.getCount());
        categories.layout(0, 0, 200, 400);
        assertEquals(keyboard.service.getColor(R.color.purple_500),
                ((TextView) categories.getChildAt(1)).getCurrentTextColor());
    }

    /** The app changes one setting, which the next input start reads. */
    private void changeSetting(String key, String newValue) {
        // The JSON under "value" in the "data" preferences is edited in place. onStartInputView
        // then makes the service take up the change.
        SharedPreferences data = keyboard.activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        JSONObject value = JSONObject.parseObject(data.getString("value", null));
        value.put(key, newValue);
        data.edit().putString("value", value.toJSONString()).commit();
        keyboard.service.onStartInputView(new EditorInfo(), false);
    }

    private static void answer(HttpExchange exchange, String content) throws IOException {
        // The content is joined into the JSON unescaped, so it must contain no quote or backslash.
        byte[] body = ("{\"data\":[{\"content\":\"" + content + "\"}]}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void aNextPageThatACategoryTapOvertookIsDropped() throws Exception {
        List<HttpExchange> held = new CopyOnWriteArrayList<>();
        // Requests to /held are stored and never answered, so the test decides when, and in which
        // order, replies arrive.
        keyboard.server.createContext("/held", held::add);
        changeSetting("prologue_url", "http://127.0.0.1:" + keyboard.server.getAddress().getPort() + "/held");

        scrollToEnd();
        // held[0] is the next-page request of the old category and held[1] is the first-page
        // request of the new one. The newer request is answered first.
        Keyboard.await(() -> held.size() == 1);
        ListView categories = keyboard.find(R.id.categoryListView);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Keyboard.await(() -> held.size() == 2);
        answer(held.get(1), "first of the new category");
        Keyboard.await(() -> opener(0).equals("first of the new category"));
        SwipeRefreshLayout refresh = keyboard.find(R.id.refresh_listView);
        // The spinner is turned on by hand. When the stale next page is then answered, its reply
        // must stop the spinner while adding nothing, so the list keeps its single opener.
        refresh.setRefreshing(true);
        answer(held.get(0), "second page of the old category");
        Keyboard.await(() -> !refresh.isRefreshing());
        assertEquals(1, openers.getCount());
    }

    @Test
    public void refreshAndPullDownReloadTheFirstPage() throws Exception {
        scrollToEnd();
        Keyboard.await(() -> openers.getCount() == 6);
        // The refresh key and the pull-down listener (read from the private mListener field) must
        // each go back to page one, shrinking six openers to the first three.
        keyboard.click(R.id.refresh);
        Keyboard.await(() -> openers.getCount() == 3);

        scrollToEnd();
        Keyboard.await(() -> openers.getCount() == 6);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(keyboard.find(R.id.refresh_listView), "mListener");
        pull.onRefresh();
        Keyboard.await(() -> openers.getCount() == 3);
        assertEquals("你知道你和星星有什么区别吗？星星在天上，你在我心里。", opener(0));
    }

    @Test
    public void refusedRequestKeepsTheListAndStopsTheSpinner() throws Exception {
        // A salt that differs from the server's gives a wrong key, so the pull-down request fails.
        // The list must keep its three openers and the spinner must stop.
        changeSetting("salt", "not-the-salt");

        SwipeRefreshLayout refresh = keyboard.find(R.id.refresh_listView);
        refresh.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        Keyboard.await(() -> !refresh.isRefreshing());
        assertEquals(3, openers.getCount());
        assertEquals("你知道你和星星有什么区别吗？星星在天上，你在我心里。", opener(0));
        assertFalse(refresh.isRefreshing());
    }
}
