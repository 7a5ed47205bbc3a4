package com.sc.lk.room.utils;

import android.view.View;

/** A view's translation as a fraction of its parent's size (the inverse of setPercentTranslateX/Y). */
public class ViewEntityUtils {
    public static float transX2Percent(View v, float translationX) {
        View parent = (View) v.getParent();
        return parent == null || parent.getWidth() == 0 ? 0 : translationX / parent.getWidth();
    }

    public static float transY2Percent(View v, float translationY) {
        View parent = (View) v.getParent();
        return parent == null || parent.getHeight() == 0 ? 0 : translationY / parent.getHeight();
    }
}
