package com.sc.lk.room.view.littleboard.entity;

/** The clock's and the rush answer's state: its time in seconds. */
public class TimerState extends ToolState {
    public long time;
}
