/*
 * The data behind a WheelView. Subclasses supply the count and the item views, and call
 * notifyDataChangedEvent after changing data so that every registered observer, such as the wheel,
 * rebuilds.
 */
package com.sc.base.view.tiger.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The items of a wheel; the wheel observes it to rebuild when the data change. */
public abstract class AbstractWheelAdapter {
    private final List<DataSetObserver> observers = new ArrayList<>();

    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Used for the slots outside the range of a non-cyclic wheel. Returning null leaves that slot
     * out.
     */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Iterates a copy so that an observer may unregister while being notified.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
