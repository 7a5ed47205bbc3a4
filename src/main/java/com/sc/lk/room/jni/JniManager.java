package com.sc.lk.room.jni;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.event.NativeEvent;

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
}
