package com.sc.lk.room.entity.data;

/** A shared document: its board's level, its file and name, the scroll as a fraction of its height. */
public class DocDataEntity {
    public String viewLevel;
    public String url;
    public String name;
    public double scrollY;
}
