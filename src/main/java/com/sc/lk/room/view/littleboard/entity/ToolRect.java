package com.sc.lk.room.view.littleboard.entity;

import com.alibaba.fastjson.JSON;

/** A tool's place and size in fractions of its parent; its wire form is a JSON text. */
public class ToolRect {
    public float x;
    public float y;
    public float w;
    public float h;

    /** Never null: a default rect for null or a text that is no rect. */
    public static ToolRect convert(String rect) {
        try {
            ToolRect r = JSON.parseObject(rect, ToolRect.class);
            return r == null ? new ToolRect() : r;
        } catch (RuntimeException e) {
            return new ToolRect();
        }
    }

    public static String convert2String(ToolRect rect) {
        return JSON.toJSONString(rect == null ? new ToolRect() : rect);
    }
}
