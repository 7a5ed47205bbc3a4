package com.sc.lk.room.entity.data;

/** A stroke being drawn: one point (fractions) with the stroke's id, width and colour. */
public class ColorSizeDataEntity {
    public String notationLevel;
    public String viewLevel;
    public String lineWidth;
    public String shapeColor;
    public double x;
    public double y;
}
