package com.sc.lk.room.entity;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** One record of the workbench: its type code, its content (a JSON text) and the server's time of it. */
public class FullInfo {
    public int type;
    public String info;
    public String intime;

    /** The content as a T; null for none or a text that is no T. */
    public static <T> T info2t(String info, Class<T> clazz) {
        try {
            return info == null ? null : JSON.parseObject(info, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 for none. */
    public static long stringTime2long(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }
}
