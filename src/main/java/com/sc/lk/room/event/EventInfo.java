package com.sc.lk.room.event;

/** One event: its type code and its data. */
public class EventInfo<T> {
    public final int type;
    public final T data;

    public EventInfo(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
