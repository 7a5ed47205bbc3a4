package com.sc.lk.room.entity;

/** The room's lesson: cpInfo holds the expected number of students. */
public class RoomInfo {
    public CpInfo cpInfo;

    public static class CpInfo {
        public int stuNum;
    }
}
