/*
 * A vertical LinearLayout that shows visibleItems children from an AbstractWheelAdapter, centred
 * on currentItem. setCurrentItem wraps or clamps the index and calls rebuild, which recreates the
 * children and passes each slot's old child to the adapter for reuse. scroll posts the step
 * Runnable, which moves one item per step and reposts until stepsLeft runs out, then tells the
 * listeners. The adapter's change callback also rebuilds, and dispatchDraw paints the foreground
 * over the children.
 */
package com.sc.base.view.tiger;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sc.base.view.tiger.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/** A slot-machine wheel: the visible items around the current one; scroll turns it item by item to a stop. */
public class WheelView extends LinearLayout {
    private AbstractWheelAdapter adapter;
    private int visibleItems = 3;
    private boolean cyclic;
    private int currentItem;
    private Drawable foreground;
    private boolean drawForeground = true;
    private int stepsLeft;
    private int stepTime;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Registered with the adapter in setViewAdapter, so notifyDataChangedEvent redraws the items.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Each step moves one item forward. A non-cyclic wheel stays on its last item while
            // the remaining steps still run.
            setCurrentItem(currentItem + 1);
            if (--stepsLeft > 0) {
                postDelayed(this, stepTime);
            } else {
                // Iterates a copy, so a listener added during the callback does not disturb the
                // loop.
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(WheelView.this);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter stops notifying this wheel, so its later changes no longer rebuild
            // it.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        // Takes effect at the next rebuild, because the current children are left as they are.
        this.cyclic = cyclic;
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void setDrawForeground(boolean draw) {
        drawForeground = draw;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            // With no items, currentItem keeps its value.
            return;
        }
        // With 10 items, -1 becomes 9 when cyclic and 0 otherwise, and 12 becomes 2 or 9.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        rebuild();
    }

    /** Turns the wheel by itemsToScroll within about timeMs, then tells the listeners it stopped. */
    public void scroll(int itemsToScroll, int timeMs) {
        // Cancels a scroll in progress, so that scroll never reports finishing and listeners see
        // only the new start.
        stopScrolling();
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
        // At least one step is taken, so scroll(0, t) still moves the wheel one item.
        stepsLeft = Math.max(1, itemsToScroll);
        // Time is split evenly per step. For example, 7 items in 1000 ms gives 142 ms each, about
        // 994 ms in total.
        stepTime = Math.max(1, timeMs / stepsLeft);
        postDelayed(step, stepTime);
    }

    public void stopScrolling() {
        removeCallbacks(step);
        stepsLeft = 0;
    }

    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // The current children are kept before removal so they can be offered back as convertView.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        removeAllViews();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < visibleItems; i++) {
            // Slots start at currentItem - visibleItems/2. With 5 visible and current 0 the slots
            // are -2..2: when cyclic they wrap to count-2, count-1, 0, 1, 2; otherwise the two out
            // of range get the empty item.
            int index = currentItem - visibleItems / 2 + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            // A null empty item leaves that slot out, so the remaining children close up.
            View item = index >= 0 && index < count ? adapter.getItem(index, i < old.length ? old[i] : null, this)
                    : adapter.getEmptyItem(null, this);
            if (item != null) {
                // A view still attached to another parent must leave it before addView accepts it.
                if (item.getParent() != null) {
                    ((android.view.ViewGroup) item.getParent()).removeView(item);
                }
                addView(item);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawForeground && foreground != null) {
            // The foreground is stretched over the whole wheel and drawn after the children, so it
            // sits on top.
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }
}
