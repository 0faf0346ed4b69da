/*
 * Static logging entry point: each public method picks a tag and an output Type and goes through
 * writeLog. Types D, E and J only print through LogFacade and are skipped when enabled is false.
 * Type F also prints but always appends to LogFileManager's log, network or crash file, which
 * needs LogFileManager.init to have run first, as CrashHandler.init does. Helpers turn exceptions
 * into compact text and time operations by tag.
 */
package com.qihoo.cloudisk.utils.log;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 日志输出工具类
 *
 */
public class LogUtil {
    private static boolean initialized;
    /**
     * CrashHandler.init sets this; it gates console-only output and never file output.
     */
    protected static boolean enabled = true;
    /**
     * Start times in milliseconds, keyed by tag; no code here removes an entry.
     */
    private static HashMap<String, Long> timers = new HashMap<>();

    enum Type {
        D,
        E,
        J,
        F  // log to file
    }

    public static void debug(String tag, String message) {
        writeLog(tag, message, Type.D);
    }

    public static void debug(String message) {
        writeLog(null, message, Type.D);
    }

    /**
     * info and trace share the D path, so they print exactly as debug does.
     */
    public static void info(String tag, String message) {
        writeLog(tag, message, Type.D);
    }

    public static void trace(String tag, String message) {
        writeLog(tag, message, Type.D);
    }

    public static void error(String tag, String message) {
        writeLog(tag, message, Type.E);
    }

    /**
     * Prefixes the tag and files the text under log; logTagged("Sync", "done") writes "Sync:
     * done".
     */
    public static void logTagged(String tag, String message) {
        logMessage(tag + ": " + message);
    }

    public static void logMessage(String message) {
        writeLog("log", message, Type.F);
    }

    public static void logException(Throwable throwable) {
        writeLog("log", stackTraceOf(throwable), Type.F);
    }

    public static void logTaggedException(String tag, Throwable throwable) {
        logTagged(tag, stackTraceOf(throwable));
    }

    public static void logNetworkException(Throwable throwable) {
        writeLog("network", stackTraceOf(throwable), Type.F);
    }

    public static void logNetwork(String message) {
        writeLog("network", message, Type.F);
    }

    public static void logCrash(Throwable throwable) {
        writeLog("crash", stackTraceOf(throwable), Type.F);
    }

    private static void writeLog(String tag, String logMessage, Type type) {
        // File output ignores the enabled switch, so crash and network records are kept even when
        // console logging is off.
        if (!enabled && type != Type.F) {
            return;
        }
        // Lazy one-time printer setup on the first log call of any type.
        if (!initialized) {
            LogFacade.settings(LogUtil.class.getSimpleName())
                    .methodCount(3)
                    .hideThreadInfo()
                    .methodOffset(2);
            initialized = true;
        }

        switch (type) {
            case D:
                if (TextUtils.isEmpty(tag)) {
                    LogFacade.printObject(logMessage);
                } else {
                    LogFacade.tagged(tag).printObject(logMessage);
                }
                break;
            case E:
                if (TextUtils.isEmpty(tag)) {
                    // The message itself is the format, with no arguments.
                    LogFacade.printf(logMessage);
                } else {
                    LogFacade.tagged(tag).printf(logMessage);
                }
                break;
            case J:
                if (TextUtils.isEmpty(tag)) {
                    LogFacade.printPlain(logMessage);
                } else {
                    LogFacade.tagged(tag).printPlain(logMessage);
                }
                break;
            case F:
                if (TextUtils.isEmpty(tag)) {
                    LogFacade.printObject(logMessage);
                } else {
                    LogFacade.tagged(tag).printObject(logMessage);
                }
                // The tag must be log, network or crash here, because LogFileManager.log throws
                // for anything else.
                LogFileManager.getInstance().log(tag, logMessage);
                
                break;
            default:
                break;
        }
    }

    /**
     * 将异常转换为堆栈信息
     */
    private static String stackTraceOf(Throwable throwable) {
        // A null throwable yields the fixed text "invalid throwable" instead of throwing.
        if (throwable == null) {
            return "invalid throwable";
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bs);
        // ConnectException is a SocketException, so it must be tested first or it would take the
        // next branch. It logs only its own message and its cause's message, each indented two
        // spaces, with no stack trace.
        if (throwable instanceof ConnectException) {
            ps.println("  " + throwable.getMessage());
            if (throwable.getCause() != null) ps.println("  " + throwable.getCause().getMessage());
        } else if ((throwable instanceof SocketException)
                || (throwable instanceof SocketTimeoutException)
                || (throwable instanceof HttpRetryException)
                || (throwable instanceof UnknownHostException)) {
            // These network errors log just their message; only one with no message gets a full
            // stack trace.
            if (throwable.getMessage() != null) {
                ps.print("  " + throwable.getMessage());
            } else {
                throwable.printStackTrace(ps);
            }
            ps.println("");
        } else {
            throwable.printStackTrace(ps);
            ps.println("");
        }
        // Closing flushes the PrintStream so bs holds all the text before it is decoded with the
        // default charset.
        ps.close();
        String msg = bs.toString();
        return msg;
    }

    public static void startTimer(String tag) {
        // Only the first start for a tag counts; later calls keep the original time.
        if (!timers.containsKey(tag)) {
            timers.put(tag, System.currentTimeMillis());
        }
    }

    /**
     * Returns milliseconds since startTimer for this tag, or -1 if the timer was never started;
     * started at 1000 and read at 1250 gives 250.
     */
    public static long elapsedSince(String tag) {
        Long time = timers.get(tag);
        if (time == null) {
            return -1;
        }

        long elapsed = System.currentTimeMillis() - time;
        return elapsed;
    }
}
