/*
 * Draws one text annotation on the board. inputTextBegin builds a TextPaint from the entity's
 * color and uses its lineWidth as the font size, then buildLayout wraps the text in a StaticLayout
 * and resizes the view to fit. inputTextGoOn changes only the text, so inputTextBegin must run
 * first. Position is kept as fractions of the parent size: getTextDataEntity reads it back and
 * reset reapplies it.
 */
package com.sc.lk.room.view.board;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sc.lk.education.App;
import com.sc.lk.room.entity.ShapeColor;
import com.sc.lk.room.entity.data.TextDataEntity;

public class DrawTextView extends DrawBaseView {

    private final static String TAG = "DrawTextView";

    private TextPaint paint ;

    private StaticLayout staticLayout ;

    private TextDataEntity entity;

    public DrawTextView(Context context) {
        super(context);
    }

    public DrawTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before returning the entity, this updates entity.x and entity.y from the current translation
     * as fractions of the parent size. For example, translationX 200 in an 800-wide parent gives x
     * = 0.25. Without a ViewGroup parent the stored values come back unchanged, and before
     * inputTextBegin this returns null.
     */
    public TextDataEntity getTextDataEntity() {
        if (entity != null) {
            ViewParent vp = getParent();
            if (vp instanceof ViewGroup) {
                entity.x = (double) getTranslationX() / ((ViewGroup) vp).getWidth();
                entity.y = (double) getTranslationY() / ((ViewGroup) vp).getHeight();
            }

        }
        return entity;
    }

    public void inputTextBegin(TextDataEntity entity) {
        this.entity = entity;
        // lineWidth holds the font size as a string, so a value that is not a number throws
        // NumberFormatException here.
        float textSize = Float.parseFloat( entity.lineWidth);
        paint = new TextPaint();
        paint.setColor(ShapeColor.argb2Color(entity.shapeColor));
        // pad 上字号放大 1.2 倍
        paint.setTextSize(App.isPad(getContext()) ? textSize * 1.2f : textSize);
        paint.setAntiAlias(true);
        buildLayout(entity);
    }

    public void inputTextGoOn(TextDataEntity entity) {
        // Only the flag and the text are copied into the entity kept by inputTextBegin, so the
        // paint's color and size stay the same.
        this.entity.isWriteBegin = entity.isWriteBegin;
        this.entity.wordContent = entity.wordContent;
        buildLayout(entity);
    }

    /**
     * This is the inverse of getTextDataEntity: x = 0.25 in a 1000-wide parent gives translationX
     * 250, so the text keeps its relative place when the parent's size changes.
     */
    public void reset(int parentWidth, int parentHeight) {
        setTranslationX((float) (entity.x * parentWidth));
        setTranslationY((float) (entity.y * parentHeight));
    }

    /** 根据文字内容重新生成 StaticLayout，并重新确定大小 */
    private void buildLayout(TextDataEntity entity) {
        // Width comes from the widest measured line, rounded up. Empty content splits to one empty
        // string, giving width 0.
        String[] lines = entity.wordContent.split("\n");
        String widestLine = null;
        for (String s : lines) {
            if (widestLine == null || paint.measureText(widestLine) < paint.measureText(s)) {
                widestLine = s;
            }
        }
        int width = (int) Math.ceil(paint.measureText(widestLine == null ? "" : widestLine));

        staticLayout  = new StaticLayout(entity.wordContent,
                paint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                false);
        // The view must already have layout params. The extra 5 pixels make the view slightly
        // larger than the measured text.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = staticLayout.getWidth() + 5;
        params.height = staticLayout.getHeight() + 5;
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, "onDraw");
        // canvas不需要移动位置，因为父类的 canvas 不包含有关自身的位置信息
        if(entity != null && paint != null && staticLayout != null)
            staticLayout.draw(canvas);
        super.onDraw(canvas);
    }
}
