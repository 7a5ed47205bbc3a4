package com.sc.lk.room.view.littleboard.entity;

/** A little board's state: its content and the students it is handed to ("3,7"). */
public class BoardState extends ToolState {
    public String boardInfo;
    public String uuids;
}
