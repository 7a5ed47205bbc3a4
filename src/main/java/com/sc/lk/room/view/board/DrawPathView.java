/*
 * Draws one freehand stroke whose points are kept as fractions of the parent board's width and
 * height, so the same entity draws at any board size. addPoint appends to the entity's point list
 * and redraws. onDraw and getContentRect both scale each x, y pair by the parent's current size,
 * and reset places the view by the entity's x, y fractions. The entity is held by reference, so
 * points added here change the object that was passed in.
 */
package com.sc.lk.room.view.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.sc.lk.room.entity.ShapeColor;
import com.sc.lk.room.entity.data.PenDataEntity;

/** A pen stroke over the whole board: its points are fractions of the board, moved by the entity's x, y. */
public class DrawPathView extends DrawBaseView {
    final PenDataEntity entity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawPathView(Context context, PenDataEntity entity) {
        super(context);
        this.entity = entity;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    void addPoint(float fx, float fy) {
        entity.points.add(fx);
        entity.points.add(fy);
        invalidate();
    }

    /**
     * Falls back to the view's own width while it has no parent, for example before it is added to
     * the board.
     */
    private int parentWidth() {
        return getParent() == null ? getWidth() : ((View) getParent()).getWidth();
    }

    private int parentHeight() {
        return getParent() == null ? getHeight() : ((View) getParent()).getHeight();
    }

    @Override
    public RectF getContentRect() {
        RectF r = new RectF();
        // Steps by pairs, and the i + 1 check skips a trailing lone value. Example: points 0.1,
        // 0.2, 0.3, 0.4 on a 400 by 200 parent give the box 40,40 to 120,80.
        for (int i = 0; i + 1 < entity.points.size(); i += 2) {
            float x = entity.points.get(i) * parentWidth(), y = entity.points.get(i + 1) * parentHeight();
            if (i == 0) {
                r.set(x, y, x, y);
            } else {
                r.union(x, y);
            }
        }
        // Pads by half the stroke width plus 4 px so the round caps stay inside: lineWidth "4"
        // gives 6, making the box above 34,34 to 126,86. With no points the box stays at the
        // origin and only this padding gives it a size. lineWidth must parse as a float.
        float pad = Float.parseFloat(entity.lineWidth) / 2 + 4;
        r.inset(-pad, -pad);
        return r;
    }

    @Override
    public void reset(int parentWidth, int parentHeight) {
        // Example: x 0.25 on a 400 px parent moves the view 100 px right.
        setTranslationX((float) (entity.x * parentWidth));
        setTranslationY((float) (entity.y * parentHeight));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour and width are read from the entity on every draw, so changes to it show after the
        // next invalidate.
        paint.setColor(ShapeColor.argb2Color(entity.shapeColor));
        paint.setStrokeWidth(Float.parseFloat(entity.lineWidth));
        Path path = new Path();
        for (int i = 0; i + 1 < entity.points.size(); i += 2) {
            float x = entity.points.get(i) * parentWidth(), y = entity.points.get(i + 1) * parentHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
