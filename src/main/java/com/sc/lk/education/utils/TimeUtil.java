/*
 * Date helpers built on SimpleDateFormat with a Chinese locale: parsing and formatting by pattern,
 * the weekday label, February's length, and adding minutes to a clock time. Each call creates a
 * new formatter.
 */
package com.sc.lk.education.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Indexed by DAY_OF_WEEK minus 1, because Calendar numbers Sunday 1 through Saturday 7.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** The date a text names in the pattern, or null when it names none. */
    public static Date getDate(String time, String pattern) {
        return stringToDate(time, pattern);
    }

    public static Date stringToDate(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static int getFebruaryDays(int year) {
        // Gregorian leap rule: 2024 gives 29, 1900 gives 28, and 2000 gives 29.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
    }

    /** "H:m" plus the minutes, as "HH:mm" of the same clock. */
    public static String TimeAdd(String time, String minutes) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // The parsed time lands on the epoch day, so the sum wraps past midnight: "23:30" plus
        // "45" gives "00:15". A non-numeric minutes value throws NumberFormatException.
        calendar.setTime(format.parse(time));
        calendar.add(Calendar.MINUTE, Integer.parseInt(minutes.trim()));
        return format.format(calendar.getTime());
    }
}
