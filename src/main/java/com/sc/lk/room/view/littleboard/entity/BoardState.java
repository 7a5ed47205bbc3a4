package com.sc.lk.room.view.littleboard.entity;

import java.util.Arrays;

/** A little board's state: its content and the students it is handed to ("3,7"). */
public class BoardState extends ToolState {
    public String boardInfo;
    public String uuids;

    /** Whether the board is handed to this user: his id is one of the ids in uuids. */
    public boolean isHandedTo(String userId) {
        return uuids != null && Arrays.asList(uuids.split(",")).contains(userId);
    }
}
