/*
 * Runs Robolectric tests of the reply styles, each on a fresh Keyboard with its own stub server,
 * stopped afterwards. A test puts text on the clipboard and takes it with the copy key, taps a
 * style page, and waits for the field or the panels to change as the server answers.
 */
package com.dravonor.keyboardplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppServer;

import static org.junit.Assert.assertEquals;

/** The reply styles send the pasted text to the AI server. */
@RunWith(RobolectricTestRunner.class)
public class AiReplyTest {

    private Keyboard keyboard;

    @Before
    public void start() throws Exception {
        // true writes preference "member_config" from the stubs before the service starts.
        keyboard = new Keyboard(true);
    }

    @After
    public void stop() {
        keyboard.stop();
    }

    private void paste(String text) {
        // The tests rely on the copy key taking the clipboard content as the text to reply to.
        ClipboardManager clipboard = (ClipboardManager) keyboard.service.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        keyboard.click(R.id.copy);
    }

    private void tapStyle(String title) {
        ViewPager pager = keyboard.find(R.id.viewPage);
        // Only pages the ViewPager has created are its children, by default the current page and
        // its neighbours; a title not among them fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.contentEquals(((TextView) page).getText())) {
                page.performClick();
                Keyboard.idle();
                return;
            }
        }
        throw new AssertionError("no page " + title);
    }

    private int dotColor(int index) {
        LinearLayout dots = keyboard.find(R.id.indicatorLayout);
        // Each dot's background must be a GradientDrawable with a solid colour; its default colour
        // is returned.
        return ((GradientDrawable) dots.getChildAt(index).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void styleTapPutsTheReplyForStyleAndModeIntoTheField() throws Exception {
        ViewPager pager = keyboard.find(R.id.viewPage);
        // The stub settings list three styles.
        assertEquals(3, pager.getAdapter().getCount());
        // Runs delayed work on the main looper so the dots exist before they are counted.
        Keyboard.idleFor(500);
        assertEquals(3, ((LinearLayout) keyboard.find(R.id.indicatorLayout)).getChildCount());
        pager.setCurrentItem(1, false);
        Keyboard.idle();
        // The selected dot turns purple_500 and the others R.color.grep.
        assertEquals(keyboard.service.getColor(R.color.purple_500), dotColor(1));
        assertEquals(keyboard.service.getColor(R.color.grep), dotColor(0));

        // Without this the server answers with the member-needed code, as the last test shows.
        AppServer.addMember("user-token-1");
        keyboard.field.setText("旧的内容");
        paste("今天好累");
        tapStyle("幽默");
        // The old field text is gone and only the reply remains.
        Keyboard.await(() -> keyboard.text().equals("（幽默回复）收到你说的「今天好累」"));

        // After optionCenter the same kind of request comes back in a different form, which shows
        // the mode travels with the request.
        keyboard.click(R.id.optionCenter);
        paste("我想你了");
        tapStyle("温柔");
        Keyboard.await(() -> keyboard.text().equals("（温柔润色）我想你了"));
    }

    @Test
    public void styleTapWithNothingPastedShowsTheHint() {
        keyboard.field.setText("原来的话");
        tapStyle("温柔");
        TextView toast = keyboard.find(R.id.customToast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        // The hint hides after 2000 ms; nothing was sent, so the field keeps its text.
        Keyboard.idleFor(2000);
        assertEquals(View.GONE, toast.getVisibility());
        assertEquals("原来的话", keyboard.text());
    }

    @Test
    public void memberNeededAnswerShowsTheMemberPanel() throws Exception {
        paste("在吗");
        tapStyle("温柔");
        // The member answer arrives from a background thread, so the test waits with await.
        Keyboard.await(() -> keyboard.find(R.id.memberView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, keyboard.find(R.id.defaultView).getVisibility());
    }
}
