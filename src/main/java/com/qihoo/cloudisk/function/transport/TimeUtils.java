/*
 * Converts millisecond timestamps into date strings and relative-time labels for display.
 * formatRelativeTime reads the current time, derives boundary instants from Calendar in the
 * default time zone (three minutes ago, one hour ago, the start of today and of the previous three
 * days, and one year ago), then picks a label by testing which range the timestamp falls in. The
 * private helpers build those boundaries and the minute, hour and yesterday texts, while
 * formatDate also serves directly for timestamps that are too old or too far ahead.
 */
package com.qihoo.cloudisk.function.transport;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 获得指定日期的0点时间
     *
     * @return result
     */
    private static long dayStartMillis(int offsite) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The offset is applied after the time is zeroed, so 0 gives today's midnight and -2 gives
        // midnight two days back.
        cal.add(Calendar.DAY_OF_MONTH, offsite);
        return cal.getTime().getTime();
    }

    /**
     * 获取当前时间 year 年后的时间
     *
     * @param year 时间, 如 -1 表示一年前
     * @return years y 年前的时间
     */
    private static long yearOffsetMillis(int year) {
        Calendar cal = Calendar.getInstance();
        // Unlike dayStartMillis, this keeps the time of day, so -1 gives this same instant one
        // calendar year earlier.
        cal.add(Calendar.YEAR, year);
        return cal.getTime().getTime();
    }

    /**
     * 获取当前时间minutes分后的时间
     *
     * @return result
     */
    private static long minuteOffsetMillis(int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar is lenient by default, so an out-of-range minute rolls over: at 10:02 with -3
        // the minute becomes -1, giving 09:59.
        cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) + minute));
        return cal.getTime().getTime();
    }

    /**
     * @param now       time1
     * @param compareTo time2
     * @return result
     */
    @SuppressWarnings("SameParameterValue")
    private static int minutesBetween(long now, long compareTo) {
        Date date = new Date(now);//now的时间转换成Date
        Date mydate = new Date(compareTo);//把time（从1970年1月1日0点0分0秒到现在的毫秒数）转换成Date类型
        // Integer division truncates: a gap of 179,999 ms yields 2 minutes.
        long betweenDays = (date.getTime() - mydate.getTime()) / (60 * 1000); //将两个时间之间相差的毫秒数转换为分钟
        return (int) betweenDays;
    }

    /**
     * @param now       time1
     * @param compareTo time2
     * @return result
     */
    @SuppressWarnings("SameParameterValue")
    private static int hoursBetween(long now, long compareTo) {
        Date date = new Date(now);//now的时间转换成Date
        Date mydate = new Date(compareTo);//把time（从1970年1月1日0点0分0秒到现在的毫秒数）转换成Date类型
        long betweenDays = (date.getTime() - mydate.getTime()) / (60 * 60 * 1000); //将两个时间之间相差的毫秒数转换为小时
        return (int) betweenDays;
    }

    /**
     * 昨天，hh:mm
     *
     * @param milli t
     * @return s
     */
    private static String yesterdayTimeLabel(long milli) {
        Format format = new SimpleDateFormat("HH:mm");
        // Two separate spaces end up between the label and the time.
        return "昨天" + " " + " " + format.format(new Date(milli));
    }

    /**
     * 月日
     *
     * @param milli t
     * @return s
     */
    private static String monthDayLabel(long milli) {
        try {
            Format format = new SimpleDateFormat("MM月dd日");
            return format.format(new Date(milli));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 日期
     *
     * @param milli t
     * @return s
     */
    public static String formatDate(long milli) {
        try {
            Format format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(new Date(milli));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化相对时间描述
     *
     * @param t 毫秒时间戳
     * @return 字符串
     */
    public static String formatRelativeTime(long t) {
        long now = System.currentTimeMillis();

        long minute3Before = minuteOffsetMillis(-3);
        long hour1Before = minuteOffsetMillis(-60);
        long todayStart = dayStartMillis(0);
        long yesterdayStart = dayStartMillis(-1);
        long twoDayStart = dayStartMillis(-2);
        long threeDayStart = dayStartMillis(-3);
        long yearBefore = yearOffsetMillis(-1);

        String ret;
        // A future timestamp up to 3 minutes ahead still reads as just now; anything further ahead
        // shows the full date.
        if (now < t) {
            if ((t - now) <= 3 * 60 * 1000) {
                ret = "刚才";
            } else {
                ret = formatDate(t);
            }
        } else {
            // Ranges are tested newest first and each upper bound is inclusive: at 15:00, t =
            // 13:30 lies above today's midnight and at or below 14:00, so hoursBetween turns 90
            // minutes into 1 hour.
            if (t > minute3Before && t <= now) {
                ret = "刚才";
            } else if (t > hour1Before && t <= minute3Before) {
                ret = minutesBetween(now, t) + "分钟前";
            } else if (t > todayStart && t <= hour1Before) {
                ret = hoursBetween(now, t) + "小时前";
            } else if (t > yesterdayStart && t <= todayStart) {
                ret = yesterdayTimeLabel(t);
            } else if (t > twoDayStart && t <= yesterdayStart) {
                ret = "1天前";
            } else if (t > threeDayStart && t <= twoDayStart) {
                ret = "2天前";
            } else if (t > yearBefore && t <= threeDayStart) {
                ret = monthDayLabel(t);
            } else {
                ret = formatDate(t);
            }
        }

        return ret;
    }

}
