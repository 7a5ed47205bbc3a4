package com.sc.lk.room.event;

/** One message of {@link LocalEvent}: its type and data. */
public class EventInfo<T> {
    public final int type;
    public final T data;

    public EventInfo(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
