package com.sc.lk.room.task;

import java.util.TimerTask;

/** Keeps the room's clock: currentTime in seconds, ticked each second while in the room. */
public class TimingTask extends TimerTask {
    public static long currentTime = System.currentTimeMillis() / 1000;

    @Override
    public void run() {
        currentTime = System.currentTimeMillis() / 1000;
    }
}
