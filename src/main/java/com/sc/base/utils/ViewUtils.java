package com.sc.base.utils;

/** Sizes for views and bitmaps. */
public class ViewUtils {
    /** {w, h}: a source of srcW x srcH fitted into maxW x maxH, keeping its aspect; null for an empty source. */
    public static int[] bitmapSize(int maxW, int maxH, int srcW, int srcH) {
        if (srcW <= 0 || srcH <= 0) {
            return null;
        }
        float scale = Math.min((float) maxW / srcW, (float) maxH / srcH);
        return new int[]{Math.max(1, Math.round(srcW * scale)), Math.max(1, Math.round(srcH * scale))};
    }
}
