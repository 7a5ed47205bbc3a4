/*
 * Shows a bitmap loaded from the entity's url, sized and placed from the entity's fractions of the
 * board each time reset runs. Until the load completes, only the selection frame can be drawn.
 */
package com.sc.lk.room.view.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sc.lk.room.entity.data.FileDataEntity;

/** An image on a board, placed and sized in fractions of the board. */
public class DrawImageView extends DrawBaseView {
    /**
     * The board reads and changes this when saving, moving or scaling.
     */
    final FileDataEntity entity;
    private Bitmap bitmap;

    public DrawImageView(Context context, FileDataEntity entity) {
        super(context);
        this.entity = entity;
        // Loads asynchronously through the application context; onResourceReady stores the bitmap
        // and redraws.
        Glide.with(context.getApplicationContext()).load(entity.url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                bitmap = resource;
                invalidate();
            }
        });
    }

    @Override
    public void reset(int parentWidth, int parentHeight) {
        setTranslationX((float) (entity.x * parentWidth));
        setTranslationY((float) (entity.y * parentHeight));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Width and height are fractions of the board: 0.3 on an 800 px board gives 240 px. The
        // layout params must exist, so reset runs after the view is added.
        params.width = (int) (entity.width * parentWidth);
        params.height = (int) (entity.height * parentHeight);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is stretched to fill the whole view.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // Drawn after the bitmap so the selection frame lies on top.
        super.onDraw(canvas);
    }
}
