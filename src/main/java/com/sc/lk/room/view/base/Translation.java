/*
 * Moves a host view by dragging, places it at fractions of its parent's size, and passes tool and
 * board data to a listener the host sets. A host forwards its touch events to onTouch, which does
 * nothing while the host's isTranslateAble is false. The host learns the final translation through
 * onTranslateEnd once a drag ends.
 */
package com.sc.lk.room.view.base;

import android.view.MotionEvent;
import android.view.View;

import com.sc.lk.room.view.littleboard.ToolsDataListener;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/** The dragging and percent placement shared by the translation views (a LinearLayout and a CardView). */
class Translation {
    /**
     * The dragged view implements this: it decides whether dragging is on and receives the end
     * position in pixels.
     */
    interface Host {
        boolean isTranslateAble();

        void onTranslateEnd(float translationX, float translationY);
    }

    private final View view;
    private final Host host;
    /**
     * The hosts' setOnOperateListener sets this directly. While it is null, the send methods do
     * nothing.
     */
    ToolsDataListener listener;
    private float downX, downY, startX, startY;
    private boolean dragging;

    Translation(View view, Host host) {
        this.view = view;
        this.host = host;
    }

    /** translationX = fraction of the parent's width (again once the parent is laid out). */
    void setPercentTranslate(final boolean x, final float percent) {
        View parent = (View) view.getParent();
        // A missing or not yet laid-out parent gives size 0 and so a translation of 0. With an 800
        // px wide parent, percent 0.25 gives 200.
        int size = parent == null ? 0 : x ? parent.getWidth() : parent.getHeight();
        if (x) {
            view.setTranslationX(percent * size);
        } else {
            view.setTranslationY(percent * size);
        }
        // Retries once after the current pass. If the parent still has no size then, the
        // translation stays 0.
        if (size == 0) {
            view.post(() -> {
                View p = (View) view.getParent();
                if (p != null && (x ? p.getWidth() : p.getHeight()) > 0) {
                    setPercentTranslate(x, percent);
                }
            });
        }
    }

    boolean onTouch(MotionEvent event) {
        if (!host.isTranslateAble()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because getX is relative to the view, which
                // itself moves during the drag.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = view.getTranslationX();
                startY = view.getTranslationY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Measures the offset from the press, not from the last event, so the view
                    // keeps the same distance to the finger throughout.
                    view.setTranslationX(startX + event.getRawX() - downX);
                    view.setTranslationY(startY + event.getRawY() - downY);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    host.onTranslateEnd(view.getTranslationX(), view.getTranslationY());
                }
                // Up and cancel are consumed even when no drag was under way.
                return true;
        }
        return false;
    }

    void sendToolData(int type, ToolState data) {
        if (listener != null) {
            listener.sendToolData(type, data);
        }
    }

    void sendIndexData() {
        if (listener != null) {
            listener.sendIndexData();
        }
    }

    void sendBoardContentData(String type, String content, String id) {
        if (listener != null) {
            listener.sendBoardContentData(type, content, id);
        }
    }
}
