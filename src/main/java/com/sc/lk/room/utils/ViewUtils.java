package com.sc.lk.room.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/** Drawables for the room's buttons, and hit tests in screen coordinates. */
public class ViewUtils {

    private static Drawable createStateDrawable(Context context, int state, int stateRes, int normalRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, context.getResources().getDrawable(stateRes));
        drawable.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        return drawable;
    }

    public static Drawable createCheckedStateDrawable(Context context, int checkedRes, int uncheckedRes) {
        return createStateDrawable(context, android.R.attr.state_checked, checkedRes, uncheckedRes);
    }

    public static Drawable createClickStateDrawable(Context context, int pressedRes, int normalRes) {
        return createStateDrawable(context, android.R.attr.state_pressed, pressedRes, normalRes);
    }

    public static Drawable createShape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static boolean isTouchInsideView(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }
}
