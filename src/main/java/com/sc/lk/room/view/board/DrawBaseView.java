package com.sc.lk.room.view.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A view on a board, placed by translation in fractions of the board; a selected one shows a dashed frame. */
public class DrawBaseView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawBaseView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0xFF1E7FE0);
        framePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public DrawBaseView(Context context, AttributeSet attrs) {
        this(context);
    }

    /** The drawn part, in the view's own coordinates. */
    public RectF getContentRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** Places the view again after the board's size changed. */
    public void reset(int parentWidth, int parentHeight) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            canvas.drawRect(getContentRect(), framePaint);
        }
    }
}
