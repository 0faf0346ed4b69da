package com.qihoo.cloudisk.utils.log;

/**
 * Writes through the settings' backend: printObject at debug level, printf at error level,
 * printPlain at info level. A tag set with tagged is used for the next message only.
 */
final class LogPrinterImpl implements LogPrinter {

    private final LogSettings settings = new LogSettings();

    private String oneShotTag;

    @Override
    public LogSettings settings(String tag) {
        return settings.tag(tag);
    }

    @Override
    public LogSettings settings() {
        return settings;
    }

    @Override
    public LogPrinter tagged(String tag, int methodCount) {
        oneShotTag = tag;
        return this;
    }

    @Override
    public void printObject(Object object) {
        if (settings.getLogLevel() == LogLevel.NONE) {
            oneShotTag = null;
            return;
        }
        settings.getBackend().debug(takeTag(), String.valueOf(object));
    }

    @Override
    public void printf(String message) {
        printf(null, message);
    }

    @Override
    public void printf(String tag, String format, Object... args) {
        String t = tag != null ? tag : takeTag();
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        String message = format == null ? "null"
                : (args == null || args.length == 0) ? format : String.format(format, args);
        settings.getBackend().error(t, message);
    }

    @Override
    public void printPlain(String message) {
        if (settings.getLogLevel() == LogLevel.NONE) {
            oneShotTag = null;
            return;
        }
        settings.getBackend().info(takeTag(), String.valueOf(message));
    }

    private String takeTag() {
        String t = oneShotTag;
        oneShotTag = null;
        return LogTextUtils.isEmpty(t) ? settings.getTag() : settings.getTag() + "-" + t;
    }
}
