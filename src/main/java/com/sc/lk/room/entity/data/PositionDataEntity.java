package com.sc.lk.room.entity.data;

/** A view on a board: its id (viewLevel), its kind ("1" pen path, "2" text, "301" image), its place in fractions. */
public class PositionDataEntity {
    public static final String TYPE_PEN = "1";
    public static final String TYPE_TEXT = "2";
    public static final String TYPE_FILE = "301";
    public String viewLevel;
    public String viewType;
    public double x;
    public double y;
}
