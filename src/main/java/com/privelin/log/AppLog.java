/*
 * Static logging helpers that can write each message to Logcat, to an append-only text file, or to
 * both. Two AtomicBoolean switches choose the outputs: Logcat starts on, file output starts off,
 * and disable() turns both off. Every level method checks the file switch first and the Logcat
 * switch second, then returns the Logcat result, or 0 when nothing went to Logcat or an exception
 * was caught.
 */
package com.privelin.log;

import android.util.Log;

import com.qihoo.cloudisk.utils.log.LogFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLog
{
    public static void disable()
    {
        // Clears both switches and then announces this through Log.e directly, so the notice still
        // shows although the class's own output is now off.
        enabled.set(false);
        fileLogEnabled.set(false);
        Log.e("PrivelinLog", "DEV>>LOGD=false");
    }

    public static int debug(String tag, String msg)
    {
        try
        {
            if (fileLogEnabled.get())
            {
                // File writing happens before the Logcat check, so a message can reach the file
                // even while Logcat output is off.
                writeToFile(tag, msg);
            }

            if (enabled.get())
            {
                // Concatenating with "" turns a null msg into the text "null" instead of passing
                // null to Log. Exceptions in this method are swallowed without a trace, unlike the
                // other levels.
                return Log.d(tag, "" + msg);
            }
        } catch (Exception ex)
        {
        }

        return 0;
    }

    public static int info(String tag, String msg)
    {
        try
        {
            if (fileLogEnabled.get())
            {
                writeToFile(tag, msg);
            }

            if (enabled.get())
            {
                return Log.i(tag, "" + msg);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 0;
    }

    public static int warn(String tag, String msg)
    {
        try
        {
            if (fileLogEnabled.get())
            {
                writeToFile(tag, msg);
            }

            if (enabled.get())
            {
                return Log.w(tag, "" + msg);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 0;
    }

    public static int error(String tag, String msg)
    {
        try
        {
            if (fileLogEnabled.get())
            {
                writeToFile(tag, msg);
            }

            if (enabled.get())
            {
                return Log.e(tag, "" + msg);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Synchronized so that lines from different threads are not interleaved. Each call opens the
     * file in append mode, writes one line and closes it, creating the file first if it is absent.
     * I/O errors are printed rather than thrown.
     */
    private synchronized static void writeToFile(String tag, String msg)
    {
        PrintStream ps = null;
        try
        {
            File logFile = new File(logFilePath);
            if (!logFile.exists())
            {
                logFile.createNewFile();
            }
            ps = new PrintStream(new FileOutputStream(logFile, true));
            ps.printf(logFormat, currentTimestamp(), tag, msg);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (ps != null)
            {
                ps.close();
            }
        }
    }

    private static String currentTimestamp()
    {
        // Returns null if formatting throws. A new SimpleDateFormat is built on every call, so no
        // formatter instance is shared between threads.
        String currentTimestamp = null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            currentTimestamp = sdf.format(new Date(System.currentTimeMillis()));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return currentTimestamp;
    }

    /**
     * The uppercase %S prints the timestamp upper-cased. The tag goes in brackets and the message
     * follows, ending in a newline.
     */
    private static String logFormat = "%S[%s] %s\n";

    public static String logFilePath = LogFileManager.logDir + "/bookstore/bookstore_log.txt";
    public static String logDirPath = LogFileManager.logDir + "/bookstore";

    public static final AtomicBoolean enabled = new AtomicBoolean(true);
    private static final AtomicBoolean fileLogEnabled = new AtomicBoolean(false); //添加标识,为了手动将日志写文件
}
