/*
 * Manages one overlay view floating at the right edge, vertically centred, above other apps.
 * getInstance keeps the first context and view it receives. init then builds the window
 * parameters, and a default "AI" button when no view was given. show adds the view through the
 * WindowManager, so init must run before show, and the view is added at most once.
 */
package com.dravonor.keyboardplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating button beside the keyboard: one instance, added once through the WindowManager as
 * an overlay.
 */
public class FloatKeyboard {

    private static FloatKeyboard instance;

    private final Context context;
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private boolean shown = false;

    private FloatKeyboard(Context context, View view) {
        this.context = context;
        this.floatView = view;
    }

    /**
     * Later calls return the first instance and ignore their context and view.
     */
    public static synchronized FloatKeyboard getInstance(Context context, View view) {
        if (instance == null) {
            instance = new FloatKeyboard(context, view);
        }
        return instance;
    }

    /** Makes the floating view and its window parameters ready; later calls keep them. */
    public void init() {
        if (params != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (floatView == null) {
            TextView button = new TextView(context);
            button.setText("AI");
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.float_button);
            floatView = button;
        }
        // 48 dp in pixels, e.g. 48 × density 2.0 = 96 px for both sides.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
        // leaves key input with the focused field rather than the overlay.
        params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }

    public void show() {
        // Before init there are no parameters, so nothing is added. After the first add, shown
        // stays true and later calls return at once.
        if (shown || params == null) {
            return;
        }
        windowManager.addView(floatView, params);
        shown = true;
    }
}
