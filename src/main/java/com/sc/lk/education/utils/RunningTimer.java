package com.sc.lk.education.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/** The SMS code countdown: each second sends 1001 with the seconds left, the end sends END_RUNNING. */
public class RunningTimer extends CountDownTimer {
    /** Seconds before a new code may be asked for. */
    public static final int Time = 60;
    public static final int TICK = 1001;
    public static final int END_RUNNING = 1002;
    private final Handler handler;

    public RunningTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        handler.sendMessage(Message.obtain(handler, TICK, (int) Math.round(millisUntilFinished / 1000.0)));
    }

    @Override
    public void onFinish() {
        handler.sendMessage(Message.obtain(handler, END_RUNNING, "重新获取"));
    }
}
