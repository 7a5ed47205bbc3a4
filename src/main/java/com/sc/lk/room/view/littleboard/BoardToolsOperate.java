package com.sc.lk.room.view.littleboard;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.room.view.littleboard.entity.BoardState;
import com.sc.lk.room.view.littleboard.entity.ToolState;

/** A little board (pen, text): its state, the room's messages, its history, shown at a size and place, closed. */
public interface BoardToolsOperate {
    <T extends ToolState> T initToolState(Class<T> clazz);

    void onToolMessage(JSONObject json);

    void onHistoryState(LittleToolsContainer container, BoardState state);

    void showToolView(Float w, Float h, Float x, Float y);

    void closeToolView();

    BoardState getBoardState();

    void setLayout(Float w, Float h);
}
