package app.common.dialog;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * Shared date formats. SimpleDateFormat is not thread-safe, so these are for the main thread.
 */
@SuppressLint("SimpleDateFormat")
public final class DateFormats {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Camera-style file names, e.g. IMG_20200131_235959_388.
     */
    public static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static final SimpleDateFormat sameYearFormat = new SimpleDateFormat("MM-dd");

    public static final SimpleDateFormat otherYearFormat = new SimpleDateFormat("yyyy-MM-dd");

    private DateFormats() {
    }
}
