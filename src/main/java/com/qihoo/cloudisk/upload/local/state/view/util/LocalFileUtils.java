package com.qihoo.cloudisk.upload.local.state.view.util;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.section.YearMonthDay;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class LocalFileUtils {
    /**
     * Each thread reuses its own Calendar, because one instance is mutated on every call and
     * cannot be shared across threads.
     */
    private static final ThreadLocal<Calendar> calendarCache = new ThreadLocal<>();

    public static YearMonthDay getYearMonthDay(LocalFile file) {
        Calendar calendar = calendarCache.get();
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendarCache.set(calendar);
        }
        calendar.setTimeInMillis(file.getMtime());
        return YearMonthDay.from(calendar, 0);
    }

    /**
     * The list must be sorted by MTIME_COMPARATOR for the binary search. The search lands on some
     * entry with the same mtime, so the run of equal mtimes is scanned forward and then backward
     * for an equals() match. Returns -1 when none is found.
     */
    public static int findSameTimeIndex(LocalFile target, List<LocalFile> list) {
        int index = Collections.binarySearch(list, target, LocalFile.MTIME_COMPARATOR);

        // If the binary search finds no match, fall back to the first entry whose mtime equals the
        // target's, found by linear scan.
        if (index < 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMtime() == target.getMtime()) {
                    index = i;
                    break;
                }
            }
        }

        if (index < 0) {
            return -1;
        }

        for (int i = index; i < list.size(); i++) {
            LocalFile file = list.get(i);

            if (target.equals(file)) {
                return i;
            }

            if (file.getMtime() != target.getMtime()) {
                break;
            }
        }

        for (int i = index - 1; i >= 0; i--) {
            LocalFile file = list.get(i);

            if (target.equals(file)) {
                return i;
            }

            if (file.getMtime() != target.getMtime()) {
                break;
            }
        }
        return -1;
    }
}
