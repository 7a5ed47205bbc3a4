package com.sc.lk.room.entity.data;

/** An image on a board: its file, place and size in fractions of the board. */
public class FileDataEntity extends PositionDataEntity {
    public String notationLevel;
    public String url;
    public double width;
    public double height;

    public FileDataEntity() {
        viewType = TYPE_FILE;
    }
}
