package com.sc.lk.room.event;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-app event bus: one listener per owner (an activity or fragment, dropped when the owner is destroyed);
 * {@link #sendMessage} hands a message to every listener on the main thread, and its type picks the callback.
 */
public class LocalEvent {
    /** A system notice was deleted: the notice banners query again. */
    public static final int TYPE_NOTICE_DELETED = 100;

    private static final Map<Object, LocalEvent> LISTENERS = new LinkedHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setListener(final Object owner, LocalEvent listener) {
        if (LISTENERS.put(owner, listener) == null && owner instanceof LifecycleOwner) {
            ((LifecycleOwner) owner).getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        LISTENERS.remove(owner);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    public static void sendMessage(final EventInfo<?> info) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (LocalEvent listener : new ArrayList<>(LISTENERS.values())) {
                    listener.onMessage(info);
                }
            }
        });
    }

    /** Picks the callback by the message's type. */
    protected void onMessage(EventInfo<?> info) {
        if (info.type == TYPE_NOTICE_DELETED) {
            onNoticeDeleted();
        }
    }

    public void onNoticeDeleted() {
    }
}
