/*
 * Checks the membership panel and the keys that hand control to the app by starting an activity.
 * registerTheApp gives the package a launcher activity before each test. Each test then builds its
 * own Keyboard, with true or false, and stop releases it. assertHandedOff reads started activities
 * one at a time in start order, so each click is checked against the next start, and an extra or
 * missing start shifts every later check.
 */
package com.dravonor.keyboardplugin;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The membership panel and the hand-offs to the app. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /**
     * Assigned inside each test because one test needs Keyboard(false). stop relies on every test
     * having set it.
     */
    private Keyboard keyboard;
    private Application app;

    @Before
    public void registerTheApp() {
        // Robolectric's package manager has no launcher activity for this package. So one named
        // com.dravonor.app.MainActivity is added with a MAIN and LAUNCHER filter, which gives a
        // launch-intent lookup something to resolve.
        app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app.getPackageName(), "com.dravonor.app.MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void stop() {
        keyboard.stop();
    }

    private void assertHandedOff(String action, int id, String text) {
        // Consumes the next started activity; if nothing was started it is null and the next line
        // throws. A missing id extra reads as -1. The flag check masks NEW_TASK, so other flags
        // may be set too; NEW_TASK is needed to start an activity from outside an activity
        // context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getStringExtra("action"));
        assertEquals(id, intent.getIntExtra("id", -1));
        assertEquals(text, intent.getStringExtra("text"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static int background(View view) {
        // The drawable resource the background was inflated from tells the selected plan
        // (selection_indicator) from the others (rounded_corner).
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void panelShowsThreePlansAndBuyHandsTheChosenOneToTheApp() throws Exception {
        keyboard = new Keyboard(true);
        LinearLayout plans = keyboard.find(R.id.memberships_layout);
        assertEquals(3, plans.getChildCount());
        View third = plans.getChildAt(2);
        assertEquals("年卡", ((TextView) third.findViewById(R.id.prodcut_name)).getText().toString());
        assertEquals("立减30", ((TextView) third.findViewById(R.id.prodcut_discount)).getText().toString());
        assertEquals("¥69.0", ((TextView) third.findViewById(R.id.prodcut_price)).getText().toString());
        assertEquals("立省31%", ((TextView) third.findViewById(R.id.prodcut_save)).getText().toString());
        // The first plan starts selected. Clicking the second moves the highlight to it and
        // returns the first to the plain background.
        assertEquals(R.drawable.selection_indicator, background(plans.getChildAt(0)));

        plans.getChildAt(1).performClick();
        assertEquals(R.drawable.rounded_corner, background(plans.getChildAt(0)));
        assertEquals(R.drawable.selection_indicator, background(plans.getChildAt(1)));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "复制过的话"));
        // Buying clears the clipboard and hands off action buy with id 2 and text "2", after the
        // second plan was chosen.
        keyboard.click(R.id.member_buy);
        assertFalse(clipboard.hasPrimaryClip());
        assertHandedOff("buy", 2, "2");

        // The member panel is made visible by hand so the close key has something to hide. The
        // close key must swap back to the default panel.
        keyboard.find(R.id.memberView).setVisibility(View.VISIBLE);
        keyboard.find(R.id.defaultView).setVisibility(View.GONE);
        keyboard.click(R.id.close_button);
        assertEquals(View.GONE, keyboard.find(R.id.memberView).getVisibility());
        assertEquals(View.VISIBLE, keyboard.find(R.id.defaultView).getVisibility());
    }

    @Test
    public void keysHandControlBackToTheApp() throws Exception {
        keyboard = new Keyboard(true);
        // Each key must start exactly one activity, with id 0 and empty text.
        keyboard.click(R.id.set);
        assertHandedOff("sort", 0, "");
        keyboard.click(R.id.store);
        assertHandedOff("store", 0, "");
        keyboard.click(R.id.love);
        assertHandedOff("love_click", 0, "");
        keyboard.click(R.id.logo);
        assertHandedOff("style", 0, "");

        // logic is a private field read by reflection so memuClick can be called directly. With no
        // clip the handed-off text is empty; with a plain-text clip it carries the clip's text.
        MyInputMethodServiceCP logic = ReflectionHelpers.getField(keyboard.service, "logic");
        logic.memuClick(keyboard.find(R.id.hi));
        assertHandedOff("float_search", 0, "");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "帮我搜这句"));
        logic.memuClick(keyboard.find(R.id.hi));
        assertHandedOff("float_search", 0, "帮我搜这句");
    }

    @Test
    public void missingMemberConfigBuildsNoPanel() throws Exception {
        // Built with false, a fresh input start must still leave the plan list empty, and the
        // close key must still hide the member panel.
        keyboard = new Keyboard(false);
        keyboard.service.onStartInputView(new EditorInfo(), false);
        assertEquals(0, ((LinearLayout) keyboard.find(R.id.memberships_layout)).getChildCount());
        keyboard.click(R.id.close_button);
        assertEquals(View.GONE, keyboard.find(R.id.memberView).getVisibility());
    }
}
