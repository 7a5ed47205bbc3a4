/*
 * Creates one Handler on the main looper the first time it is asked for, then returns that same
 * Handler; the method is synchronized so that two first calls cannot each create one.
 */
package com.sc.lk.education.qqshare;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
