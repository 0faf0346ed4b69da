/*
 * Shows the current time as 24-hour HH:mm, refreshed once per second while the view is attached to
 * a window. The tick Runnable updates the text and then posts itself at the next whole second of
 * uptime. The ticking flag keeps one loop running across attach and detach.
 */
package com.qihoo.cloudisk.videoplayer.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockTextView extends AppCompatTextView {
    public Calendar calendar;
    public boolean ticking=false;
    public final Runnable tickRunnable = new Runnable() {
        // Reschedules itself at the start of the next whole second of uptime.
        @Override
        public void run() {
            updateTime();
            long   now=SystemClock.uptimeMillis();
            // Rounds up to the next 1000 ms boundary: now = 12345 gives 12345 + (1000 - 345) =
            // 13000.
            long next = now + (1000 - now % 1000);
            // postAtTime uses the uptimeMillis clock, which is why now comes from uptime and not
            // from the wall clock.
            getHandler().postAtTime(tickRunnable,next);
        }
    };

    public ClockTextView(Context context) {
        super(context);
        init();
    }

    public ClockTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void initCalendar() {
        calendar = Calendar.getInstance(TimeZone.getDefault());
    }

    public final void init() {
        initCalendar();
    }

    public final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Formats with a 24-hour pattern, for example 21:05.
        setText(DateFormat.format("HH:mm", calendar));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!ticking){
            ticking=true;
            // A new Calendar is made on each attach so it picks up the default time zone as it is
            // at that moment.
            initCalendar();
            // Running the Runnable directly fills in the text at once and starts the
            // self-rescheduling loop.
            tickRunnable.run();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ticking){
            // Removing the pending callback stops the loop, so a detached view schedules no more
            // ticks.
            getHandler().removeCallbacks(tickRunnable);
            ticking=false;
        }
    }
}
