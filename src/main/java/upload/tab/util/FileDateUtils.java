/*
 * Date helpers for `LocalFile`. One method turns a file's mtime into a `CalendarDay` using a
 * per-thread `Calendar`. The other finds a file's exact index in a list sorted by
 * `MTIME_COMPARATOR`, including when several files share the same mtime.
 */
package upload.tab.util;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.ui.calendar.CalendarDay;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FileDateUtils {

    /**
     * `Calendar` is mutable, so each thread gets its own reused instance.
     */
    public static final ThreadLocal<Calendar> calendarCache = new ThreadLocal<>();

    public static CalendarDay getCalendarDay(LocalFile localFile) {
        Calendar c = calendarCache.get();
        if (c == null) {
            c = Calendar.getInstance();
            calendarCache.set(c);
        }
        c.setTimeInMillis(localFile.getMtime());
        return CalendarDay.fromCalendar(c, 0);
    }

    /**
     * 有序的文件列表查找文件位置，查不到返回-1
     *
     * @param file 文件
     * @param list 列表
     * @return 位置索引
     */
    public static int indexOfFile(LocalFile file, List<LocalFile> list) {
        // The list must already be sorted by `MTIME_COMPARATOR`. The search may land on a
        // different file with the same mtime, and if it misses, a linear scan takes the first
        // index with an equal mtime.
        int index = Collections.binarySearch(list, file, LocalFile.MTIME_COMPARATOR);
        // 相同时间的可能无法直接找到索引
        if (index < 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMtime() == file.getMtime()) {
                    index = i;
                    break;
                }
            }
        }
        // 未找到
        if (index < 0) return -1;
        // 确定在list中查找
        for (int i = index; i < list.size(); i++) {
            // Scans forward through the run of equal mtimes. For example, with mtimes
            // [10,20,20,20,30], a target at 3 and a landing point at 2, index 2 fails and index 3
            // matches.
            LocalFile f = list.get(i);
            if (file.equals(f)) {
                return i;
            } else if (f.getMtime() != file.getMtime()) {
                break;
            }
        }
        // 逆序查找
        for (int i = index - 1; i >= 0; i--) {
            // Scans backward from just before the landing point, for matches earlier in the same
            // mtime run.
            LocalFile f = list.get(i);
            if (file.equals(f)) {
                return i;
            } else if (f.getMtime() != file.getMtime()) {
                break;
            }
        }
        return -1;
    }

}
