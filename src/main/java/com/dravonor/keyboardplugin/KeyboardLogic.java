/*
 * Declares the InputMethodService callbacks as abstract methods, so a subclass can run the whole
 * keyboard while MyInputMethodService only forwards each call. onCreate gets the service as a
 * plain Context, and onCreateInputView gets the service itself.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * The keyboard's logic, to which an input-method service forwards its lifecycle.
 */
public abstract class KeyboardLogic {

    public abstract void onCreate(Context context);

    public abstract View onCreateInputView(InputMethodService ims);

    public abstract void setInputView(View onCreateInputView);

    public abstract void onStartInputView(EditorInfo info, boolean restarting);

    public abstract void onWindowShown();

    public abstract void onWindowHidden();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onComputeInsets(InputMethodService.Insets outInsets);

    public abstract void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                           int candidatesStart, int candidatesEnd);

    /**
     * Returning true consumes the key; false lets the service's default handling run.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public abstract boolean onEvaluateFullscreenMode();

    public abstract void onDestroy();
}
