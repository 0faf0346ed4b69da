package com.qihoo.cloudisk.utils.log;

/**
 * Options of a LogPrinter: tag, how many stack lines to show, thread info, level and backend.
 */
public final class LogSettings {

    private String tag = "LOG";
    private int methodCount = 2;
    private int methodOffset = 0;
    private boolean showThreadInfo = true;
    private LogLevel logLevel = LogLevel.FULL;
    private LogBackend backend = new AndroidLogBackend();

    LogSettings tag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogSettings methodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }

    public LogSettings methodOffset(int offset) {
        this.methodOffset = offset;
        return this;
    }

    public LogSettings hideThreadInfo() {
        this.showThreadInfo = false;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public int getMethodOffset() {
        return methodOffset;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public LogBackend getBackend() {
        return backend;
    }
}
