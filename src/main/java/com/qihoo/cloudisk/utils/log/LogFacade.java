/*
 * Static front end over one shared LogPrinter; every call forwards to whichever printer is
 * current.
 */
package com.qihoo.cloudisk.utils.log;

public final class LogFacade {
    private static LogPrinter printer = new LogPrinterImpl();

    private LogFacade() {
        // Empty constructor
    }

    /**
     * Replaces the shared printer with a fresh one before returning its settings, so anything
     * configured on the old printer no longer applies.
     */
    public static LogSettings settings(String tag) {
        printer = new LogPrinterImpl();
        return printer.settings(tag);
    }

    public static LogPrinter tagged(String tag) {
        return printer.tagged(tag, printer.settings().getMethodCount());
    }

    public static void printObject(Object object) {
        printer.printObject(object);
    }

    public static void printf(String format, Object... args) {
        printer.printf(null, format, args);
    }

    public static void printPlain(String message) {
        printer.printPlain(message);
    }
}
