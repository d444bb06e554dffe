/*
 * Checks the scripts panel: scripts are loaded and cached, shown as type buttons over a pager of
 * scripts, and a tapped script is written to the field; it also covers the public huashuClick and
 * huashuBack calls. openScripts starts a fresh keyboard, waits for
 * MyInputMethodServiceCP.huashuList and opens the tab. The cached test instead seeds the ai_huashu
 * preference and changes huashu_url, so the scripts are expected to come from the cache.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The scripts panel, LoadHuashu and the public calls huashuClick and huashuBack. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    private Keyboard keyboard;

    @After
    public void stop() {
        keyboard.stop();
    }

    /** Starts with nothing cached, lets LoadHuashu fill the lists, and opens the scripts tab. */
    private void openScripts() throws Exception {
        keyboard = new Keyboard(true);
        Keyboard.await(() -> MyInputMethodServiceCP.huashuList.size() > 0);
        keyboard.click(R.id.optionRight);
        // RecyclerView creates view holders only on layout; without it,
        // findViewHolderForAdapterPosition returns null.
        keyboard.view.layout(0, 0, 400, 600);
    }

    private String typeButton(int position) {
        RecyclerView types = keyboard.find(R.id.huashuType);
        // Throws if the position has no laid-out holder.
        return ((Button) types.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private void tapType(int position) {
        RecyclerView types = keyboard.find(R.id.huashuType);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs any work the click posted before the pager is read.
        Keyboard.idle();
    }

    @Test
    public void loadedScriptsShowByTypeAndATapPutsOneIntoTheField() throws Exception {
        openScripts();
        // A successful load caches its reply in the "data" preferences under ai_huashu.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("ai_huashu", null));
        assertEquals(View.VISIBLE, keyboard.find(R.id.huashuType).getVisibility());
        assertEquals("约会", typeButton(1));
        tapType(1);
        ViewPager pages = keyboard.find(R.id.huashuPage);
        assertEquals(2, pages.getAdapter().getCount());
        // Laying out again gives the new pager its child pages, so getChildAt(0) is the first
        // script.
        keyboard.view.layout(0, 0, 400, 600);
        TextView first = (TextView) pages.getChildAt(0);
        assertEquals("周末有空一起去看展吗？", first.getText().toString());
        first.performClick();
        assertEquals("周末有空一起去看展吗？", keyboard.text());

        MyInputMethodServiceCP logic = ReflectionHelpers.getField(keyboard.service, "logic");
        // Called directly with the right tab as its view, huashuClick must hide the default panel
        // and leave a four-page pager. huashuBack must then show the default panel again.
        logic.huashuClick(keyboard.find(R.id.optionRight));
        assertEquals(View.GONE, keyboard.find(R.id.defaultView).getVisibility());
        assertEquals(4, ((ViewPager) keyboard.find(R.id.huashuPage)).getAdapter().getCount());
        logic.huashuBack(keyboard.find(R.id.optionRight));
        assertEquals(View.VISIBLE, keyboard.find(R.id.defaultView).getVisibility());
    }

    @Test
    public void typeWithoutScriptsShowsAnEmptyPager() throws Exception {
        openScripts();
        assertEquals("晚安", typeButton(2));
        tapType(2);
        // A type with no scripts yields a pager adapter with no pages rather than a failure.
        assertEquals(0, ((ViewPager) keyboard.find(R.id.huashuPage)).getAdapter().getCount());
    }

    @Test
    public void cachedScriptsLeaveOutTheAllType() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("ai_huashu", Keyboard.read("stubs/huashu.json")).commit();
        // Appending -gone to huashu_url sends the load to another path, so the three types checked
        // below are expected to come from the cached copy of stubs/huashu.json.
        keyboard = new Keyboard(true, value -> value.put("huashu_url", value.getString("huashu_url") + "-gone"));
        keyboard.click(R.id.optionRight);
        keyboard.view.layout(0, 0, 400, 600);
        RecyclerView types = keyboard.find(R.id.huashuType);
        assertEquals(3, types.getAdapter().getItemCount());
        assertEquals("开场", typeButton(0));
    }
}
