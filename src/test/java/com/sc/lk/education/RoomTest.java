/*
 * Robolectric tests drive RoomActivity against the stub server, with extra JniManager participants
 * standing in for the other people in the room. enter() starts the activity as a saved user, and
 * join() adds a participant whose received native events are recorded as "type:payload" strings. A
 * tap on a user-list row either sends an event straight to a participant or first stores a change
 * on the server (server.rooms.joinUser) and then sends it. After a direct send the main looper is
 * idled once; changes that pass through the server are polled with waitFor until they land.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 16: the classroom, its operate panel, user list and cast list. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends RoomTestBase {
    @Test
    public void teacherAndStudentInTheRoom() throws Exception {
        // The user id "1" equals the teacher argument, so this user gets the teacher's view. The
        // later student entry passes id "2" with teacher "1".
        RoomActivity teacher = enter("1", "王老师", "c100", "1");
        // join idles the main looper before returning, so the teacher's list already shows the
        // student's row when the asserts below run.
        Other student = join("c100", 2, "李同学");
        assertEquals("教师：王老师", text(teacher.getWindow().getDecorView(), R.id.teacherNameView));
        assertEquals("学生（1/2)", text(teacher.getWindow().getDecorView(), R.id.onlineCountView));
        assertEquals("李同学", text(row(teacher, 0), R.id.userNameView));

        // The student's hand up reaches the teacher's list and badge.
        student.jni.sendHandUp(true);
        // The hand-up arrives over the room link, and the activity applies it on the main looper,
        // which must run before the row icon and the badge count of 1 are read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.handup_2, image(row(teacher, 0), R.id.isApplyView));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.applyVoiceCountView).getVisibility());
        assertEquals("1", text(teacher.getWindow().getDecorView(), R.id.applyVoiceCountView));

        // Opens the user list panel. The row taps below act inside it.
        teacher.findViewById(R.id.userListView).performClick();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.userListContainer).getVisibility());
        // Tapping the apply cell answers the hand-up. The student gets SPEAK with speak true, the
        // row swaps its hand and mic icons, and the badge goes INVISIBLE with no request left
        // pending.
        row(teacher, 0).findViewById(R.id.isApplyContainer).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(student.got(NativeEvent.SPEAK, "\"speak\":true"));
        assertEquals(R.drawable.handup_1, image(row(teacher, 0), R.id.isApplyView));
        assertEquals(R.drawable.room_chat_audio_b, image(row(teacher, 0), R.id.micStateView));
        assertEquals(View.INVISIBLE, teacher.findViewById(R.id.applyVoiceCountView).getVisibility());

        // Grant, trophy, mute: stored for the lesson, then sent to the room.
        row(teacher, 0).findViewById(R.id.isAuthorContainer).performClick();
        // Grant is stored on the server before it is sent, so a single idle is not enough. waitFor
        // keeps running the looper until the student's GRANT event appears.
        waitFor(() -> student.got(NativeEvent.GRANT, "\"isGrant\":1"));
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isGrant"));
        assertEquals(R.drawable.icon_room_user_list_all_authorize, image(row(teacher, 0), R.id.isAuthorView));
        row(teacher, 0).findViewById(R.id.trophyView).performClick();
        // The award total is polled on the server record, then the looper is idled so the row's
        // trophy count redraws as "1".
        waitFor(() -> server.rooms.joinUser("c100", "2").getIntValue("awardTotal") == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(row(teacher, 0), R.id.trophyCountView));
        assertTrue(student.got(NativeEvent.AWARD, "\"userId\":2"));
        row(teacher, 0).findViewById(R.id.isImAllowContainer).performClick();
        // Mute follows the same path: the SHUT_UP event arrives, the server records isShutup "1",
        // and the row shows the muted icon.
        waitFor(() -> student.got(NativeEvent.SHUT_UP, "\"shutUp\":1"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isShutup"));
        assertEquals(R.drawable.user_banned_to_post_b, image(row(teacher, 0), R.id.isImAllowView));

        // Kick: stored, sent, and the student leaves the teacher's list.
        row(teacher, 0).findViewById(R.id.removeUserContainer).performClick();
        // Kick marks the student isBlack on the server, removes his row, and drops the online
        // count from 1 to 0.
        waitFor(() -> student.got(NativeEvent.KICK, "\"userId\":2"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", server.rooms.joinUser("c100", "2").getString("isBlack"));
        assertEquals(0, rows(teacher));
        assertEquals("学生（0/2)", text(teacher.getWindow().getDecorView(), R.id.onlineCountView));
        teacher.findViewById(R.id.exitRoomView).performClick();
        assertTrue(teacher.isFinishing());
        // After exit, the teacher's id 1 must not be left among the room's participants, whether
        // the list is empty or holds others.
        assertTrue(RoomLink.participants("c100").isEmpty() || !RoomLink.participants("c100").contains(1));
        controller.destroy();
        // The controller is nulled after destroying it here, so leave() in @After does not destroy
        // the same activity a second time.
        controller = null;
        student.jni.leaveRoom();

        // The student's side: his panel follows the teacher's grant, answer, mute and kick.
        Other teacherLink = join("c200", 1, "王老师");
        RoomActivity room = enter("2", "李同学", "c200", "1");
        assertTrue(teacherLink.got(RoomLink.USER_JOIN, "李同学"));
        // Before any grant, the student's pen attribute view and user-list entry are GONE.
        assertEquals(View.GONE, room.findViewById(R.id.operatePanelView).findViewById(R.id.penAttr).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.userListViewContainer).getVisibility());
        // sendGrant(2, 1) gives uid 2 the grant. After one idle, the pen attribute shows and
        // ableOperate turns true.
        teacherLink.jni.sendGrant(2, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, room.findViewById(R.id.operatePanelView).findViewById(R.id.penAttr).getVisibility());
        assertTrue(((OperateModeProvider) room.findViewById(R.id.operatePanelView)).ableOperate());
        // A mute aimed at uid 2 disables the student's message view.
        teacherLink.jni.sendShutUp(true, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(room.findViewById(R.id.imView).isEnabled());
        // A kick finishes the activity and shows a toast, and the teacher link sees USER_LEAVE for
        // uid 2.
        teacherLink.jni.sendKickUser(2);
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
        assertEquals("你已被移出教室", ShadowToast.getTextOfLatestToast());
        assertTrue(teacherLink.got(RoomLink.USER_LEAVE, "\"userId\":2"));
    }

    @Test
    public void panelModesFollowTheChosenTool() {
        // In the teacher's view, the speak button is GONE, the scroll button is shown, operating
        // is allowed, and PEN is the starting mode.
        RoomActivity teacher = enter("1", "王老师", "c300", "1");
        OperatePanelView panel = teacher.findViewById(R.id.operatePanelView);
        PenModeView penAttr = teacher.findViewById(R.id.operatePanelView).findViewById(R.id.penAttr);
        assertEquals(View.GONE, teacher.findViewById(R.id.speakView).getVisibility());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.scrollModeBtn).getVisibility());
        assertTrue(panel.ableOperate());
        assertEquals(OperateModeProvider.OperateMode.PEN, panel.getOperateMode());

        // Expanding shows the mode group. Choosing text hides it again as INVISIBLE and sets the
        // mode on both the panel and the pen attribute view.
        teacher.findViewById(R.id.expandView).performClick();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.modeRadioGroup).getVisibility());
        teacher.findViewById(R.id.textView).performClick();
        assertEquals(View.INVISIBLE, teacher.findViewById(R.id.modeRadioGroup).getVisibility());
        assertEquals(OperateModeProvider.OperateMode.TEXT, panel.getOperateMode());
        assertEquals(PenModeView.MODE_TEXT, penAttr.getMode());
        penAttr.performClick();
        assertEquals(View.VISIBLE, panel.getColorSizeChooseView().getVisibility());
        // In text mode, the fourth size button (index 3) sets the text size to TEXT_SIZES[3],
        // while the pen size reads PEN_SIZES[1].
        teacher.findViewById(R.id.penSizeFour).performClick();
        assertEquals(com.sc.lk.room.view.ResourceConstants.TEXT_SIZES[3], panel.getColorSizeChooseView().getTextSize());
        assertEquals(com.sc.lk.room.view.ResourceConstants.PEN_SIZES[1], panel.getColorSizeChooseView().getPenSize());

        teacher.findViewById(R.id.selectMoveView).performClick();
        assertEquals(OperateModeProvider.OperateMode.SELECT, panel.getOperateMode());
        assertEquals(PenModeView.MODE_SELECT, penAttr.getMode());
        // Scroll mode hides the pen attribute view as INVISIBLE, where select mode keeps it with
        // MODE_SELECT.
        teacher.findViewById(R.id.scrollModeBtn).performClick();
        assertEquals(OperateModeProvider.OperateMode.SCROLL, panel.getOperateMode());
        assertEquals(View.INVISIBLE, penAttr.getVisibility());

        // Share screen opens the cast list; a tap toggles a device.
        teacher.findViewById(R.id.shareScreenView).performClick();
        View cast = teacher.findViewById(R.id.castScreenView);
        assertEquals(View.VISIBLE, cast.getVisibility());
        // laidOut measures and lays the list out so view holders exist; position 1 is the second
        // device.
        RecyclerView devices = laidOut(cast.findViewById(R.id.room_device_list));
        View second = devices.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("wifi7", text(second, R.id.name));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.isCheck).getVisibility());
        second.performClick();
        // The list is laid out again so the rebound holder at position 1 shows the check mark the
        // tap turned on.
        assertEquals(View.VISIBLE, laidOut(devices).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.isCheck).getVisibility());
    }

    @Test
    public void handUpWithdrawsItselfAfterTwentySecondsUnlessAnswered() {
        // The teacher is a link participant this time and joins first, so it receives the
        // student's hand-up events.
        Other teacher = join("c400", 1, "王老师");
        RoomActivity room = enter("2", "李同学", "c400", "1");
        View speak = room.findViewById(R.id.speakView);
        // One tap sends exactly one HAND_UP with up true and switches the icon to the applying
        // state.
        speak.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(teacher, NativeEvent.HAND_UP, "\"up\":true"));
        assertEquals(R.mipmap.icon_room_apply_voice_ing, image(room.getWindow().getDecorView(), R.id.speakView));
        // This advances the looper clock by 20 s and runs the delayed withdraw: one HAND_UP with
        // up false, and the icon back to normal.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, count(teacher, NativeEvent.HAND_UP, "\"up\":false"));
        assertEquals(R.mipmap.icon_layout_room_operate_speak_normal, image(room.getWindow().getDecorView(), R.id.speakView));

        // Withdrawn by hand: no second withdraw later.
        speak.performClick();
        speak.performClick();
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(2, count(teacher, NativeEvent.HAND_UP, "\"up\":false"));

        // Answered: the pending request is withdrawn once, the timer leaves the granted hand up.
        speak.performClick();
        teacher.jni.sendSpeak(2, true);
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(3, count(teacher, NativeEvent.HAND_UP, "\"up\":false"));
        assertTrue(image(room.getWindow().getDecorView(), R.id.speakView) != R.mipmap.icon_layout_room_operate_speak_normal);
        teacher.jni.sendSpeak(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.icon_layout_room_operate_speak_normal, image(room.getWindow().getDecorView(), R.id.speakView));

        // Answered and ended at once: the next request still waits its own 20 s.
        speak.performClick();
        teacher.jni.sendSpeak(2, true);
        ShadowLooper.idleMainLooper();
        teacher.jni.sendSpeak(2, false);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        speak.performClick();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(R.mipmap.icon_room_apply_voice_ing, image(room.getWindow().getDecorView(), R.id.speakView));
    }

    @Test
    public void userListSearchCountsAndAllMics() {
        // The teacher enters first; three students then join, one of them with uid 99.
        RoomActivity teacher = enter("1", "王老师", "c500", "1");
        View root = teacher.getWindow().getDecorView();
        join("c500", 2, "李同学");
        Other zhang = join("c500", 3, "张同学");
        join("c500", 99, "赵同学");
        // With three students joined, the count reads 3/2, so the second number does not cap the
        // first.
        assertEquals("学生（3/2)", text(root, R.id.onlineCountView));
        zhang.jni.sendHandUp(true);
        ShadowLooper.idleMainLooper();
        // The student who raised a hand is listed first.
        assertEquals("张同学", text(row(teacher, 0), R.id.userNameView));

        EditText search = teacher.findViewById(R.id.editUserName);
        // Typing part of one student's name leaves one row.
        search.setText("张");
        assertEquals(1, rows(teacher));
        // That student's leaving empties the filtered list, drops the count to 2/2, and hides the
        // badge, since his pending request left with him.
        zhang.jni.leaveRoom();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(teacher));
        assertEquals("学生（2/2)", text(root, R.id.onlineCountView));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.applyVoiceCountView).getVisibility());
        // An empty search shows the two remaining students again.
        search.setText("");
        assertEquals(2, rows(teacher));

        // All mics on: every listed student's mic opens.
        teacher.findViewById(R.id.allMkfView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.room_chat_audio_b, image(row(teacher, 0), R.id.micStateView));
        assertEquals(R.drawable.room_chat_audio_b, image(row(teacher, 1), R.id.micStateView));

        // The server refuses a user it does not know: the list says so and nothing is sent.
        int zhao = text(row(teacher, 0), R.id.userNameView).equals("赵同学") ? 0 : 1;
        row(teacher, zhao).findViewById(R.id.isAuthorContainer).performClick();
        // waitForToast polls the looper because the refusal arrives from the server
        // asynchronously. The author icon stays unauthorized.
        waitForToast("用户不存在");
        assertEquals(R.drawable.icon_room_user_list_all_no_authorize, image(row(teacher, zhao), R.id.isAuthorView));

        // Deleted while a search shows him: he stays gone when the search is cleared.
        search.setText("赵");
        // The user is deleted while the filter shows him. One row after clearing proves he was
        // removed from the full list, not only from the filtered view.
        teacher.getRoomUserListView().delete(99);
        search.setText("");
        assertEquals(1, rows(teacher));
    }

}
