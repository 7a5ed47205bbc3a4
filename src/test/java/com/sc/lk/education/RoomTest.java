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
import com.sc.lk.room.view.board.OperateModeProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 16: the classroom, its operate panel, user list and cast list. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends ServerTestBase {
    private final List<JniManager> others = new ArrayList<>();
    private ActivityController<RoomActivity> controller;

    /** A second participant of the room: what reaches it is kept as "type:payload". */
    static class Other {
        final JniManager jni = new JniManager();
        final List<String> got = new ArrayList<>();

        boolean got(int type, String payloadPart) {
            for (String s : got) {
                if (s.startsWith(type + ":") && s.contains(payloadPart)) return true;
            }
            return false;
        }
    }

    private Other join(String room, int uid, String name) {
        Other other = new Other();
        other.jni.joinRoom(room, uid, name, new NativeEvent() {
            @Override
            public void dispatch(int type, int from, JSONObject data) {
                other.got.add(type + ":" + data.toJSONString());
            }
        });
        others.add(other.jni);
        ShadowLooper.idleMainLooper();
        return other;
    }

    private RoomActivity enter(String uid, String name, String room, String teacher) {
        UserInfoManager.getInstance().clearDataBase();
        UserInfoManager.getInstance().saveUserInfo(new Gson().fromJson(
                "{\"uiId\":\"" + uid + "\",\"nickName\":\"" + name + "\"}", ResponseUserInfo.class));
        RoomActivity.start(RuntimeEnvironment.getApplication(), room, teacher, 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @After
    public void leave() {
        for (JniManager jni : others) jni.leaveRoom();
        if (controller != null) controller.destroy();
    }

    private static View row(RoomActivity room, int position) {
        RecyclerView list = room.getRoomUserListView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(RoomActivity room) {
        return ((RecyclerView) room.getRoomUserListView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static int image(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherAndStudentInTheRoom() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c100", "1");
        Other student = join("c100", 2, "李同学");
        assertEquals("教师：王老师", text(teacher.getWindow().getDecorView(), R.id.teacherNameView));
        assertEquals("学生（1/2)", text(teacher.getWindow().getDecorView(), R.id.onlineCountView));
        assertEquals("李同学", text(row(teacher, 0), R.id.userNameView));

        // The student's hand up reaches the teacher's list and badge.
        student.jni.sendHandUp(true);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.handup_2, image(row(teacher, 0), R.id.isApplyView));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.applyVoiceCountView).getVisibility());
        assertEquals("1", text(teacher.getWindow().getDecorView(), R.id.applyVoiceCountView));

        teacher.findViewById(R.id.userListView).performClick();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.userListContainer).getVisibility());
        row(teacher, 0).findViewById(R.id.isApplyContainer).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(student.got(NativeEvent.SPEAK, "\"speak\":true"));
        assertEquals(R.drawable.handup_1, image(row(teacher, 0), R.id.isApplyView));
        assertEquals(R.drawable.room_chat_audio_b, image(row(teacher, 0), R.id.micStateView));
        assertEquals(View.INVISIBLE, teacher.findViewById(R.id.applyVoiceCountView).getVisibility());

        // Grant, trophy, mute: stored for the lesson, then sent to the room.
        row(teacher, 0).findViewById(R.id.isAuthorContainer).performClick();
        waitFor(() -> student.got(NativeEvent.GRANT, "\"isGrant\":1"));
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isGrant"));
        assertEquals(R.drawable.icon_room_user_list_all_authorize, image(row(teacher, 0), R.id.isAuthorView));
        row(teacher, 0).findViewById(R.id.trophyView).performClick();
        waitFor(() -> server.rooms.joinUser("c100", "2").getIntValue("awardTotal") == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(row(teacher, 0), R.id.trophyCountView));
        assertTrue(student.got(NativeEvent.AWARD, "\"userId\":2"));
        row(teacher, 0).findViewById(R.id.isImAllowContainer).performClick();
        waitFor(() -> student.got(NativeEvent.SHUT_UP, "\"shutUp\":1"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isShutup"));
        assertEquals(R.drawable.user_banned_to_post_b, image(row(teacher, 0), R.id.isImAllowView));

        // Kick: stored, sent, and the student leaves the teacher's list.
        row(teacher, 0).findViewById(R.id.removeUserContainer).performClick();
        waitFor(() -> student.got(NativeEvent.KICK, "\"userId\":2"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isBlack"));
        assertEquals(0, rows(teacher));
        assertEquals("学生（0/2)", text(teacher.getWindow().getDecorView(), R.id.onlineCountView));
        teacher.findViewById(R.id.exitRoomView).performClick();
        assertTrue(teacher.isFinishing());
        assertTrue(RoomLink.participants("c100").isEmpty() || !RoomLink.participants("c100").contains(1));
        controller.destroy();
        controller = null;
        student.jni.leaveRoom();

        // The student's side: his panel follows the teacher's grant, answer, mute and kick.
        Other teacherLink = join("c200", 1, "王老师");
        RoomActivity room = enter("2", "李同学", "c200", "1");
        assertTrue(teacherLink.got(RoomLink.USER_JOIN, "李同学"));
        assertEquals(View.GONE, room.findViewById(R.id.penAttr).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.userListViewContainer).getVisibility());
        teacherLink.jni.sendGrant(2, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, room.findViewById(R.id.penAttr).getVisibility());
        assertTrue(((OperateModeProvider) room.findViewById(R.id.operatePanelView)).ableOperate());
        teacherLink.jni.sendShutUp(true, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(room.findViewById(R.id.imView).isEnabled());
        teacherLink.jni.sendKickUser(2);
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
        assertEquals("你已被移出教室", ShadowToast.getTextOfLatestToast());
        assertTrue(teacherLink.got(RoomLink.USER_LEAVE, "\"userId\":2"));
    }
}
