package com.luojilab.component.basiclib.utils.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the api writes them, "yyyy-MM-dd HH:mm:ss", to and from milliseconds.
 */
public class TimeUtils {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** -1 for a missing or unreadable time. */
    public static long string2Millis(String time) {
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    public static String millis2String(long millis) {
        return millis2String(millis, new SimpleDateFormat(DEFAULT_PATTERN));
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}
