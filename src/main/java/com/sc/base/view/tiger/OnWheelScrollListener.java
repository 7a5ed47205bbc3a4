package com.sc.base.view.tiger;

/** A wheel began or ended scrolling. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
