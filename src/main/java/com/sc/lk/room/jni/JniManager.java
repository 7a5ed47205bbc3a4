package com.sc.lk.room.jni;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.entity.data.ColorSizeDataEntity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.event.NativeEvent;

import java.util.List;

/**
 * The bridge to the classroom SDK: joins and leaves the room, and packs each room message (a type code of
 * NativeEvent and a JSON payload) for the SDK, which hands it to the other participants. Messages about users'
 * states are also dispatched here, as the sender's own list shows them too.
 */
public class JniManager {
    private static final JniManager instance = new JniManager();
    private RoomLink link;
    private NativeEvent event;
    private int userId;

    public static JniManager getInstance() {
        return instance;
    }

    /** The app uses getInstance(); a second participant of the same process has its own. */
    public JniManager() {
    }

    public void joinRoom(String roomId, int userId, String userName, NativeEvent event) {
        this.userId = userId;
        this.event = event;
        link = RoomLink.join(roomId, userId, userName, event);
    }

    public void leaveRoom() {
        if (link != null) {
            link.leave();
        }
        link = null;
        event = null;
    }

    private void send(int type, boolean echo, Object... keyValues) {
        JSONObject data = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        String json = data.toJSONString();
        if (link != null) {
            link.send(type, json);
        }
        if (echo && event != null) {
            event.onMessage(type, userId, json);
        }
    }

    public void sendHandUp(boolean up) {
        send(NativeEvent.HAND_UP, true, "up", up);
    }

    /** Teacher: let a student with the hand up speak (or stop him). */
    public void sendSpeak(int userId, boolean speak) {
        send(NativeEvent.SPEAK, true, "userId", userId, "speak", speak);
    }

    public void sendMicState(int userId, int state) {
        send(NativeEvent.MIC, true, "userId", userId, "state", state);
    }

    public void sendCameraState(int userId, int state) {
        send(NativeEvent.CAMERA, true, "userId", userId, "state", state);
    }

    public void sendAllDown() {
        send(NativeEvent.ALL_DOWN, true);
    }

    public void sendAllReset() {
        send(NativeEvent.ALL_RESET, true);
    }

    public void sendAwardTrophies(int userId, String userName) {
        send(NativeEvent.AWARD, true, "userId", userId, "userName", userName);
    }

    public void sendShutUp(boolean shutUp, int userId) {
        send(NativeEvent.SHUT_UP, true, "userId", userId, "shutUp", shutUp ? 1 : 0);
    }

    public void sendKickUser(int userId) {
        send(NativeEvent.KICK, true, "userId", userId);
    }

    public void sendGrant(int userId, int isGrant) {
        send(NativeEvent.GRANT, true, "userId", userId, "isGrant", isGrant);
    }

    // The boards: each message names its board (notationLevel).

    public void sendPenWrite(String notationLevel, int penType, ColorSizeDataEntity point) {
        send(NativeEvent.PEN_WRITE, false, "notationLevel", notationLevel, "penType", penType, "entity", point);
    }

    public void sendPenPath(String notationLevel, PenDataEntity entity) {
        send(NativeEvent.PEN_PATH, false, "notationLevel", notationLevel, "entity", entity);
    }

    public void sendText(String notationLevel, TextDataEntity entity) {
        send(NativeEvent.TEXT, false, "notationLevel", notationLevel, "entity", entity);
    }

    public void sendMoveViews(String notationLevel, List<NativeEvent.ViewPosition> positions) {
        send(NativeEvent.MOVE, false, "notationLevel", notationLevel, "positions", positions);
    }

    public void sendDeleteViews(String notationLevel, List<String> viewLevels) {
        send(NativeEvent.DELETE, false, "notationLevel", notationLevel, "levels", viewLevels);
    }

    /** A document's scroll, as a fraction of its height. */
    public void sendViewScroll(String viewLevel, double scrollRatio) {
        send(NativeEvent.VIEW_SCROLL, false, "viewLevel", viewLevel, "scrollY", scrollRatio);
    }

    // The little tools.

    /** A tool moved (1 pen, 2 text, 3 timer, 4 rush answer, 5 random pick), in fractions of its parent. */
    public void sendToolsTranslate(int type, float x, float y) {
        send(NativeEvent.TOOLS_TRANSLATE, false, "type", type, "x", x, "y", y);
    }

    /** 1 start (seconds, place), 2 close. */
    public void sendClockState(int op, Integer seconds, Float x, Float y) {
        send(NativeEvent.CLOCK, false, "content", op, "time", seconds, "x", x, "y", y);
    }

    /** boardType 1 pen, 2 text; status 2 take back, 3 hand out again, 4 end. */
    public void sendLittleBoardState(int boardType, int status) {
        send(NativeEvent.LITTLE_BOARD, false, "type", boardType, "status", status);
    }

    /** Hands a board out (status 1) to the students in uuids ("3,7"). */
    public void sendStartLittleBoardState(int boardType, String uuids, int ownerUuid, String rect, String boardInfo) {
        send(NativeEvent.LITTLE_BOARD, false, "type", boardType, "status", 1, "uuids", uuids, "uuid", ownerUuid,
                "rect", rect, "boardInfo", boardInfo);
    }

    /** 1 start with the winner, 2 close, 3 show. */
    public void sendRandomSelection(int op, Integer winnerUid) {
        send(NativeEvent.RANDOM, false, "content", op, "winner", winnerUid);
    }

    /** 1 start (place), 2 close. */
    public void sendRushAnswerState(int op, Float x, Float y) {
        send(NativeEvent.RUSH, false, "content", op, "x", x, "y", y);
    }

    /** A student buzzes in; the teacher's side names the first one. */
    public void sendRushAnswerRush() {
        send(NativeEvent.RUSH_RUSH, false);
    }

    public void sendRushAnswerWinner(int userId) {
        send(NativeEvent.RUSH_WIN, true, "userId", userId);
    }
}
