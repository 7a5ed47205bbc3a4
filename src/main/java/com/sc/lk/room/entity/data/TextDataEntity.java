package com.sc.lk.room.entity.data;

/** A text on a board: its size (lineWidth, px), colour ("#AARRGGBB"), content, and its board. */
public class TextDataEntity extends PositionDataEntity {
    public String lineWidth;
    public String shapeColor;
    public String wordContent;
    public boolean isWriteBegin;
    public String notationLevel;

    public TextDataEntity() {
        viewType = TYPE_TEXT;
    }
}
