/*
 * Checks three behaviours of the keyboard service: the love value and the heart animation, when
 * onStartInputView rebuilds its panels, and how many floating overlays it adds. Each test gets a
 * fresh Keyboard in start and stops it in stop. The input-start test also builds a second service
 * with Robolectric, so it can hold that service's view and compare adapters across calls. The
 * timing checks use Keyboard.idleFor to move time on by the given milliseconds.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard view, input start and the float keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    private Keyboard keyboard;

    @Before
    public void start() throws Exception {
        keyboard = new Keyboard(true);
    }

    @After
    public void stop() {
        keyboard.stop();
    }

    @Test
    public void showsLoveValueAndPulsesTheHeartEveryTenSeconds() {
        assertEquals("86%", ((TextView) keyboard.find(R.id.love_text)).getText().toString());
        ShadowView love = shadowOf((View) keyboard.find(R.id.love));
        assertEquals(1, love.getAnimations().size());
        assertTrue(love.getAnimations().get(0) instanceof ScaleAnimation);
        // The heart starts with one ScaleAnimation. After 9000 ms there is still one, and at 10000
        // ms a second has been started, so the pulse repeats at ten seconds and not before.
        Keyboard.idleFor(9000);
        assertEquals(1, love.getAnimations().size());
        Keyboard.idleFor(1000);
        assertEquals(2, love.getAnimations().size());
    }

    @Test
    public void inputStartRebuildsPanelsOnlyWhenTimeChanges() {
        MyInputMethodService service = Robolectric.buildService(MyInputMethodService.class).create().get();
        View view = service.onCreateInputView();
        ViewPager styles = view.findViewById(R.id.viewPage);
        ListView categories = view.findViewById(R.id.categoryListView);
        Object styleAdapter = styles.getAdapter();
        Object categoryAdapter = categories.getAdapter();
        // Nothing has changed since the view was built, so a new input start must keep both
        // adapters as the same objects.
        service.onStartInputView(new EditorInfo(), false);
        assertSame(styleAdapter, styles.getAdapter());
        assertSame(categoryAdapter, categories.getAdapter());

        // Only the time field in the JSON under "value" in the "data" preferences is changed, by
        // one, so the rebuild checked below is tied to that field alone. The next input start must
        // replace both adapters and rebuild the three membership plans.
        SharedPreferences data = service.getSharedPreferences("data", Context.MODE_PRIVATE);
        JSONObject value = JSONObject.parseObject(data.getString("value", null));
        value.put("time", value.getIntValue("time") + 1);
        data.edit().putString("value", value.toJSONString()).commit();
        service.onStartInputView(new EditorInfo(), false);
        assertNotSame(styleAdapter, styles.getAdapter());
        assertNotSame(categoryAdapter, categories.getAdapter());
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.memberships_layout)).getChildCount());
    }

    @Test
    public void floatKeyboardIsShownOnceAfterTheViewIsCreated() {
        // Idling before and after lets posted work from the setup and from the second
        // onCreateInputView run before the windows are counted.
        Keyboard.idleFor(100);
        keyboard.service.onStartInputView(new EditorInfo(), false);
        keyboard.service.onCreateInputView();
        Keyboard.idleFor(100);
        android.view.WindowManager windowManager = (android.view.WindowManager)
                keyboard.service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Overlays are counted among all views added to the window manager, matched as TextViews
        // reading AI. Exactly one means the second view creation did not add another.
        int overlays = 0;
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            if (view instanceof TextView && "AI".contentEquals(((TextView) view).getText())) {
                overlays++;
            }
        }
        assertEquals(1, overlays);
    }
}
