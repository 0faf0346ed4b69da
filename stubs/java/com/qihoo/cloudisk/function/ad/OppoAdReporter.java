// Stand-in for the app-store ad attribution reporter: nothing is sent; reports are only counted.
package com.qihoo.cloudisk.function.ad;

public final class OppoAdReporter {
    public static final OppoAdReporter INSTANCE = new OppoAdReporter();

    private int reports;

    private OppoAdReporter() {
    }

    public synchronized void report(OppoAdReportType type) {
        reports++;
    }

    public synchronized int reportCount() {
        return reports;
    }
}
