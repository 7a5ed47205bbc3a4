package com.sc.lk.education.utils;

public class Constants {
    /** Set by App at start: the pad layouts are used. */
    public static boolean isPad;
}
