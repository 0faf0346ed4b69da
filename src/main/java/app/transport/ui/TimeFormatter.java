/*
 * Turns millisecond timestamps into short relative labels, falling back to month-day or full dates
 * for older times. formatRelativeTime computes boundaries from the current clock and local
 * calendar, then tests them from newest to oldest, using the minute, hour and date helpers to
 * build the text. Boundaries are recomputed on each call, and each formatter is created per call.
 */
package app.transport.ui;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time formatting tool class
 */
public class TimeFormatter {
    /**
     * Convert timestamp (milliseconds) to relative time
     *
     * @param dateTime timestamp
     * @return relative time text
     */
    public static String formatRelativeTime(long dateTime) {
        // Boundaries are in local time; thisYear is one year back from now, not the start of the
        // calendar year.
        long current = System.currentTimeMillis();
        long threeMinutesAgo = minutesFromNowMillis(-3);
        long oneHourAgo = minutesFromNowMillis(-60);
        // Branches are checked in order, so the minute test wins over the day tests: at 00:30 a
        // time of 23:50 the day before reads as 40 minutes ago, while at 01:00 a time of 23:00 the
        // day before is past both oneHourAgo and today and reads as yesterday 23:00.
        long today = dayStartMillis(0);
        long yesterday = dayStartMillis(-1);
        long twoDaysAgo = dayStartMillis(-2);
        long threeDaysAgo = dayStartMillis(-3);
        long thisYear = yearOffsetMillis(-1);
        String ret;

        // Timestamps up to three minutes ahead count as just now; anything further ahead shows a
        // plain yyyy-MM-dd date.
        if (current < dateTime) {
            //时间晚于当前时间时的保护
            if (dateTime - current > 3 * 60 * 1000) {
                ret = formatDate(dateTime);
            } else {
                ret = "刚才";
            }
        } else if (dateTime <= current && dateTime > threeMinutesAgo) {
            //3分钟以内
            ret = "刚才";
        } else if (dateTime > oneHourAgo && dateTime <= threeMinutesAgo) {
            //3－60分钟
            ret = minutesBetween(current, dateTime) + "分钟前";
        } else if (dateTime > today && dateTime <= oneHourAgo) {
            //超过60分钟，小于当天过去了—－显示xx小时
            ret = hoursBetween(current, dateTime) + "小时前";
        } else if (dateTime > yesterday && dateTime <= today) {
            //昨天  显示时间
            ret = formatYesterday(dateTime);
        } else if (dateTime > twoDaysAgo && dateTime <= yesterday) {
            //前天－－昨天
            ret = "1天前";
        } else if (dateTime > threeDaysAgo && dateTime <= twoDaysAgo) {
            //3天前－－前天
            ret = "2天前";
        } else if (dateTime > thisYear && dateTime <= threeDaysAgo) {
            //一年以内
            ret = formatMonthDay(dateTime);
        } else {
            //一年以前
            ret = formatDate(dateTime);
        }

        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMonthDay(long dataTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            return sdf.format(new Date(dataTime));
        } catch (Exception e) {
            // Any formatting failure is printed and turns into an empty string rather than an
            // exception for the caller.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Return the start of the day n days from today.
     */
    public static long dayStartMillis(int n) {
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTime(new Date());
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        // add carries into month and year, so n = -1 on the first of a month lands on midnight of
        // the previous month's last day.
        todayStart.add(Calendar.DATE, n);
        return todayStart.getTime().getTime();
    }

    /**
     * Hours elapsed between {@code fromTimestamp} and {@code toTimestamp}.
     */
    public static int hoursBetween(long fromTimestamp, long toTimestamp) {
        Date fromDate = new Date(fromTimestamp);
        Date toDate = new Date(toTimestamp);
        // Integer division truncates, so 150 minutes apart gives 9,000,000 / 3,600,000 = 2 hours;
        // a from earlier than to gives a negative count.
        int hours = (int) ((fromDate.getTime() - toDate.getTime()) / (1000 * 60 * 60));
        return hours;
    }

    /**
     * Minutes elapsed between {@code fromTimestamp} and {@code toTimestamp}.
     */
    public static int minutesBetween(long fromTimestamp, long toTimestamp) {
        Date fromDate = new Date(fromTimestamp);
        Date toDate = new Date(toTimestamp);
        // Truncates like hoursBetween: 179 seconds apart gives 2 minutes.
        int minutes = (int) ((fromDate.getTime() - toDate.getTime()) / (1000 * 60));
        return minutes;
    }

    /**
     * Get the timestamp of N minutes from now
     */
    public static long minutesFromNowMillis(int n) {
        Calendar nAgo = Calendar.getInstance();
        nAgo.setTime(new Date());
        int oldMinute = nAgo.get(Calendar.MINUTE);
        // Calendar is lenient by default, so a minute below zero rolls back into the previous
        // hour: at 10:02 with n = -3 the minute becomes -1 and the result is 09:59, seconds kept.
        nAgo.set(Calendar.MINUTE, oldMinute + n);
        return nAgo.getTime().getTime();
    }

    /**
     * Get the timestamp of N years from now.
     */
    public static long yearOffsetMillis(int n) {
        Calendar yearOffset = Calendar.getInstance();
        yearOffset.add(Calendar.YEAR, n);
        return yearOffset.getTime().getTime();
    }

    /**
     * Formatted yesterday time
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatYesterday(long dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return "昨天" + "  " + sdf.format(new Date(dateTime));
    }

    /**
     * Convert timestamp (milliseconds) to date format (yyyy-MM-dd)
     *
     * @param date timestamp
     * @return date (yyyy-MM-dd)
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
