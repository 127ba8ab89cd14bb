/*
 * Compares dates against ranges whose null ends mean unbounded, truncates a date to midnight, and
 * encodes dates as yyyyMM or yyyyMMdd integers, all through Calendar in the default time zone.
 */
package kd.sit.sitbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：区间重叠、包含、按天取整与年月数字
 */
public class SitDateUtil {

    private SitDateUtil() {
    }

    /**
     * 两个区间是否重叠，开始或结束为空表示不限
     */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        // Two ranges overlap when each one starts no later than the other ends, so ranges that
        // only touch still overlap, e.g. Jan 1–Jan 31 and Jan 31–Feb 28.
        return notAfter(start1, end2) && notAfter(start2, end1);
    }

    /**
     * 日期是否落在区间内，开始或结束为空表示不限
     */
    public static boolean isCover(Date date, Date start, Date end) {
        return notAfter(start, date) && notAfter(date, end);
    }

    private static boolean notAfter(Date left, Date right) {
        // A null on either side makes the check pass, which is how an open end is expressed; equal
        // dates pass too.
        return left == null || right == null || !left.after(right);
    }

    /**
     * 取当天零点
     */
    public static Date ceil(Date date) {
        // Zeroes the hour, minute, second and millisecond, so 2024-01-15 18:40 becomes 2024-01-15
        // 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 年月数字，如 202401
     */
    public static int toYearMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from zero, hence the +1: January 2024 gives 2024*100+0+1 = 202401.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 年月日数字，如 20240115
     */
    public static int toYearMonthDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Reuses toYearMonth and appends the day: 202401*100+15 = 20240115.
        return toYearMonth(date) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
