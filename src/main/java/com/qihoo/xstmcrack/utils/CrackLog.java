package com.qihoo.xstmcrack.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrackLog {
    /**
     * A message is written only when its type's ordinal is at most level's ordinal. DEBUG, the
     * highest, lets all three types through.
     */
    private static LogType level = LogType.DEBUG;
    /**
     * When false, nothing reaches logcat, though messages are still formatted.
     */
    private static boolean enabled = true;

    public static void debug(String className, String methodName, String message) {
        debugWithException(className, methodName, message, null);
    }

    /**
     * Passing a null exception logs the message alone.
     */
    public static void debugWithException(String className, String methodName, String message, Exception exception) {
        if (level.ordinal() < LogType.DEBUG.ordinal())
            return;

        formatAndLog(LogType.DEBUG, className, methodName, message, exception);
    }

    public static void warn(String className, String methodName, String message) {
        warnWithException(className, methodName, message, null);
    }

    public static void warnWithException(String className, String methodName, String message, Exception exception) {
        if (level.ordinal() < LogType.WARN.ordinal())
            return;

        formatAndLog(LogType.WARN, className, methodName, message, exception);
    }

    public static void error(String className, String methodName, String message) {
        if (level.ordinal() < LogType.ERROR.ordinal())
            return;

        formatAndLog(LogType.ERROR, className, methodName, message, null);
    }

    public static void errorWithException(String className, String methodName, Exception exception) {
        if (level.ordinal() < LogType.ERROR.ordinal())
            return;

        formatAndLog(LogType.ERROR, className, methodName, "", exception);
    }

    private static void formatAndLog(LogType logType, String className, String methodName, String message, Exception exception) {
        if (exception != null) {
            // An empty or null message gives just the stack trace; otherwise CRLF separates
            // message and trace.
            if (!TextUtils.isEmpty(message)) message += "\r\n";
            else message = "";
            message += stackTraceToString(exception);
        }

        if (className == null) className = "";
        if (methodName == null) methodName = "";

        // Fields are joined with backticks, for example "LuaParse`init`load file true".
        String format = String.format("%s`%s`%s", className, methodName, message);
        writeToLogcat(logType, format);

    }

    private static void writeToLogcat(LogType logType, String message) {
        if (enabled) {
            switch (logType) {

                case DEBUG:
                    Log.d("crack", message);
                    break;

                case WARN:
                    Log.w("crack", message);
                    break;

                case ERROR:
                    Log.e("crack", message);
                    break;

            }
        }
    }

    /**
     * The declaration order is the severity ranking the ordinal checks use. Reordering it changes
     * which messages pass.
     */
    public static enum LogType {
        ERROR, WARN, DEBUG
    }

    private static String stackTraceToString(Exception exception) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        exception.printStackTrace(new PrintStream(outputStream));

        return outputStream.toString();
    }
}
