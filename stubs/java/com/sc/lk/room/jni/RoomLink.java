package com.sc.lk.room.jni;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native classroom SDK (the live-room server link behind JniManager), no media: the room server
 * is in-process. It holds each room's participants; joining puts the user in and tells everyone (the joiner
 * hears of each participant, itself included); what one participant sends reaches the others, stamped with the
 * sender's id; leaving tells the others. A second participant may join the same room from the same process.
 */
public class RoomLink {
    /** Sent by the room server: a user came in {userId, userName}; a user left {userId}. */
    public static final int USER_JOIN = 1;
    public static final int USER_LEAVE = 2;

    public interface Receiver {
        void onMessage(int type, int fromUserId, String json);
    }

    private static final Map<String, List<RoomLink>> rooms = new HashMap<>();
    private final String roomId;
    private final int userId;
    private final String userName;
    private final Receiver receiver;

    private RoomLink(String roomId, int userId, String userName, Receiver receiver) {
        this.roomId = roomId;
        this.userId = userId;
        this.userName = userName;
        this.receiver = receiver;
    }

    public static RoomLink join(String roomId, int userId, String userName, Receiver receiver) {
        RoomLink link = new RoomLink(roomId, userId, userName, receiver);
        List<RoomLink> others;
        synchronized (rooms) {
            List<RoomLink> room = rooms.get(roomId);
            if (room == null) {
                rooms.put(roomId, room = new ArrayList<>());
            }
            for (RoomLink old : new ArrayList<>(room)) {
                if (old.userId == userId) {
                    room.remove(old);
                }
            }
            others = new ArrayList<>(room);
            room.add(link);
        }
        for (RoomLink other : others) {
            receiver.onMessage(USER_JOIN, 0, other.who().toJSONString());
        }
        receiver.onMessage(USER_JOIN, 0, link.who().toJSONString());
        link.broadcast(USER_JOIN, 0, link.who().toJSONString());
        return link;
    }

    /** The users in a room now. */
    public static List<Integer> participants(String roomId) {
        List<Integer> ids = new ArrayList<>();
        synchronized (rooms) {
            List<RoomLink> room = rooms.get(roomId);
            if (room != null) {
                for (RoomLink link : room) {
                    ids.add(link.userId);
                }
            }
        }
        return ids;
    }

    private JSONObject who() {
        JSONObject who = new JSONObject();
        who.put("userId", userId);
        who.put("userName", userName);
        return who;
    }

    /** To every other participant of the room. */
    public void send(int type, String json) {
        broadcast(type, userId, json);
    }

    private void broadcast(int type, int from, String json) {
        List<RoomLink> others;
        synchronized (rooms) {
            List<RoomLink> room = rooms.get(roomId);
            if (room == null || !room.contains(this)) {
                return;
            }
            others = new ArrayList<>(room);
        }
        others.remove(this);
        for (RoomLink other : others) {
            other.receiver.onMessage(type, from, json);
        }
    }

    public void leave() {
        JSONObject who = new JSONObject();
        who.put("userId", userId);
        broadcast(USER_LEAVE, 0, who.toJSONString());
        synchronized (rooms) {
            List<RoomLink> room = rooms.get(roomId);
            if (room != null) {
                room.remove(this);
            }
        }
    }
}
