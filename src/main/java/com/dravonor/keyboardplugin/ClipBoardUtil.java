/*
 * Offers static helpers on system services: one empties the primary clipboard, the other starts
 * the app's own entry activity with a request carried in its extras.
 */
package com.dravonor.keyboardplugin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

public class ClipBoardUtil {

    public static void clear(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.clearPrimaryClip();
    }

    /**
     * Hands control back to the app: starts this package's launcher activity as a new task, with
     * the action, id and text as extras. Without a launcher activity nothing is started.
     */
    public static void backApp(Context context, String action, int id, String text) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // When the context is not an Activity, as with a service, startActivity needs
        // FLAG_ACTIVITY_NEW_TASK or it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("id", id);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }
}
