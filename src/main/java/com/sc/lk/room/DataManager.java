/*
 * Holds the current room's id, the local user's id, the teacher's id and the room info in one
 * process-wide instance, filled by setRoom and read by the room's screens. Teacher checks compare
 * ids against teacherId.
 */
package com.sc.lk.room;

import com.sc.lk.room.entity.RoomInfo;

/** The room the user is in: the room (lesson) id, the local user, the teacher, the room's info. */
public class DataManager {
    private static final DataManager instance = new DataManager();
    private String roomId;
    private int userId;
    private int teacherId;
    private RoomInfo roomInfo;

    public static DataManager getInstance() {
        return instance;
    }

    public void setRoom(String roomId, int userId, int teacherId, RoomInfo roomInfo) {
        this.roomId = roomId;
        this.userId = userId;
        this.teacherId = teacherId;
        this.roomInfo = roomInfo;
    }

    /**
     * Before setRoom runs, both ids are 0, so this returns true.
     */
    public boolean isTeacher() {
        return userId == teacherId;
    }

    public boolean isTeacher(int userId) {
        return userId == teacherId;
    }

    public boolean isSelf(int uid) {
        return uid == userId;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public String getStrRoomId() {
        return roomId;
    }

    public int getIntUserId() {
        return userId;
    }

    /**
     * Decimal text of the id; 1024 gives "1024".
     */
    public String getStrUserId() {
        return String.valueOf(userId);
    }

    public int getIntTeacherId() {
        return teacherId;
    }
}
