/*
 * Loads a URL into an ImageView through Glide and crops it to a circle. loadCirclePic builds the
 * request with one resource as both placeholder and error image, then adds a Circle
 * transformation. Glide calls Circle with a bitmap pool and the decoded source, and caches the
 * result under the key from getId.
 */
package com.sc.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideUtils {
    /** Loads the picture cut to a circle, the placeholder showing until it arrives or if it fails. */
    public static void loadCirclePic(Context context, String url, int placeholderRes, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                .transform(new Circle(context)).into(imageView);
    }

    private static class Circle extends BitmapTransformation {
        Circle(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The circle's diameter is the shorter side, so a 200x120 source gives a 120x120
            // result.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            // Reuses a pooled bitmap of the right size when there is one, and allocates a new one
            // otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            // Takes the centred square. For 200x120 the left offset is (200-120)/2 = 40 and the
            // top offset is 0.
            Bitmap square = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
                    (toTransform.getHeight() - size) / 2, size, size);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images by this id, so it must change whenever the
            // drawing changes.
            return "GlideUtils.Circle";
        }
    }
}
