package com.sc.lk.room.view.littleboard;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/** A little tool (clock, random pick, rush answer): shown, closed, its state, the room's messages, its history. */
public interface LittleToolsOperate {
    void showToolView(Float x, Float y);

    void closeToolView();

    <T extends ToolState> T initToolState(Class<T> clazz);

    void onToolMessage(JSONObject json);

    <T extends ToolState> void onHistoryState(T state);
}
