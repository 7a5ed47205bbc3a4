/*
 * Small display helpers: dp to pixel conversion, screen width in pixels, and status bar colouring
 * guarded by the API level.
 */
package com.sc.lk.education.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds to the nearest pixel; for example, 3dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Colours the status bar; dark icons on a light colour unless lightText. */
    public static void setWindowStatusBarColor(Activity activity, int color, boolean lightText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 the icon style stays unchanged. Setting the flags to 0 also clears
                // any other system UI flags on the decor view.
                window.getDecorView().setSystemUiVisibility(lightText ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
