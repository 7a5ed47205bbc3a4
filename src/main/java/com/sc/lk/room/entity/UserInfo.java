package com.sc.lk.room.entity;

/** A user in the room. The fields are public and set by name (RoomUserListView.update). */
public class UserInfo {
    public int userId;
    public String userName;
    /** 1 on, 2 off, else no mic. */
    public int micState;
    /** 1 open, 2 closed, else no camera. */
    public int cameraState;
    /** 1 granted the board. */
    public int isGrant;
    public int awardTotal;
    public boolean isHandUp;
    /** 1 muted in chat. */
    public int isShutUp;

    @Override
    public String toString() {
        return "UserInfo{" + userId + "," + userName + "}";
    }
}
