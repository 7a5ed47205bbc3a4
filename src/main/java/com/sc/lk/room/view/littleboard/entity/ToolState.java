package com.sc.lk.room.view.littleboard.entity;

import com.alibaba.fastjson.annotation.JSONField;

/** A tool's state as stored and sent: status, owner, its rect (the wire form) and the server's time. */
public class ToolState {
    public int status;
    public int uuid;
    public String rect;
    @JSONField(serialize = false, deserialize = false)
    public ToolRect toolRect;
    public String intime;
}
