package com.sc.lk.room.entity.data;

import java.util.ArrayList;
import java.util.List;

/** A finished stroke: its points as x,y fractions of the board in turn, its width (px) and colour. */
public class PenDataEntity extends PositionDataEntity {
    public String notationLevel;
    public String lineWidth;
    public String shapeColor;
    public List<Float> points = new ArrayList<>();

    public PenDataEntity() {
        viewType = TYPE_PEN;
    }
}
