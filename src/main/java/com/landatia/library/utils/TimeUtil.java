/*
 * Date helpers that format and parse with SimpleDateFormat in the China locale, map millisecond
 * times to weekday names, and turn server timestamps in seconds or milliseconds into display text.
 * convertTimeToString and convertTime both build on getFormattingDate.
 */
package com.landatia.library.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar numbers Sunday 1 through Saturday 7.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private TimeUtil() {
    }

    /**
     * 格式化日期，format为空时用 yyyy-MM-dd HH:mm:ss，date为空时取当前时间
     */
    public static String getFormattingDate(String format, Date date) {
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        if (date == null) {
            date = new Date();
        }
        // A new formatter is made on every call; SimpleDateFormat isn't thread safe. The default
        // time zone applies.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * 按格式解析日期字符串，无法解析时返回null
     */
    public static Date getFormattingString(String format, String date) {
        try {
            // Unlike getFormattingDate, this doesn't default an empty format. parse reads from the
            // start of the text and can ignore text after the date.
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 毫秒时间转为字符串
     */
    public static String convertTimeToString(String format, long time) {
        return getFormattingDate(format, new Date(time));
    }

    /**
     * 毫秒时间转为星期，如 "周一"
     */
    public static String convertTimeToWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: a Monday gives DAY_OF_WEEK 2, index 1, 周一.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 服务器时间戳（秒，或13位毫秒）转为 yyyy-MM-dd HH:mm，不是时间戳时原样返回
     */
    public static String convertTime(String time) {
        // Null, empty and non-digit text, such as an already formatted date or a negative number,
        // is returned unchanged.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        long millis = Long.parseLong(time);
        // Up to ten digits are taken as seconds, so 1700000000 becomes 1700000000000 ms. Longer
        // strings are used as milliseconds, and a value too large for a long makes parseLong
        // throw.
        if (time.length() <= 10) {
            millis *= 1000;
        }
        return convertTimeToString("yyyy-MM-dd HH:mm", millis);
    }
}
