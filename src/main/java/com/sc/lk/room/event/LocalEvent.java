package com.sc.lk.room.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's own event bus: one listener per owner (an Activity, a Fragment, a view), released with its owner;
 * sendMessage hands an event to every listener on the main thread, the type choosing the callback.
 */
public class LocalEvent {
    public static final int TYPE_NOTICE_DELETED = 1;
    public static final int TYPE_SAVE_BOARD = 9;
    public static final int TYPE_PEN_MODE = 11;
    public static final int TYPE_TEXT_MODE = 12;
    public static final int TYPE_VIEW_CLOSED = 16;
    public static final int TYPE_APPLY_VOICE_COUNT = 17;

    private static final Map<Object, LocalEvent> listeners = new WeakHashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void setListener(Object owner, LocalEvent listener) {
        synchronized (listeners) {
            listeners.put(owner, listener);
        }
    }

    public static void removeListener(Object owner) {
        synchronized (listeners) {
            listeners.remove(owner);
        }
    }

    public static void sendMessage(final EventInfo<?> info) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> sendMessage(info));
            return;
        }
        ArrayList<LocalEvent> all;
        synchronized (listeners) {
            all = new ArrayList<>(listeners.values());
        }
        for (LocalEvent listener : all) {
            listener.onEvent(info);
        }
    }

    private void onEvent(EventInfo<?> info) {
        switch (info.type) {
            case TYPE_NOTICE_DELETED:
                onNoticeDeleted();
                break;
            case TYPE_SAVE_BOARD:
                onSaveBoard();
                break;
            case TYPE_VIEW_CLOSED:
                onViewClosed((Integer) info.data);
                break;
            case TYPE_APPLY_VOICE_COUNT:
                onUserApplyVoiceCountUpdate((Integer) info.data);
                break;
        }
    }

    public void onNoticeDeleted() {
    }

    /** The operate panel's save: keep a picture of the board. */
    public void onSaveBoard() {
    }

    /** A room panel (the user list) closed itself; viewId is its view's id. */
    public void onViewClosed(int viewId) {
    }

    /** The number of students asking to speak. */
    public void onUserApplyVoiceCountUpdate(int userCount) {
    }
}
