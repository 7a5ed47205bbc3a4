package com.sc.lk.room.event;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.jni.RoomLink;

/**
 * Takes each message of the room (a type code, the sender, a JSON payload) on the main thread: the users' states
 * go to UserManager (and so to its listeners), the rest to the hooks the room screen overrides.
 */
public class NativeEvent implements RoomLink.Receiver {
    public static final int USER_JOIN = RoomLink.USER_JOIN;
    public static final int USER_LEAVE = RoomLink.USER_LEAVE;
    public static final int HAND_UP = 10;
    public static final int SPEAK = 11;
    public static final int MIC = 12;
    public static final int CAMERA = 13;
    public static final int GRANT = 14;
    public static final int AWARD = 15;
    public static final int SHUT_UP = 16;
    public static final int KICK = 17;
    public static final int ALL_DOWN = 18;
    public static final int ALL_RESET = 19;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A board view's position, in fractions of its board. */
    public static class ViewPosition {
        public String level;
        public double x;
        public double y;
    }

    /** From the SDK, any thread: dispatched later on the main thread. */
    @Override
    public void onMessage(final int type, final int fromUserId, String json) {
        final JSONObject data = JSON.parseObject(json);
        handler.post(() -> dispatch(type, fromUserId, data));
    }

    public void dispatch(int type, int from, JSONObject data) {
        UserManager users = UserManager.getInstance();
        int userId = data.getIntValue("userId");
        boolean self = DataManager.getInstance().isSelf(userId);
        switch (type) {
            case USER_JOIN:
                onUserJoin(users.addUser(userId, data.getString("userName")));
                break;
            case USER_LEAVE:
                if (users.removeUser(userId) != null) {
                    onUserLeave(userId);
                    onApplyCountChange(users.getHandUpCount());
                }
                break;
            case HAND_UP:
                users.handUp(from, data.getBooleanValue("up"));
                onApplyCountChange(users.getHandUpCount());
                break;
            case SPEAK:
                boolean speak = data.getBooleanValue("speak");
                users.handUp(userId, false);
                users.micChange(userId, speak ? 1 : 2);
                onApplyCountChange(users.getHandUpCount());
                if (self) {
                    onSpeak(speak);
                }
                break;
            case MIC:
                users.micChange(userId, data.getIntValue("state"));
                break;
            case CAMERA:
                users.cameraChange(userId, data.getIntValue("state"));
                break;
            case GRANT:
                users.grant(userId, data.getIntValue("isGrant"));
                if (self) {
                    onGranted(data.getIntValue("isGrant") == 1);
                }
                break;
            case AWARD:
                users.awardTrophies(userId);
                break;
            case SHUT_UP:
                users.shutUp(userId, data.getIntValue("shutUp"));
                if (self) {
                    onShutUp(data.getIntValue("shutUp") == 1);
                }
                break;
            case KICK:
                if (self) {
                    onKicked();
                } else if (users.removeUser(userId) != null) {
                    onUserLeave(userId);
                    onApplyCountChange(users.getHandUpCount());
                }
                break;
            case ALL_DOWN:
                for (UserInfo info : users.getAllUsers()) {
                    if (info.cameraState == 1) {
                        info.cameraState = 2;
                    }
                }
                onAllDown();
                break;
            case ALL_RESET:
                break;
        }
    }

    protected void onUserJoin(UserInfo info) {
    }

    protected void onUserLeave(int userId) {
    }

    /** The number of users with the hand up. */
    protected void onApplyCountChange(int count) {
    }

    /** The teacher let the local user speak, or stopped him. */
    protected void onSpeak(boolean speak) {
    }

    protected void onGranted(boolean granted) {
    }

    protected void onShutUp(boolean shutUp) {
    }

    protected void onKicked() {
    }

    protected void onAllDown() {
    }
}
