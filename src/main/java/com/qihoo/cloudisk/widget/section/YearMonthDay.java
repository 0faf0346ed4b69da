/*
 * Calendar date with a 1-based month plus an item count, used as a section key. Equality and hash
 * use only year, month and day, so two entries for the same day with different counts are equal.
 * compareTo orders later dates before earlier ones. The today and yesterday flags are fixed at
 * construction against the device clock, so formatedTime keeps the same label after the day
 * changes.
 */
package com.qihoo.cloudisk.widget.section;

import java.io.Serializable;
import java.util.Calendar;

public class YearMonthDay implements Serializable, Comparable<YearMonthDay> {

    public int year;
    public int month;
    public int day;

    public int count;

    private final StringBuilder stringBuilder = new StringBuilder();

    private boolean isToday;
    private boolean isYesterday;

    public YearMonthDay(int year, int month, int day, int count) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.count = count;

        final Calendar now = Calendar.getInstance();
        final int nowYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the stored 1-based month.
        final int nowMonth = now.get(Calendar.MONTH) + 1;
        final int nowDay = now.get(Calendar.DAY_OF_MONTH);

        isToday = this.year == nowYear && this.month == nowMonth && this.day == nowDay;

        // Going back one day through Calendar handles rollover, so on the first day of a year
        // yesterday is the last day of the year before.
        now.add(Calendar.DAY_OF_MONTH, -1);
        isYesterday = this.year == now.get(Calendar.YEAR) &&
                this.month == now.get(Calendar.MONTH) + 1 &&
                this.day == now.get(Calendar.DAY_OF_MONTH);
    }

    public static YearMonthDay from(Calendar calendar, int count) {
        return new YearMonthDay(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                count);
    }

    @Override
    public int compareTo(YearMonthDay another) {
        if (this.year != another.year) {
            // Reversed subtraction: this.year 10 and another.year 11 give 1, so the later year
            // sorts first.
            return another.year - this.year;
        }
        if (this.month != another.month) {
            return another.month - this.month;
        }
        return another.day - this.day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YearMonthDay that = (YearMonthDay) o;

        if (year != that.year) return false;
        if (month != that.month) return false;
        return day == that.day;

    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }

    @Override
    public String toString() {
        return formatedTime();
    }

    public String formatedTime() {
        // Year 0 gets its own fixed label, checked before the today and yesterday labels.
        if (year == 0) {
            return "\u795e\u79d8\u65f6\u95f4";
        } else if (isToday) {
            return "\u4eca\u5929";
        } else if (isYesterday) {
            return "\u6628\u5929";
        } else {
            // The shared builder is reset so text from an earlier call does not remain.
            stringBuilder.setLength(0);
            return stringBuilder.append(year).append("\u5e74").append(month).append("\u6708").append(day).append("\u65e5").toString();
        }
    }
}
