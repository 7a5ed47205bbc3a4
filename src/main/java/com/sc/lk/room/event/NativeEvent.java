/*
 * Parses each room message's JSON on the SDK's thread, then posts the type, sender and parsed
 * object to the main looper so that dispatch runs on the UI thread in the order messages arrived.
 * dispatch keeps UserManager's shared user list current, reading the target from the payload's
 * userId (hand-up uses the sender instead). It calls a personal hook only when that target is the
 * local user, and re-reports the hand-up count whenever it may have changed. Board and tool
 * messages go on unparsed to their hooks, and an override can pass board messages, with the board
 * it finds by notationLevel, to the static applyBoardMessage. All hooks are empty here.
 */
package com.sc.lk.room.event;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.DataManager;
import com.sc.lk.room.data.UserManager;
import com.sc.lk.room.entity.UserInfo;
import com.sc.lk.room.entity.data.ColorSizeDataEntity;
import com.sc.lk.room.entity.data.DocDataEntity;
import com.sc.lk.room.entity.data.FileDataEntity;
import com.sc.lk.room.entity.data.PenDataEntity;
import com.sc.lk.room.entity.data.TextDataEntity;
import com.sc.lk.room.jni.RoomLink;
import com.sc.lk.room.view.board.BlackBoardView;

/**
 * Takes each message of the room (a type code, the sender, a JSON payload) on the main thread: the users' states
 * go to UserManager (and so to its listeners), the rest to the hooks the room screen overrides.
 */
public class NativeEvent implements RoomLink.Receiver {
    /**
     * Join and leave take RoomLink's codes so they match what the SDK reports itself; the rest are
     * this app's own codes, sent as the message type, so every participant must use the same
     * numbers.
     */
    public static final int USER_JOIN = RoomLink.USER_JOIN;
    public static final int USER_LEAVE = RoomLink.USER_LEAVE;
    /**
     * Codes 10 to 19 change users' states and are applied to UserManager in dispatch.
     */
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
    /**
     * Codes 30 to 36 edit a board and share one route to onBoardMessage; 37 scrolls a document
     * view.
     */
    public static final int PEN_WRITE = 30;
    public static final int PEN_PATH = 31;
    public static final int TEXT = 32;
    public static final int IMAGE = 33;
    public static final int SCALE = 34;
    public static final int MOVE = 35;
    public static final int DELETE = 36;
    public static final int VIEW_SCROLL = 37;
    /** From the room server: a document shared, {viewLevel, url, name, scrollY}. */
    public static final int DOC = 38;
    /**
     * Codes 40 to 46 belong to the little tools and reach onToolMessage with the sender and the
     * whole payload.
     */
    public static final int TOOLS_TRANSLATE = 40;
    public static final int CLOCK = 41;
    public static final int LITTLE_BOARD = 42;
    public static final int RANDOM = 43;
    public static final int RUSH = 44;
    public static final int RUSH_RUSH = 45;
    public static final int RUSH_WIN = 46;

    /**
     * Bound to the main looper, so every hook and every UserManager change made by dispatch
     * happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A board view's position, in fractions of its board. */
    public static class ViewPosition {
        /**
         * Names the view on its board, in the same form as the levels a DELETE message lists.
         */
        public String level;
        public double x;
        public double y;
    }

    /** From the SDK, any thread: dispatched later on the main thread. */
    @Override
    public void onMessage(final int type, final int fromUserId, String json) {
        // Parsing happens before posting, so the posted task holds the finished object; fastjson
        // throws on malformed JSON here, on the SDK's thread, and then nothing is posted.
        final JSONObject data = JSON.parseObject(json);
        handler.post(() -> dispatch(type, fromUserId, data));
    }

    public void dispatch(int type, int from, JSONObject data) {
        UserManager users = UserManager.getInstance();
        // getIntValue gives 0 for a missing key, so for messages without a userId (hand-up,
        // all-down, tools) userId is 0 and self is computed against 0.
        int userId = data.getIntValue("userId");
        boolean self = DataManager.getInstance().isSelf(userId);
        switch (type) {
            case USER_JOIN:
                onUserJoin(users.addUser(userId, data.getString("userName")));
                break;
            case USER_LEAVE:
                // Hooks run only when removeUser returns a user; the count is re-read because the
                // user who left may have had a hand up.
                if (users.removeUser(userId) != null) {
                    onUserLeave(userId);
                    onApplyCountChange(users.getHandUpCount());
                }
                break;
            case HAND_UP:
                // The payload carries only "up", so the hand belongs to the sender.
                users.handUp(from, data.getBooleanValue("up"));
                onApplyCountChange(users.getHandUpCount());
                break;
            case SPEAK:
                // Speaking lowers the hand first, then sets mic state 1 when allowed or 2 when
                // stopped; the count is reported because a hand came down.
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
                    // Only an isGrant of 1 counts as granted: 0, or any other value, gives false.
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
                // A kicked local user only gets onKicked and the list stays as it is; anyone else
                // is removed exactly as on leaving.
                if (self) {
                    onKicked();
                } else if (users.removeUser(userId) != null) {
                    onUserLeave(userId);
                    onApplyCountChange(users.getHandUpCount());
                }
                break;
            case ALL_DOWN:
                // Camera state 1 becomes 2 by writing the fields directly rather than through
                // cameraChange; other states and all mic states are left, and onAllDown is the
                // notice to the screen.
                for (UserInfo info : users.getAllUsers()) {
                    if (info.cameraState == 1) {
                        info.cameraState = 2;
                    }
                }
                onAllDown();
                break;
            case PEN_WRITE:
            case PEN_PATH:
            case TEXT:
            case IMAGE:
            case SCALE:
            case MOVE:
            case DELETE:
                onBoardMessage(data.getString("notationLevel"), type, data);
                break;
            case VIEW_SCROLL:
                // A missing scrollY reads as 0.
                onViewScroll(data.getString("viewLevel"), data.getDoubleValue("scrollY"));
                break;
            case DOC:
                onDocument(data.toJavaObject(DocDataEntity.class));
                break;
            case TOOLS_TRANSLATE:
            case CLOCK:
            case LITTLE_BOARD:
            case RANDOM:
            case RUSH:
            case RUSH_RUSH:
            case RUSH_WIN:
                onToolMessage(type, from, data);
                break;
        }
    }

    /** Applies a board message to the board it names. */
    public static void applyBoardMessage(BlackBoardView board, int type, JSONObject data) {
        // The keys read here are the ones JniManager's board senders write: the drawn item sits
        // under "entity", moves under "positions", deletions under "levels". A type outside these
        // seven does nothing.
        switch (type) {
            case PEN_WRITE:
                board.onPenWrite(data.getIntValue("penType"), data.getObject("entity", ColorSizeDataEntity.class));
                break;
            case PEN_PATH:
                board.onPenPath(data.getObject("entity", PenDataEntity.class));
                break;
            case TEXT:
                board.onText(data.getObject("entity", TextDataEntity.class));
                break;
            case IMAGE:
                board.onShareImage(data.getObject("entity", FileDataEntity.class));
                break;
            case SCALE:
                board.onViewScale(data.getString("viewLevel"), data.getFloatValue("scaleW"), data.getFloatValue("scaleH"),
                        data.getDoubleValue("x"), data.getDoubleValue("y"));
                break;
            case MOVE:
                board.translationAllViews(data.getJSONArray("positions").toJavaList(ViewPosition.class));
                break;
            case DELETE:
                board.removeIndexViews(data.getJSONArray("levels").toJavaList(String.class));
                break;
        }
    }

    /**
     * Runs on the main thread with the board's name; the payload is untouched and can be passed to
     * applyBoardMessage.
     */
    protected void onBoardMessage(String notationLevel, int type, JSONObject data) {
    }

    /**
     * scrollY is the fraction of the document's height that sendViewScroll sends.
     */
    protected void onViewScroll(String viewLevel, double scrollY) {
    }

    protected void onDocument(DocDataEntity doc) {
    }

    /** The little tools' messages. */
    protected void onToolMessage(int type, int from, JSONObject data) {
    }

    /**
     * Gets the UserInfo that addUser returned for the joining user.
     */
    protected void onUserJoin(UserInfo info) {
    }

    /**
     * Called only after the user was really removed from UserManager.
     */
    protected void onUserLeave(int userId) {
    }

    /** The number of users with the hand up. */
    protected void onApplyCountChange(int count) {
    }

    /** The teacher let the local user speak, or stopped him. */
    protected void onSpeak(boolean speak) {
    }

    /**
     * Reached only for the local user, with true only for isGrant 1.
     */
    protected void onGranted(boolean granted) {
    }

    protected void onShutUp(boolean shutUp) {
    }

    protected void onKicked() {
    }

    /**
     * Called after the camera states in the list have already been lowered.
     */
    protected void onAllDown() {
    }
}
