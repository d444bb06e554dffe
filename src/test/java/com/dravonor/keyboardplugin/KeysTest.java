/*
 * Drives the keys of all three panels and checks the field text, editor actions, panel visibility
 * and clipboard handling. Taps and holds are built from raw MotionEvents sent by touch, so a key
 * can be pressed and released at chosen clock times. The timing tests then read
 * SystemClock.uptimeMillis as the clock that Keyboard.idleFor moves on. Tests that use the scripts
 * panel first wait for MyInputMethodServiceCP.huashuList to fill, then open the panel with
 * R.id.optionRight. PickerShadow replaces the input-method picker call with a static flag.
 */
package com.dravonor.keyboardplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Delete, clear, send, mode tabs, paste and switch keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeysTest.PickerShadow.class)
public class KeysTest {

    /** Records that the input-method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so the test can read it after the click. Being static, it also keeps its value
         * between tests, which is why the switch test resets it first.
         */
        static boolean pickerShown;

        @Implementation
        protected void showInputMethodPicker() {
            pickerShown = true;
        }
    }

    private Keyboard keyboard;

    @Before
    public void start() throws Exception {
        keyboard = new Keyboard(true);
    }

    @After
    public void stop() {
        keyboard.stop();
    }

    /**
     * Both event times are now and the position is 0,0. The event goes straight to the view's
     * dispatchTouchEvent, so a down and an up can be sent at different times, which performClick
     * cannot do.
     */
    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        keyboard.find(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * Sends down then up with no time between them, then idles so any work the key posted has run
     * before the test reads the field.
     */
    private void tap(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
        Keyboard.idle();
    }

    /**
     * Placing the cursor after the last character makes a delete remove the final one: "abc" with
     * the cursor at 3 becomes "ab".
     */
    private void type(String text) {
        keyboard.field.setText(text);
        keyboard.field.setSelection(text.length());
    }

    @Test
    public void deleteTapRemovesOneCharacterOrTheSelection() throws Exception {
        // A delete on an empty field leaves it empty. With a collapsed cursor it removes the
        // character before the cursor, and with a selection from 0 to 1 it removes only the
        // selected character.
        tap(R.id.back);
        assertEquals("", keyboard.text());
        type("你好呀");
        tap(R.id.back);
        assertEquals("你好", keyboard.text());
        keyboard.field.setSelection(0, 1);
        tap(R.id.back);
        assertEquals("好", keyboard.text());
        // huashuDel is checked with the cursor at 1 in a one-character field, so it must remove
        // that character.
        Keyboard.await(() -> MyInputMethodServiceCP.huashuList.size() > 0);
        keyboard.click(R.id.optionRight);
        keyboard.field.setSelection(1);
        tap(R.id.huashuDel);
        assertEquals("", keyboard.text());
    }

    /** Idles until the field changes; returns the milliseconds that took. */
    private long untilChanged() {
        String before = keyboard.text();
        long start = SystemClock.uptimeMillis();
        // Time moves in 5 ms steps, so the result overshoots the real delay by less than 5 ms. The
        // loop has no limit and never ends if the field never changes.
        while (before.equals(keyboard.text())) {
            Keyboard.idleFor(5);
        }
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void deleteHeldRepeatsEveryHundredMillisecondsUntilRelease() {
        type("abcdefgh");
        touch(R.id.back, MotionEvent.ACTION_DOWN);
        long firstDelete = untilChanged();
        // The first repeat must come 200 ms after the press, and each later one 100 ms after the
        // last. The 60 ms upper margins absorb the 5 ms steps. After the release, a further second
        // must delete nothing.
        assertTrue(firstDelete >= 200 && firstDelete < 260);
        assertEquals("abcdefg", keyboard.text());
        long secondDelete = untilChanged();
        assertTrue(secondDelete >= 100 && secondDelete < 160);
        assertEquals("abcdef", keyboard.text());
        touch(R.id.back, MotionEvent.ACTION_UP);
        Keyboard.idleFor(1000);
        assertEquals("abcdef", keyboard.text());
    }

    @Test
    public void quickTapsEachDeleteAndACancelledHoldStops() throws Exception {
        type("abcdef");
        tap(R.id.back);
        // The 300 ms between taps is longer than the 200 ms before a held key repeats, so a repeat
        // left running by the first tap would have deleted more than the two characters expected.
        Keyboard.idleFor(300);
        tap(R.id.back);
        assertEquals("abcd", keyboard.text());
        touch(R.id.back, MotionEvent.ACTION_DOWN);
        // Held for 250 ms, the key may already have repeated once, so the text is recorded after
        // the cancel and only required to stay as it is.
        Keyboard.idleFor(250);
        touch(R.id.back, MotionEvent.ACTION_CANCEL);
        String left = keyboard.text();
        Keyboard.idleFor(1000);
        assertEquals(left, keyboard.text());

        Keyboard.await(() -> MyInputMethodServiceCP.huashuList.size() > 0);
        keyboard.click(R.id.optionRight);
        type("ab");
        tap(R.id.huashuDel);
        // Two spaced taps on huashuDel must each delete once, emptying "ab".
        Keyboard.idleFor(300);
        tap(R.id.huashuDel);
        assertEquals("", keyboard.text());
    }

    @Test
    public void clearAndSendKeysEmptyTheFieldAndSend() {
        List<Integer> actions = new ArrayList<>();
        keyboard.field.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        // Each panel's clear key gets freshly typed text and must empty the field.
        for (int id : new int[]{R.id.clear, R.id.hiClear, R.id.huashuClear}) {
            type("一段要清空的话");
            keyboard.click(id);
            assertEquals("", keyboard.text());
        }
        // Each send key must reach the field's editor-action listener with IME_ACTION_SEND. The
        // list holds one entry per key, in click order.
        for (int id : new int[]{R.id.send, R.id.hiSend, R.id.huashuSend}) {
            keyboard.click(id);
        }
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEND), actions);
    }

    @Test
    public void modeTabsSwitchHintsColoursAndPanels() throws Exception {
        Button copyText = keyboard.find(R.id.copyText);
        keyboard.click(R.id.optionCenter);
        // optionIndex is a static field: 1 after the centre tab, 2 after the right tab and 0 after
        // the left tab. The copy button's hint and text colour follow the tab.
        assertEquals(1, MyInputMethodServiceCP.optionIndex);
        assertEquals("粘贴你想说的话，帮你润色", copyText.getText().toString());
        assertEquals(Color.parseColor("#767ced"), copyText.getCurrentTextColor());

        Keyboard.await(() -> MyInputMethodServiceCP.huashuList.size() > 0);
        keyboard.click(R.id.optionRight);
        assertEquals(2, MyInputMethodServiceCP.optionIndex);
        // In the scripts tab, every widget of the default panel is gone, and the script type list,
        // pager and keys are visible.
        for (int id : new int[]{R.id.back, R.id.send, R.id.clear, R.id.copy, R.id.copyText, R.id.viewPage, R.id.indicatorLayout}) {
            assertEquals(View.GONE, keyboard.find(id).getVisibility());
        }
        for (int id : new int[]{R.id.huashuType, R.id.huashuPage, R.id.huashuDel, R.id.huashuClear, R.id.huashuSend}) {
            assertEquals(View.VISIBLE, keyboard.find(id).getVisibility());
        }

        keyboard.click(R.id.optionLeft);
        assertEquals(0, MyInputMethodServiceCP.optionIndex);
        assertEquals("粘贴TA说的话，帮你回", copyText.getText().toString());
        assertEquals(Color.BLACK, copyText.getCurrentTextColor());
        assertEquals(View.VISIBLE, keyboard.find(R.id.viewPage).getVisibility());
        assertEquals(View.GONE, keyboard.find(R.id.huashuPage).getVisibility());
    }

    @Test
    public void pasteShowsTheClipOrTheHintForAClipWithoutText() {
        ClipboardManager clipboard = (ClipboardManager) keyboard.service.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "在干嘛呢"));
        keyboard.click(R.id.copy);
        assertEquals("在干嘛呢", ((Button) keyboard.find(R.id.copyText)).getText().toString());

        // A clip made from an Intent has no text, so the tap must show the custom toast with its
        // hint instead. The toast must hide again within 2000 ms.
        clipboard.setPrimaryClip(ClipData.newIntent("", new Intent()));
        keyboard.click(R.id.copyText);
        TextView toast = keyboard.find(R.id.customToast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("粘贴板没有数据哦，请先复制Ta说的话", toast.getText().toString());
        Keyboard.idleFor(2000);
        assertEquals(View.GONE, toast.getVisibility());
    }

    @Test
    public void switchKeyAsksForTheInputMethodPicker() {
        PickerShadow.pickerShown = false;
        keyboard.click(R.id.qie);
        assertTrue(PickerShadow.pickerShown);
    }
}
