/*
 * Keeps one Toast in a process-wide singleton, so each new message cancels the one before it.
 */
package com.sc.lk.education.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils toastUtils = new ToastUtils();
    private Toast toast;

    public static ToastUtils getToastUtils() {
        return toastUtils;
    }

    /** Shows the text, replacing the toast still on screen. */
    public void makeText(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // Using the application context keeps the stored toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
