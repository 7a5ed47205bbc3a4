/*
 * The LinearLayout counterpart of the translation card. Touches go to a Translation helper first
 * and reach the layout's own handling only if the helper does not take them. With isTranslateAble
 * false here, dragging is off and onTranslateEnd is an empty hook. Tool and index data go to the
 * listener set through setOnOperateListener.
 */
package com.sc.lk.room.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sc.lk.room.view.littleboard.ToolsDataListener;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/** A LinearLayout that can be dragged while isTranslateAble, placed in fractions of its parent. */
public class TranslationLinearLayout extends LinearLayout implements Translation.Host {
    private final Translation translation = new Translation(this, this);

    public TranslationLinearLayout(Context context) {
        super(context);
    }

    public TranslationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: super sees the event only if a drag did not consume it.
        return translation.onTouch(event) || super.onTouchEvent(event);
    }

    public boolean isTranslateAble() {
        return false;
    }

    public void onTranslateEnd(float translationX, float translationY) {
    }

    public void setPercentTranslateX(float x) {
        translation.setPercentTranslate(true, x);
    }

    public void setPercentTranslateY(float y) {
        // y is a fraction of the parent's height; the helper retries once after layout if the
        // parent has no height yet.
        translation.setPercentTranslate(false, y);
    }

    public void setOnOperateListener(ToolsDataListener listener) {
        translation.listener = listener;
    }

    public void sendToolData(int type, ToolState data) {
        translation.sendToolData(type, data);
    }

    public void sendIndexData() {
        translation.sendIndexData();
    }
}
