/*
 * Owns three java.util.logging loggers named log, network and crash, each writing through an
 * AsyncFileHandler to a size-rotated pair of files under the app's external files directory. init
 * must run first: it sets the static directory paths, which the singleton's constructor reads when
 * it attaches one handler per logger. init also deletes anything in the log directory outside
 * those three name families. log routes text to the logger that matches its tag, and getLogFiles
 * gathers the non-empty files.
 */
package com.qihoo.cloudisk.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * app日志管理，输出到外部文件目录，分类: log，network，crash
 */
public class LogFileManager {
    /**
     * All of these paths stay null until init runs.
     */
    public static File rootDir;
    public static File cacheDir;
    /**
     * 日志目录
     */
    public static File logDir;
    public static File appLogDir;
    public static File networkLogDir;
    public static File crashLogDir;
    /**
     * Maps each accepted tag to its path; its keys are the only tags log accepts.
     */
    private final HashMap<String, File> fileMap = new HashMap<>();
    private static LogFileManager instance = null;

    private static String logName = "";


    private static Logger logLogger;
    private static Logger networkLogger;
    private static Logger crashLogger;

    /**
     * Runs once per process through getInstance. A handler that fails to open is printed and
     * skipped, and that tag then gets no file output.
     */
    private LogFileManager() {
        fileMap.put("log", appLogDir);
        fileMap.put("network", networkLogDir);
        fileMap.put("crash", crashLogDir);
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            try {
                attachHandler(entry.getKey(), entry.getValue());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected static synchronized LogFileManager getInstance() {
        if (instance == null)
            instance = new LogFileManager();
        return instance;
    }

    protected static void init(Context context, String rootDirName, String _logName) {
        logName = _logName;

        rootDir = new File(context.getExternalFilesDir(null), rootDirName);
        logDir = new File(rootDir, "log");
        cacheDir = new File(rootDir, "cache");
        appLogDir = new File(logDir, "log");
        networkLogDir = new File(logDir, "network");
        crashLogDir = new File(logDir, "crash");

        cleanOldLogs();
    }

    /**
     * 清理历史日志
     */
    private static void cleanOldLogs() {
        // Keeps names that start with log, network or crash, which are the prefixes of handler
        // files such as log0.log, and deletes every other entry directly in logDir. listFiles
        // returns null when logDir does not exist yet.
        File[] oldlogFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.startsWith("log") && !name.startsWith("network") && !name.startsWith("crash");
            }
        });

        //清理其他不在记录范围的日志
        if (oldlogFiles != null && oldlogFiles.length > 0) {
            for (File oldFile : oldlogFiles) {
                deleteRecursively(oldFile);
            }
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    deleteRecursively(subFile);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Throws for any tag other than log, network or crash; log("crash", text) writes one INFO
     * record to the crash logger.
     */
    public void log(String tag, String logText) {
        if (!fileMap.containsKey(tag)) {
            throw new RuntimeException("no support tag type");
        }
        Logger logger = getLogger(tag);
        logger.info(logText);
    }


    private void attachHandler(String type, File subDir) throws IOException {
        Logger logger = getLogger(type);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // The pattern puts files beside the subdirectory, not inside it, which is why only logDir
        // is created. For appLogDir .../log/log it yields .../log/log0.log and .../log/log1.log,
        // each capped at 2 MiB (2097152 bytes), rotating between the two and appending on restart.
        AsyncFileHandler fileHandler = new AsyncFileHandler(subDir.getAbsolutePath() + "%g.log",
                2 * 1024 * 1024, 2, true);
        fileHandler.setFormatter(new LogFormatter());
        logger.addHandler(fileHandler);
    }

    /**
     * Looks each logger up by name once and keeps it in a static field; any other name is
     * rejected.
     */
    private Logger getLogger(String type) {
        switch (type) {
            case "log":
                if (logLogger == null) {
                    logLogger = Logger.getLogger(type);
                }
                return logLogger;
            case "network":
                if (networkLogger == null) {
                    networkLogger = Logger.getLogger(type);
                }
                return networkLogger;
            case "crash":
                if (crashLogger == null) {
                    crashLogger = Logger.getLogger(type);
                }
                return crashLogger;
            default:
                throw new IllegalArgumentException("未定义的tag");
        }
    }

    /**
     * 收集所有非空日志文件
     */
    public static List<File> getLogFiles() {
        // Walks logDir depth-first and keeps only files longer than zero bytes; a missing logDir
        // gives an empty list.
        List<File> logFiles = new ArrayList<>();
        collectLogFiles(logDir, logFiles);
        return logFiles;
    }

    private static void collectLogFiles(File file, List<File> logFiles) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    collectLogFiles(subFile, logFiles);
                }
            }
        } else {
            if (file.length() > 0) {
                logFiles.add(file);
            }
        }
    }
}
