/*
 * Holds one day as a 1-based year, month and day plus a type code, with flags for today and
 * yesterday, and builds its display label. Ordering, equality and hashing use only year, month and
 * day, so days that differ only in type or flags count as the same key.
 */
package app.ui.calendar;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarDay implements Comparable<CalendarDay>, Serializable {
    public int type;
    public int year;
    public int month;
    public int day;
    public boolean isToday;
    public boolean isYesterday;
    public final StringBuilder builder = new StringBuilder();

    public CalendarDay(int year, int month, int day, int type) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.type = type;

        // Both flags are computed once against the clock when the object is built. Month is
        // compared with Calendar.MONTH + 1 because Calendar months start at 0 while this class
        // counts from 1.
        final Calendar today = Calendar.getInstance();
        this.isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1 && day == today.get(Calendar.DAY_OF_MONTH);
        // Stepping back one day lets Calendar roll over the month and year, so the first of a
        // month is checked against the last day of the month before.
        today.add(Calendar.DAY_OF_MONTH, -1);
        this.isYesterday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1 && day == today.get(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDay fromCalendar(Calendar calendar, int type) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), type);
    }

    @Override
    public int compareTo(CalendarDay another) {
        int result;
        if (this.year != another.year) {
            // Subtracting this from another gives descending order: a later year gives a negative
            // result, so later days sort first.
            result = another.year - this.year;
            return result;
        } else if (this.month != another.month) {
            result = another.month - this.month;
            return result;
        } else {
            result = another.day - this.day;
            return result;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || CalendarDay.class != obj.getClass()) {
            return false;
        } else {
            CalendarDay calendarDay = (CalendarDay)obj;
            if (this.year != calendarDay.year) {
                return false;
            } else if (this.month != calendarDay.month) {
                return false;
            } else {
                return this.day == calendarDay.day;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.year;
        result = result * 31 + this.month;
        // Worked value: year 1, month 2, day 3 gives (1*31+2)*31+3 = 1026.
        return result * 31 + this.day;
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    public String getDisplayText() {
        // A zero year gets a fixed placeholder label before the today and yesterday flags are
        // looked at.
        if (this.year == 0) {
            return "神秘时间";
        } else if (this.isToday) {
            return "今天";
        } else if (this.isYesterday) {
            return "昨天";
        } else {
            // The shared builder is emptied first so no text from an earlier call is kept.
            this.builder.setLength(0);
            return this.builder.append(this.year).append("年").
                    append(this.month).append("月").append(this.day).append("日").toString();
        }
    }
}
