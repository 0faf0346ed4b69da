/*
 * Recycler row that labels a time group as today, yesterday, a same-year format or an other-year
 * format. The label is chosen by comparing the header's timestamp with the current clock in the
 * default calendar. now and mDate are reused across binds, and now is reset to the current time on
 * each bind.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.view.View;
import android.widget.TextView;

import app.common.dialog.DateFormats;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.TimeHeaderItem;
import app.common.util.Preconditions;
import app.common.recycler.BaseViewHolder;

import com.qihoo.cloudisk.R;

import java.util.Calendar;
import java.util.Date;

public class RecentTimeHeaderViewHolder extends BaseViewHolder<BaseItem> {

    private TextView time;
    private Date mDate;
    private Calendar now;

    public RecentTimeHeaderViewHolder(View itemView) {
        super(itemView);
        time = (TextView) itemView.findViewById(R.id.recent_item_time_header_text);
        now = Calendar.getInstance();
    }

    /**
     * Two calendars fall on the same day only if both year and day-of-year match, so the same
     * day-of-year in different years does not count.
     */
    private boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && day1 == day2;
    }

    /**
     * Moves calendar2 forward one day, compares it with calendar1, then restores it. Because
     * Calendar.add rolls over year ends, the last day of one year still counts as yesterday on the
     * first day of the next.
     */
    private boolean isYesterday(Calendar calendar1, Calendar calendar2) {
        long timestamp = calendar2.getTimeInMillis();
        calendar2.add(Calendar.DATE, 1);
        boolean same = isSameDay(calendar1, calendar2);
        // Restoring the timestamp leaves date unchanged for the year comparison that follows.
        calendar2.setTimeInMillis(timestamp);
        return same;
    }

    @Override public void setData(BaseItem data, int position) {
        Preconditions.checkArgument(data instanceof TimeHeaderItem);
        if (mDate == null) {
            mDate = new Date(((TimeHeaderItem) data).getTimestamp());
        } else {
            mDate.setTime(((TimeHeaderItem) data).getTimestamp());
        }
        // now is refreshed on each bind so labels follow the clock even when the holder lives
        // long.
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar date = Calendar.getInstance();
        date.setTime(mDate);
        if (isSameDay(now, date)) {
            time.setText(R.string.today);
        } else if (isYesterday(now, date)) {
            time.setText(R.string.yesterday);
        } else if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            time.setText(DateFormats.sameYearFormat.format(mDate));
        } else {
            time.setText(DateFormats.otherYearFormat.format(mDate));
        }
    }
}
