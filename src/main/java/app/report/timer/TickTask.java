/*
 * Runs on each scheduled tick: it re-reads the configured report interval, reschedules the timer
 * when that differs from the active one, then requests an upload.
 */
package app.report.timer;

import app.stats.sdk.core.SdkCore;
import app.stats.sdk.core.common.CommonUtils;

public final class TickTask implements Runnable {
    public final ReportTimer reporter;

    public TickTask(ReportTimer reportTimer) {
        this.reporter = reportTimer;
    }

    @Override
    public final void run() {
        ReportTimer reportTimer = this.reporter;
        try {
            long interval = CommonUtils.getConfigLong(reportTimer.context, SdkCore.Key.REPORT_INTERVAL);
            StringBuilder sb = new StringBuilder("当前网络上报间隔为:");
            sb.append(reportTimer.reportInterval);
            sb.append(",应为:");
            sb.append(interval);
            CommonUtils.log("Timer", sb.toString());
            // reschedule cancels this task with cancel(false), so the current run still goes on to
            // upload2.
            if (interval != reportTimer.reportInterval) {
                reportTimer.reschedule(interval);
            }
        } catch (Exception e) {
            CommonUtils.error("Timer", "", e);
        }
        CommonUtils.log("Timer", "tick 触发上报");
        // Runs even when reading the interval threw.
        reportTimer.upload2();
    }
}
