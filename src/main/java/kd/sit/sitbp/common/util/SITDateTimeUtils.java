/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone: shifting a date by
 * seconds, formatting and parsing text, and finding the first day of a month offset from a given
 * date.
 */
package kd.sit.sitbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class SITDateTimeUtils {

    private SITDateTimeUtils() {
    }

    public static Date addSecond(Date date, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat, which holds mutable state,
        // is shared between calls.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按 yyyy-MM-dd 解析日期
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * 日期所在月偏移若干月后的月初
     */
    public static Date getMonthFirstDay(Date date, int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        // Truncates to midnight first with SitDateUtil.ceil, then shifts the month and sets day 1;
        // for example, 2024-03-15 10:30 with offset -2 gives 2024-01-01 00:00.
        calendar.setTime(SitDateUtil.ceil(date));
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
