package com.qihoo.qplayer.utils;

import com.qihoo.xstmcrack.utils.CrackLog;

/**
 * The player's log: class name, method name and message, written like the stream parser's log
 * (CrackLog, "class`method`message"); an exception goes after the message.
 */
public class QihooLog {

    public static void debug(String className, String methodName, String message) {
        CrackLog.debug(className, methodName, message);
    }

    public static void warn(String className, String methodName, String message) {
        CrackLog.warn(className, methodName, message);
    }

    public static void error(String className, String methodName, String message) {
        CrackLog.error(className, methodName, message);
    }

    public static void error(String className, String methodName, Exception exception) {
        CrackLog.errorWithException(className, methodName, exception);
    }

    public static void error(String className, String methodName, String message, Exception exception) {
        CrackLog.error(className, methodName, message);
        CrackLog.errorWithException(className, methodName, exception);
    }
}
