package app.log;

import com.qihoo.cloudisk.utils.log.LogUtil;

/**
 * Short static names for the app's log calls; every call is handed to LogUtil.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void debug(String message) {
        LogUtil.debug(message);
    }

    public static void debugWithTag(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void debugTagged(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void infoTagged(String tag, String message) {
        LogUtil.info(tag, message);
    }

    public static void errorWithTag(String tag, String message) {
        LogUtil.error(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtil.error(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        LogUtil.logTaggedException(tag, throwable);
    }

    /**
     * Written to the "log" file with the tag in front of the text.
     */
    public static void logFormatted(String tag, String message) {
        LogUtil.logTagged(tag, message);
    }

    public static void logToFile(String message) {
        LogUtil.logMessage(message);
    }

    public static void logToFileError(Throwable throwable) {
        LogUtil.logException(throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        LogUtil.logTaggedException(tag, throwable);
    }

    public static void logNetworkError(Throwable throwable) {
        LogUtil.logNetworkException(throwable);
    }

    public static void markStart(String tag) {
        LogUtil.startTimer(tag);
    }

    /**
     * Milliseconds since markStart(tag), or -1 when no timer was started for the tag.
     */
    public static long elapsedMillis(String tag) {
        return LogUtil.elapsedSince(tag);
    }
}
