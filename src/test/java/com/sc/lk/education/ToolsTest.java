/*
 * Robolectric tests, run in landscape, of the room's little tools: the timer, random pick, pen
 * board, text board and rush answer, and the order in which open tools are kept. Each test enters
 * a room through RoomTestBase's enter and join helpers, drives the tool views by clicks, and then
 * checks two things: the NativeEvents the other joined participants got, and the records the test
 * server keeps in server.rooms.workbench, keyed by room and then by "type/level". Several tests
 * destroy the current controller and enter again, to check that a late comer rebuilds each tool
 * from those records. Server writes are asynchronous, so stored and waitFor poll for them, while
 * ShadowLooper idling runs main-thread posts before events are asserted.
 */
package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.RoomActivity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.event.NativeEvent;
import com.sc.lk.room.task.TimingTask;
import com.sc.lk.room.view.board.BlackBoardView;
import com.sc.lk.room.view.littleboard.LittleToolsContainer;
import com.sc.lk.room.view.littleboard.entity.BoardState;
import com.sc.lk.room.view.littleboard.entity.TimerState;
import com.sc.lk.room.view.littleboard.entity.ToolRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Job 18: the little tools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ToolsTest extends RoomTestBase {

    /**
     * Timer and random pick are both opened by the teacher, then read back by a third user who
     * enters after the controller is destroyed.
     */
    @Test
    public void timerAndRandomPickReachStudentsAndLateComers() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c800", "1");
        Other student = join("c800", 2, "李同学");
        LittleToolsContainer tools = teacher.getLittleToolsContainer();

        // The timer: one minute, started.
        tools.findViewById(R.id.testTimerBtn).performClick();
        assertEquals(View.VISIBLE, tools.timerView.getVisibility());
        // Opening the timer writes record 10 with status 0 to the server even before it is
        // started.
        stored("c800", "10/null", "\"status\":0");
        // One click raises the low minute digit; its shown value is then read into before instead
        // of being assumed, so the test holds whatever the starting digit was.
        tools.timerView.findViewById(R.id.charLowMinute).findViewById(R.id.upBtn).performClick();
        String before = ((TextView) tools.timerView.findViewById(R.id.charLowMinute).findViewById(R.id.charView)).getText().toString();
        tools.timerView.findViewById(R.id.startView).performClick();
        ShadowLooper.idleMainLooper();
        // The clock event carries the time in seconds, so a minute digit of "1" must give
        // "time":60.
        assertTrue(student.got.toString(), student.got(NativeEvent.CLOCK, "\"time\":" + Integer.parseInt(before) * 60));

        // The random pick names the one student.
        tools.findViewById(R.id.testRandomSelectBtn).performClick();
        assertEquals(View.VISIBLE, tools.randomSelectView.getVisibility());
        tools.randomSelectView.findViewById(R.id.startView).performClick();
        // Idling five seconds of main-looper time lets the spin's delayed posts run to the end;
        // the only joined student has id 2, so he must be the winner.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(student.got.toString(), student.got(NativeEvent.RANDOM, "\"winner\":2"));
        // Dragged once the spin is over, it keeps the result for those who come later.
        stored("c800", "12/null", "\"status\":2");
        // The info is captured after the spin has finished, so the wait below can see the drag
        // rewrite record 12.
        String spun = server.rooms.workbench.get("c800").get("12/null").getString("info");
        tools.randomSelectView.onTranslateEnd(0, 0);
        waitFor(() -> !spun.equals(server.rooms.workbench.get("c800").get("12/null").getString("info")));
        // Record 13 keeps the order of open tools; here it must already list the timer's type 10.
        waitFor(() -> server.rooms.workbench.get("c800").get("10/null") != null
                && server.rooms.workbench.get("c800").get("12/null") != null
                && server.rooms.workbench.get("c800").get("13/null").getString("info").contains("10"));

        // A student who comes in later finds both from the server.
        controller.destroy();
        RoomActivity late = enter("3", "张同学", "c800", "1");
        LittleToolsContainer lateTools = late.getLittleToolsContainer();
        waitFor(() -> lateTools.timerView.getVisibility() == View.VISIBLE);
        String minute = ((TextView) lateTools.timerView.findViewById(R.id.charLowMinute).findViewById(R.id.charView)).getText().toString();
        // The clock may have ticked across a minute boundary while the late comer was entering, so
        // with before "1" both "0" and "1" pass.
        assertTrue(minute, Integer.parseInt(minute) == Integer.parseInt(before) - 1 || minute.equals(before));
        assertEquals(View.VISIBLE, lateTools.randomSelectView.getVisibility());
        // The late comer, entered with id 3, must not see the container of test buttons the
        // teacher used.
        assertEquals(View.GONE, lateTools.findViewById(R.id.testBtnContainer).getVisibility());
    }

    /**
     * The pen board goes from the teacher to the student, the student's strokes go back to the
     * teacher, and a stored board state comes back to a student who enters again.
     */
    @Test
    public void penBoardHandedOutDrawnOnAndSeenByTheTeacher() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c810", "1");
        Other student = join("c810", 2, "李同学");
        LittleToolsContainer tools = teacher.getLittleToolsContainer();
        tools.findViewById(R.id.testPenBoardBtn).performClick();
        // Opening the pen board writes record 8 with status 0.
        stored("c810", "8/null", "\"status\":0");
        assertEquals(View.VISIBLE, tools.penBoardView.findViewById(R.id.distributeBtn).getVisibility());
        tools.penBoardView.findViewById(R.id.distributeBtn).performClick();
        ShadowLooper.idleMainLooper();
        // uuids lists the ids the board is handed to; here that is only student 2.
        assertTrue(student.got.toString(), student.got(NativeEvent.LITTLE_BOARD, "\"uuids\":\"2\""));

        // The student on stage: the teacher's pen board shows his board, and what he draws there.
        row(teacher, 0).findViewById(R.id.cameraStateView).performClick();
        waitFor(() -> tools.penBoardView.getListMap().containsKey("-2"));
        PenDataEntity stroke = new PenDataEntity();
        stroke.viewLevel = "2-a";
        stroke.notationLevel = "-2";
        stroke.lineWidth = "4";
        stroke.shapeColor = "#FF000000";
        stroke.points.addAll(Arrays.asList(0.1f, 0.2f, 0.3f, 0.4f));
        // The stroke is sent from the joined student's jni with the notation level "-2", so it
        // lands on the board entry for student 2.
        student.jni.sendPenPath("-2", stroke);
        ShadowLooper.idleMainLooper();
        BlackBoardView shown = tools.penBoardView.findViewById(R.id.blackBoardView);
        // One stroke must give exactly one child view on the board the teacher sees.
        assertEquals(1, shown.getChildCount());
        assertTrue(shown.getEntitiesString(false).contains("2-a"));

        // The student, coming in again, gets his board from the server and draws on it; the teacher gets the stroke.
        BlackBoardView teachersView = new BlackBoardView(teacher);
        teachersView.setNotationLevel("-2");
        teachersView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        teachersView.layout(0, 0, 400, 240);
        // The wait comes before destroy, so status 3 for record 8 is on the server when the
        // student enters again.
        stored("c810", "8/null", "\"status\":3");
        controller.destroy();
        join("c810", 1, "王老师", teachersView);
        LittleToolsContainer own = enter("2", "李同学", "c810", "1").getLittleToolsContainer();
        waitFor(() -> own.penBoardView.getListMap().containsKey("-2"));
        BlackBoardView board = own.penBoardView.findViewById(R.id.blackBoardView);
        // The touch points below are fractions of the board's laid-out size.
        float w = board.getWidth(), h = board.getHeight();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so sent in the order DOWN,
            // MOVE, UP the points fall at 0.2, 0.6 and 0.4 of the width and height.
            MotionEvent event = MotionEvent.obtain(0, 0, action, (action + 1) * 0.2f * w, (action + 1) * 0.2f * h, 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, teachersView.getChildCount());
        // Equal entity strings show that the teacher's view holds the same stroke as the student's
        // board.
        assertEquals(board.getEntitiesString(false), teachersView.getEntitiesString(false));
    }

    @Test
    public void textBoardReachesStudentsAndLateComers() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c820", "1");
        Other student = join("c820", 2, "李同学");
        LittleToolsContainer tools = teacher.getLittleToolsContainer();
        tools.findViewById(R.id.testTextBoardBtn).performClick();
        // Opening the text board writes record 5 with status 0.
        stored("c820", "5/null", "\"status\":0");
        assertEquals(View.VISIBLE, tools.textBoardView.findViewById(R.id.distributeBtn).getVisibility());
        ((TextView) tools.textBoardView.findViewById(R.id.textCooperationBaseView)).setText("第一题");
        tools.textBoardView.findViewById(R.id.distributeBtn).performClick();
        ShadowLooper.idleMainLooper();
        // boardInfo carries the text typed into the board before it was handed out.
        assertTrue(student.got.toString(), student.got(NativeEvent.LITTLE_BOARD, "\"boardInfo\":\"第一题\""));
        // Its content is kept as the text board's (6), not as the pen board's (7).
        waitFor(() -> server.rooms.workbench.get("c820").get("6/-1") != null || server.rooms.workbench.get("c820").get("7/-1") != null);
        assertEquals(null, server.rooms.workbench.get("c820").get("7/-1"));
        assertEquals("第一题", server.rooms.workbench.get("c820").get("6/-1").getString("info"));
        // The student on stage: the teacher's text board shows his.
        row(teacher, 0).findViewById(R.id.cameraStateView).performClick();
        // The student's name is checked at once, while the board entry "-2" is only awaited
        // afterwards.
        assertEquals("李同学", text(tools.textBoardView, R.id.textStudentName));
        waitFor(() -> tools.textBoardView.getEditableMap().containsKey("-2"));

        controller.destroy();
        LittleToolsContainer late = enter("3", "张同学", "c820", "1").getLittleToolsContainer();
        TextView text = late.textBoardView.findViewById(R.id.textCooperationBaseView);
        // The late comer's text board must fill from the server with the text handed out earlier.
        waitFor(() -> "第一题".equals(text.getText().toString()));
        assertEquals(View.VISIBLE, late.textBoardView.getVisibility());
    }

    /**
     * Two students press to answer, and the first press is the one named.
     */
    @Test
    public void rushAnswerNamesTheFirstStudent() {
        RoomActivity teacher = enter("1", "王老师", "c830", "1");
        Other first = join("c830", 2, "李同学");
        Other second = join("c830", 3, "张同学");
        LittleToolsContainer tools = teacher.getLittleToolsContainer();
        tools.findViewById(R.id.testRushAnswerBtn).performClick();
        tools.rushAnswerView.findViewById(R.id.rushBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Once the teacher starts, each joined student gets a RUSH event with "content":1.
        assertTrue(second.got.toString(), second.got(NativeEvent.RUSH, "\"content\":1"));

        // Student 2 presses before student 3, so he must win.
        first.jni.sendRushAnswerRush();
        second.jni.sendRushAnswerRush();
        ShadowLooper.idleMainLooper();
        assertEquals("李同学", text(tools.rushAnswerView, R.id.rushTime));
        // After a winner is named, the button's label becomes "重新设置".
        assertEquals("重新设置", text(tools.rushAnswerView, R.id.rushBtn));
        // The other students learn the winner through RUSH_WIN with user id 2.
        assertTrue(second.got.toString(), second.got(NativeEvent.RUSH_WIN, "\"userId\":2"));
    }

    @Test
    public void toolOrderIsKeptTopmostFirstAndRestored() throws Exception {
        RoomActivity teacher = enter("1", "王老师", "c840", "1");
        LittleToolsContainer tools = teacher.getLittleToolsContainer();
        tools.findViewById(R.id.testTimerBtn).performClick();
        // Each opening rewrites record 13: with the timer (10) alone the order is [10], then
        // [8,10] and [8,10,12] as the pen board and random pick follow.
        stored("c840", "13/null", "{\"order\":[10]}");
        tools.findViewById(R.id.testPenBoardBtn).performClick();
        stored("c840", "13/null", "{\"order\":[8,10]}");
        tools.findViewById(R.id.testRandomSelectBtn).performClick();
        stored("c840", "13/null", "{\"order\":[8,10,12]}");
        // A closed tool leaves the order; its last state stays on the server.
        tools.randomSelectView.findViewById(R.id.closeView).performClick();
        stored("c840", "13/null", "{\"order\":[8,10]}");
        // Closing removes type 12 only from the order; the random pick's own record 12 stays on
        // the server.
        assertTrue(server.rooms.workbench.get("c840").get("12/null") != null);

        // Coming in again: the tools of the order, the pen board above the timer; the closed one stays hidden.
        controller.destroy();
        LittleToolsContainer again = enter("1", "王老师", "c840", "1").getLittleToolsContainer();
        waitFor(() -> again.penBoardView.getVisibility() == View.VISIBLE && again.timerView.getVisibility() == View.VISIBLE);
        // A higher child index is drawn later, so here the pen board sits above the timer.
        assertTrue(again.indexOfChild(again.penBoardView) > again.indexOfChild(again.timerView));
        // The closed tool is INVISIBLE rather than GONE after entering again.
        assertEquals(View.INVISIBLE, again.randomSelectView.getVisibility());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void timerRemainingTimeCountsFromItsStart() {
        LittleToolsContainer tools = enter("3", "张同学", "c850", "1").getLittleToolsContainer();
        TextView low = tools.timerView.findViewById(R.id.charLowSecond).findViewById(R.id.charView);
        // Under xhdpi the digit's text size must match the clock_text_size dimension to within
        // half a pixel.
        assertEquals(tools.getResources().getDimensionPixelSize(R.dimen.clock_text_size), low.getTextSize(), 0.5f);
        TimerState state = new TimerState();
        state.status = 1;
        state.time = 90;
        state.toolRect = new ToolRect();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Run out while away: the clock shows 00:00, stopped.
        state.intime = format.format(new Date((TimingTask.currentTime - 200) * 1000));
        tools.timerView.onHistoryState(state);
        for (int id : new int[]{R.id.charHighMinute, R.id.charLowMinute, R.id.charHighSecond, R.id.charLowSecond}) {
            assertEquals("0", digit(tools, id));
        }
        assertEquals(View.VISIBLE, tools.timerView.getVisibility());

        // Started 25 s ago, the 90 s timer has 65 s left, which is 01:05.
        state.intime = format.format(new Date((TimingTask.currentTime - 25) * 1000));
        tools.timerView.onHistoryState(state);
        // 90 s started 25 s ago: 01:05 left (01:04 if the clock ticked meanwhile).
        assertEquals("0", digit(tools, R.id.charHighMinute));
        assertEquals("1", digit(tools, R.id.charLowMinute));
        assertEquals("0", digit(tools, R.id.charHighSecond));
        String second = digit(tools, R.id.charLowSecond);
        // The low second digit is 5, or 4 if the clock ticked between the state and this read.
        assertTrue(second.matches("[45]"));

        // One second on, one second less.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Starting from 4 or 5, the digit never has to wrap, so minus one is a plain 3 or 4.
        assertEquals(String.valueOf(Integer.parseInt(second) - 1), digit(tools, R.id.charLowSecond));
    }

    @Test
    public void littleBoardsAnswerOnlyWhereTheIdIsListed() {
        LittleToolsContainer tools = enter("2", "李同学", "c860", "1").getLittleToolsContainer();
        // "12,3" contains the character 2 but not the id 2 as an item, so only "12,2" lists
        // student 2; a null list must count as not listed.
        for (String uuids : new String[]{"12,3", null, "12,2"}) {
            BoardState state = new BoardState();
            state.status = 3;
            state.uuid = 1;
            state.uuids = uuids;
            state.toolRect = new ToolRect();
            tools.penBoardView.onHistoryState(tools, state);
            tools.textBoardView.onHistoryState(tools, state);
            boolean listed = "12,2".equals(uuids);
            // The uuids value is used as the assertion message, so a failure names its case.
            assertEquals(uuids, listed, tools.penBoardView.ableOperate());
            // The text board has full data only when the student is listed.
            assertEquals(uuids, listed, tools.textBoardView.getTextLittleBoardStringFullData() != null);
        }
    }

    /** Waits until the server keeps, for the room, a record (type/level) whose info contains part. */
    private static void stored(String room, String key, String part) throws InterruptedException {
        // getOrDefault with an empty map makes a room the server has not seen yet count as not
        // stored instead of throwing.
        waitFor(() -> {
            JSONObject record = server.rooms.workbench.getOrDefault(room, Collections.emptyMap()).get(key);
            // part is matched as a substring of the info string, so it can be a key-value fragment
            // or a whole JSON text.
            return record != null && record.getString("info").contains(part);
        });
    }

    /**
     * Each timer digit is a group whose charView holds one character, so id picks the group: high
     * or low, minute or second.
     */
    private static String digit(LittleToolsContainer tools, int id) {
        return ((TextView) tools.timerView.findViewById(id).findViewById(R.id.charView)).getText().toString();
    }

    @Test
    public void toolRectRoundTrip() {
        ToolRect rect = new ToolRect();
        rect.x = 0.125f;
        rect.y = 1 / 3f;
        rect.w = 0.2f;
        rect.h = 0.7f;
        ToolRect back = ToolRect.convert(ToolRect.convert2String(rect));
        assertEquals(rect.x, back.x, 0f);
        assertEquals(rect.y, back.y, 0f);
        assertEquals(rect.w, back.w, 0f);
        assertEquals(rect.h, back.h, 0f);
        // A null or unparsable string must still give a rect with zero fields, since .x and .w are
        // read from it without a null check.
        assertEquals(0f, ToolRect.convert(null).x, 0f);
        assertEquals(0f, ToolRect.convert("no rect").w, 0f);
    }
}
