/*
 * Forwards every InputMethodService callback to one KeyboardLogic, MyInputMethodServiceCP, created
 * in onCreate. Most callbacks run the platform's own work first and the logic's after it. Key
 * events, fullscreen mode, input view creation and destruction follow other orders.
 */
package com.dravonor.keyboardplugin;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * The input-method service declared in the manifest: it creates the keyboard's logic and forwards
 * each lifecycle call to it.
 */
public class MyInputMethodService extends InputMethodService {

    private KeyboardLogic logic;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every forward assumes logic is set, so no callback may arrive before onCreate.
        logic = new MyInputMethodServiceCP();
        logic.onCreate(this);
    }

    @Override
    public View onCreateInputView() {
        // The logic builds the whole input view; the platform's default view is never created.
        return logic.onCreateInputView(this);
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // super runs first, so the view is installed before the logic hears of it.
        logic.setInputView(view);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        logic.onStartInputView(info, restarting);
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        logic.onWindowShown();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        logic.onWindowHidden();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logic.onConfigurationChanged(newConfig);
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        logic.onComputeInsets(outInsets);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        logic.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The logic sees the key first; the platform's default handling runs only when the logic
        // returns false, because || short-circuits.
        return logic.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return logic.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // super isn't called, so the logic alone decides fullscreen mode.
        return logic.onEvaluateFullscreenMode();
    }

    @Override
    public void onDestroy() {
        // The logic is torn down first, while the service is still alive, and then the service
        // itself.
        logic.onDestroy();
        super.onDestroy();
    }
}
