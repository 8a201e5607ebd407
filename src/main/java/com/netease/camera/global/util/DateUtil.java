/*
 * Converts between date labels, epoch milliseconds and Calendars, and formats times for display;
 * parsing and Calendar fields use the device's default time zone. The relative-time text and the
 * year-month-day text pick Chinese or English wording by comparing LanguageUtil.getLanguage() with
 * LanguageUtil.ZH.
 */
package com.netease.camera.global.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期换算和显示
 */
public class DateUtil {
    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 解析日期标签（中文 yyyy-MM-dd，英文 MM/dd/yyyy），得到当天 0 点的毫秒数
     */
    public static long startOfDay(String dateStr) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDay(dateStr));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 当天最后一毫秒（23:59:59.999）
     */
    public static long endOfDay(String dateStr) throws ParseException {
        // A day starting at T ends at T + 86,399,999 ms.
        return startOfDay(dateStr) + ONE_DAY - 1;
    }

    private static Date parseDay(String dateStr) throws ParseException {
        if (dateStr == null) {
            throw new ParseException("null date", 0);
        }
        SimpleDateFormat format;
        // A slash picks the English month-first layout and anything else is tried as year-first,
        // so "2016-08-01" and "08/01/2016" give the same day.
        if (dateStr.contains("/")) {
            format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        // Non-lenient parsing rejects out-of-range fields such as "2016-02-30" with ParseException
        // instead of rolling over into March.
        format.setLenient(false);
        return format.parse(dateStr);
    }

    public static String getWholeDateStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static Calendar convertLongToCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Compares YEAR and DAY_OF_YEAR in each Calendar's own time zone; a null argument gives false.
     */
    public static boolean isInSameDay(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) {
            return false;
        }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getHHmmssDateStr(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * 年月日：中文 "2016年08月01日"，英文 "Aug 01, 2016"
     */
    public static String getyyyyMMMddDateStr(long time) {
        if (LanguageUtil.ZH.equals(LanguageUtil.getLanguage())) {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(time));
    }

    /**
     * 相对服务器当前时间的说法：刚刚、N分钟前、N小时前、昨天 HH:mm，更早显示日期
     */
    public static String convertTimeToText(long time, long currentTime) {
        boolean zh = LanguageUtil.ZH.equals(LanguageUtil.getLanguage());
        // A time later than currentTime gives a negative diff and lands in "just now".
        long diff = currentTime - time;
        if (diff < ONE_MINUTE) {
            return zh ? "刚刚" : "just now";
        }
        if (diff < ONE_HOUR) {
            // Minutes are truncated, so a diff of 125,000 ms gives 2.
            long minutes = diff / ONE_MINUTE;
            return zh ? minutes + "分钟前" : minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        Calendar now = convertLongToCalendar(currentTime);
        Calendar then = convertLongToCalendar(time);
        // A time on the same calendar day gives whole hours, e.g. 07:30 seen at 10:00 is "2 hours
        // ago". Older times go on to the yesterday check.
        if (isInSameDay(now, then)) {
            long hours = diff / ONE_HOUR;
            return zh ? hours + "小时前" : hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        // Stepping one day back from currentTime finds yesterday. At 01:30, a time of 23:00 the
        // day before is 2.5 h back, fails the same-day test and shows "yesterday 23:00".
        Calendar yesterday = convertLongToCalendar(currentTime - ONE_DAY);
        String hm = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
        if (isInSameDay(yesterday, then)) {
            return zh ? "昨天 " + hm : "yesterday " + hm;
        }
        // Within the same year the label drops the year; otherwise the full date is shown.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat(zh ? "MM-dd HH:mm" : "MM/dd HH:mm", Locale.US).format(new Date(time));
        }
        return new SimpleDateFormat(zh ? "yyyy-MM-dd HH:mm" : "MM/dd/yyyy HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * 本机时区，形如 "GMT+08:00"
     */
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes daylight saving at this instant. For example, -12,600,000 ms is -210
        // minutes, which gives sign '-', 3 hours and 30 minutes: "GMT-03:30".
        int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
