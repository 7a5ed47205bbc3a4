package com.sc.lk.room.view.littleboard.entity;

import java.util.ArrayList;
import java.util.List;

/** The shown tools from the top down, as data codes (8 pen, 5 text, 10 timer, 11 rush, 12 random). */
public class ToolIndex {
    public List<Integer> order = new ArrayList<>();
}
