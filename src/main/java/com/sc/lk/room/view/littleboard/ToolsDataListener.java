package com.sc.lk.room.view.littleboard;

import com.sc.lk.room.view.littleboard.entity.ToolState;

/** Where a tool sends its state, the tools' order and a board's content (to the server, by the container). */
public interface ToolsDataListener {
    void sendBoardContentData(String type, String content, String id);

    void sendIndexData();

    void sendToolData(int type, ToolState data);
}
