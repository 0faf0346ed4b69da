/*
 * Formats epoch milliseconds as a date-time string, returning an empty string if formatting
 * throws.
 */
package app.common.dialog;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {
    public static String formatDateTime(long ctime) {
        try {
            // The default time zone applies, so 0 reads as 1970-01-01 00:00:00 only where that
            // zone is UTC.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ctime));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
