/*
 * Converts board colours between wire text and Android colour ints, falling back to black on
 * unparsable text.
 */
package com.sc.lk.room.entity;

import android.graphics.Color;

/** A board colour on the wire: "#AARRGGBB". */
public class ShapeColor {
    public static int argb2Color(String argb) {
        try {
            return Color.parseColor(argb);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    public static String color2argb(int color) {
        // 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }
}
