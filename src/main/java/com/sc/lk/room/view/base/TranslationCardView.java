/*
 * A CardView that hands its touches to a Translation helper and forwards tool and board data to
 * the listener set through setOnOperateListener. Touches reach the card's own handling only when
 * the helper does not take them. That holds while isTranslateAble returns false, as it does here
 * unless a subclass overrides it.
 */
package com.sc.lk.room.view.base;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sc.lk.room.view.littleboard.ToolsDataListener;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/** A card that can be dragged while isTranslateAble, placed in fractions of its parent; it forwards its data. */
public class TranslationCardView extends CardView implements Translation.Host {
    private final Translation translation = new Translation(this, this);

    public TranslationCardView(Context context) {
        super(context);
    }

    public TranslationCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the drag consumes the event, the card's own touch handling is skipped for it.
        return translation.onTouch(event) || super.onTouchEvent(event);
    }

    public boolean isTranslateAble() {
        return false;
    }

    public void onTranslateEnd(float translationX, float translationY) {
    }

    public void setPercentTranslateX(float x) {
        // x is a fraction of the parent's width: 0.5 shifts the card by half that width, retried
        // once after layout if the parent has no width yet.
        translation.setPercentTranslate(true, x);
    }

    public void setPercentTranslateY(float y) {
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

    public void sendBoardContentData(String type, String content, String id) {
        translation.sendBoardContentData(type, content, id);
    }
}
