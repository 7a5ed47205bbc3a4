/*
 * Test helpers for the room. enter() writes one user into the local user database and starts
 * RoomActivity through its own start intent; join() creates extra room participants that record
 * every event they receive and can mirror board messages onto a given board. row, laidOut, rows,
 * image and text read the user list and views, and count and waitForToast check what arrived. Each
 * test runs with the IO scheduler forced onto one thread. Afterwards, every joined participant
 * leaves the room, the last entered activity is destroyed, and the Rx hooks are reset.
 */
package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.jni.JniManager;
import com.sc.lk.room.jni.RoomLink;
import com.sc.lk.room.view.OperatePanelView;
import com.sc.lk.room.view.base.PenModeView;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.board.OperateModeProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Entering a room as a user of the seed, and other participants of the same room. */
public abstract class RoomTestBase extends ServerTestBase {
    /**
     * Every participant made by join, so that leave() can take each one out of its room.
     */
    protected final List<JniManager> others = new ArrayList<>();
    /**
     * The activity from the latest enter(). A test that destroys it itself sets this to null.
     */
    protected ActivityController<RoomActivity> controller;

    /** A second participant of the room: what reaches it is kept as "type:payload". */
    static class Other {
        final JniManager jni = new JniManager();
        final List<String> got = new ArrayList<>();

        /**
         * A match needs the "type:" prefix plus the payload fragment as a substring. The colon
         * keeps type 1 from matching an entry such as "12:{...}".
         */
        boolean got(int type, String payloadPart) {
            for (String s : got) {
                if (s.startsWith(type + ":") && s.contains(payloadPart)) return true;
            }
            return false;
        }
    }

    protected Other join(String room, int uid, String name) {
        return join(room, uid, name, null);
    }

    /** A participant whose board (if any) shows the messages naming its notation level. */
    protected Other join(String room, int uid, String name, BlackBoardView board) {
        Other other = new Other();
        other.jni.joinRoom(room, uid, name, new NativeEvent() {
            @Override
            public void dispatch(int type, int from, JSONObject data) {
                other.got.add(type + ":" + data.toJSONString());
                // Only messages whose notationLevel equals the board's level are applied to the
                // board. Every message is recorded regardless.
                if (board != null && board.getNotationLevel().equals(data.getString("notationLevel"))) {
                    applyBoardMessage(board, type, data);
                }
            }
        });
        others.add(other.jni);
        // Idling lets the join reach the room and the activity before the caller asserts.
        ShadowLooper.idleMainLooper();
        return other;
    }

    protected RoomActivity enter(String uid, String name, String room, String teacher) {
        // The database is cleared first, so the user saved next, with the given uiId and nickName,
        // is the only one.
        UserInfoManager.getInstance().clearDataBase();
        UserInfoManager.getInstance().saveUserInfo(new Gson().fromJson(
                "{\"uiId\":\"" + uid + "\",\"nickName\":\"" + name + "\"}", ResponseUserInfo.class));
        RoomActivity.start(RuntimeEnvironment.getApplication(), room, teacher, 2);
        // RoomActivity.start only fires an intent, so it is taken from the shadow application and
        // the activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The room's requests go out one at a time, in the order made: the history asked on entry is answered before a later change is stored. */
    @Before
    public void oneRequestAtATime() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
    }

    @After
    public void leave() {
        for (JniManager jni : others) jni.leaveRoom();
        if (controller != null) controller.destroy();
        // Resetting undoes the single-thread IO scheduler so it does not carry into other tests.
        RxJavaPlugins.reset();
    }

    protected static View row(RoomActivity room, int position) {
        // The list is laid out first, because a list that is not laid out has no view holder for
        // the position.
        return laidOut(room.getRoomUserListView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static RecyclerView laidOut(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // A fixed exact size of 1000 by 2000 makes the RecyclerView bind holders for the rows that
        // fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    protected static int rows(RoomActivity room) {
        // Adapter item count, not laid-out children, so filtered rows are counted even when none
        // are laid out.
        return ((RecyclerView) room.getRoomUserListView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    protected static int image(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // The resource id the drawable was created from, recorded by Robolectric, so it can be
        // compared with R.drawable and R.mipmap ids.
        return shadowOf(d).getCreatedFromResId();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int count(Other other, int type, String payloadPart) {
        int n = 0;
        for (String s : other.got) {
            if (s.startsWith(type + ":") && s.contains(payloadPart)) n++;
        }
        return n;
    }

    protected static void waitForToast(String text) {
        // Polls up to 10 s of wall time, idling the looper and sleeping 20 ms between checks,
        // until the latest toast has this exact text.
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast())) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) throw new AssertionError("no toast " + text);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
