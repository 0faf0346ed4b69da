package com.qihoo.cloudisk.utils.log;

/**
 * Prints messages with the settings' tag, or a one-off tag given through tagged.
 */
public interface LogPrinter {

    LogSettings settings(String tag);

    LogSettings settings();

    LogPrinter tagged(String tag, int methodCount);

    void printObject(Object object);

    void printf(String message);

    void printf(String tag, String format, Object... args);

    void printPlain(String message);
}
