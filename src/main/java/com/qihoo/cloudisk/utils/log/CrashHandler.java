/*
 * Installs itself as the default uncaught exception handler. For each crash it writes the stack
 * trace to the crash log file, then passes the crash on to the handler that was installed before
 * it.
 */
package com.qihoo.cloudisk.utils.log;

import android.content.Context;
import android.text.TextUtils;

/**
 * app崩溃异常日志捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Sets up the directories that LogFileManager needs, so it must run before any file logging.
     */
    public void init(Context context, String logDirName, String logName, boolean recordLog) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // A null or empty directory name falls back to "less".
        logDirName = TextUtils.isEmpty(logDirName) ? "less" : logDirName;
        LogFileManager.init(context, logDirName, logName);
        LogUtil.enabled = recordLog;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logCrash(ex);
        defaultHandler.uncaughtException(thread, ex);
    }
}
