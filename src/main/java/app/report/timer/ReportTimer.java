/*
 * Runs periodic uploads of collected statistics: ticks run on a single-thread scheduled executor
 * and uploads on a second executor. startTimer creates the scheduler if needed and passes the
 * configured interval to reschedule. reschedule times the first TickTask run from the last tick
 * time, kept in memory and in the "tick" data file. Each tick re-reads the interval, reschedules
 * if it changed, then calls upload2, which submits no new upload while the previous one is still
 * running and guards each run with a lock named "report". stopTimer cancels the task and shuts
 * both executors down, and only startTimer can bring the timer back.
 */
package app.report.timer;

import android.content.Context;
import android.text.TextUtils;

import app.stats.sdk.core.ConfigStore;
import app.stats.sdk.core.SdkCore;
import app.stats.sdk.core.cache.ReportCache;
import app.stats.sdk.core.common.AppStateMonitor;
import app.stats.sdk.core.common.CommonUtils;
import app.stats.sdk.core.common.EpubUtils;
import app.stats.sdk.core.common.FileStore;
import app.stats.sdk.core.common.ProcessLock;
import app.stats.sdk.core.common.ReportData;
import app.stats.sdk.core.net.Uploader;
import app.stats.sdk.core.thread.StatsThreadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ReportTimer {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static ReportTimer instance;
    public final Context context;
    /**
     * Epoch milliseconds of the last upload run that got the lock; also written to the "tick" data
     * file so it survives a new instance.
     */
    public long lastTickTime;
    /**
     * In seconds. This is the largest first delay reschedule accepts before stopping instead. The
     * constructor replaces the default of 30 with the configured value.
     */
    public long maxGap = 30;
    public ScheduledFuture timerTask;
    /**
     * Active interval in seconds; TickTask compares it with the configured one to detect changes.
     */
    public long reportInterval;
    public ScheduledExecutorService timerExecutor;
    public ExecutorService executor;
    /**
     * Last submitted upload run; upload2 starts a new one only after this is done.
     */
    public Future<?> uploadTask;
    /**
     * Counts every upload2 call, including calls skipped because an upload was running; startTimer
     * resets it to zero.
     */
    public long uploadCount = 0;
    /**
     * Starts true so the first startTimer goes ahead; while false, startTimer does nothing.
     */
    public boolean stopped = true;
    /**
     * Starts true so the first upload run that gets the lock sends data even when canUpload is
     * false; that run clears it even if sending throws.
     */
    public boolean pendingReport = true;
    public int retryCount = 0;

    public ReportTimer(Context context) {
        // Only the application context is kept, so the Context passed in is not retained.
        this.context = context.getApplicationContext();
        AppStateMonitor.register(this.context, new AppStateMonitor.Listener() {
            @Override
            public final void onStateChanged(boolean foreground, int count) {
            }

            @Override
            public final void onEvent() {
                // Without keep-alive, an app state event stops the timer one second later on a
                // separate thread; if that sleep is interrupted the exception is swallowed and the
                // timer keeps running.
                if (!ConfigStore.isKeepAlive()) {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Thread.sleep(1000);
                                ReportTimer.this.stopTimer();
                            } catch (Exception unused) {
                            }
                        }
                    }).start();
                }
            }

            @Override
            public final void onStateUpdated(boolean foreground, int count) {
            }
        });
        // Reads the configured maxGap with the Context passed in, after the listener is
        // registered.
        this.maxGap = EpubUtils.getMaxGap(context);
    }

    /**
     * Creates the instance on first call only; Context arguments on later calls are ignored. The
     * method and the inner block both lock the class monitor.
     */
    public static synchronized ReportTimer getInstance(Context context) {
        ReportTimer reportTimer;
        synchronized (ReportTimer.class) {
            if (instance == null) {
                instance = new ReportTimer(context);
            }
            reportTimer = instance;
        }
        return reportTimer;
    }

    /**
     * cancel(true) interrupts a running tick. Both executors end up shut down, so later work needs
     * new ones. The method is synchronized with startTimer and upload2.
     */
    public final synchronized void stopTimer() {
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdown();
        }
        if (!(executor == null || executor.isShutdown())) {
            executor.shutdown();
        }
        stopped = true;
        CommonUtils.log("Timer", "stoped 定时器");
    }

    /**
     * interval is in seconds. The first delay is whatever is left of interval since the last tick. With interval = 60
     * and a tick 20 s ago, the first run comes after 40 s. With a tick 90 s ago, it runs at once.
     */
    public final void reschedule(long interval) {
        StringBuilder sb = new StringBuilder("上报间隔已由");
        sb.append(reportInterval);
        sb.append("变更为：");
        sb.append(interval);
        sb.append("秒");
        CommonUtils.log("Timer", sb.toString());
        // Stored before anything else, so a later TickTask sees the new value and does not
        // reschedule again.
        reportInterval = interval;
        if (!(timerTask == null || timerTask.isCancelled())) {
            // cancel(false) lets a running tick finish; this matters because TickTask calls
            // reschedule from inside its own run.
            timerTask.cancel(false);
        }
        if (interval > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long loadLastTickTime = loadLastTickTime(interval);
            // Elapsed whole seconds since the last tick; Math.abs makes a stored time in the
            // future count as elapsed time too.
            long abs = Math.abs(currentTimeMillis - loadLastTickTime) / 1000;
            long firstDelay = abs < interval ? interval - abs : 0;
            StringBuilder sb2 = new StringBuilder("ConnectionTimer interval:");
            sb2.append(interval);
            sb2.append(",FirstTime:");
            sb2.append(firstDelay);
            sb2.append(",span:");
            sb2.append(abs);
            sb2.append(",last:");
            sb2.append(loadLastTickTime);
            CommonUtils.log("Timer", sb2.toString());
            // Too long since the last tick: stop instead of scheduling.
            if (firstDelay > maxGap) {
                // With interval = 300 and a tick 10 s ago, the delay is 290. That is above a maxGap of
                // 30, so the timer stops.
                stopTimer();
                return;
            }
            // Relies on timerExecutor having been created by startTimer. Later runs follow every
            // interval seconds after the first delay.
            timerTask = timerExecutor.scheduleAtFixedRate(new TickTask(this), firstDelay, interval, TimeUnit.SECONDS);
            return;
        }
        // An interval of zero or below schedules nothing and shuts both executors down; startTimer
        // or upload2 creates fresh ones later.
        if (timerExecutor != null) {
            timerExecutor.shutdown();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Synchronized so that the check on uploadTask and the submit happen together. An executor
     * shut down by stopTimer or reschedule is recreated here.
     */
    public final synchronized void upload2() {
        CommonUtils.log("Timer", "call method upload()");
        uploadCount += 1;
        if (uploadTask == null || uploadTask.isDone()) {
            if (executor == null || executor.isShutdown()) {
                StatsThreadHelper.init(context);
                executor = StatsThreadHelper.wrap(CommonUtils.createExecutor());
            }
            uploadTask = executor.submit(new Runnable() {
                @Override
                public final void run() {
                    // When uploading is disabled, the worker stops the whole timer; shutdown does
                    // not interrupt this run, which just returns.
                    if (Uploader.isDisabled(ReportTimer.this.context)) {
                        ReportTimer.this.stopTimer();
                        return;
                    }
                    ProcessLock lock = null;
                    try {
                        CommonUtils.log("Timer", "try upload data");
                        lock = ProcessLock.create(ReportTimer.this.context, "report");
                        // If another holder has the lock, the run ends without touching
                        // lastTickTime, so the next reschedule still measures from the older tick.
                        if (!lock.tryLock()) {
                            CommonUtils.log("Timer", "locked");
                            return;
                        }
                        CommonUtils.log("Timer", "upload");
                        // The tick time is saved before sending, so a failed send still counts as
                        // a tick when the next first delay is computed.
                        ReportTimer.this.lastTickTime = System.currentTimeMillis();
                        CommonUtils.log("Timer", "update lastTickTime:" + ReportTimer.this.lastTickTime);
                        FileStore.write(EpubUtils.getDataPath(ReportTimer.this.context, "tick"), String.valueOf(ReportTimer.this.lastTickTime));
                        try {
                            // Sends when uploading is possible now, or once for the first run
                            // after creation through pendingReport.
                            if (CommonUtils.canUpload(ReportTimer.this.context) || ReportTimer.this.pendingReport) {
                                ReportTimer.this.retryCount = 0;
                                // Sends until nothing is pending, uploading is no longer possible or the retry limit is hit.
                                while (true) {
                                    ReportData.collect(ReportTimer.this.context);
                                    Context context = ReportTimer.this.context;
                                    if (Uploader.instance == null) {
                                        Uploader.init(context);
                                    }
                                    Uploader.instance.upload();
                                    ReportCache.flush();
                                    // retryCount is reset before each upload's loop, so every
                                    // upload gets at most four rounds.
                                    if (ReportTimer.this.retryCount >= 3 || !ReportData.hasPending(ReportTimer.this.context) || !CommonUtils.canUpload(ReportTimer.this.context)) {
                                        break;
                                    }
                                    ReportTimer.this.retryCount++;
                                }
                            }
                        } catch (Throwable th) {
                            CommonUtils.error("Timer", "", th);
                        } finally {
                            ReportTimer.this.pendingReport = false;
                        }
                    } catch (Throwable th2) {
                        CommonUtils.error("Timer", "", th2);
                    } finally {
                        // Errors from unlock or close are ignored so they cannot escape the
                        // worker.
                        if (lock != null) {
                            try {
                                lock.unlock();
                                lock.close();
                            } catch (Exception unused) {
                            }
                        }
                    }
                }
            });
            return;
        }
        // An overlapping call is only counted and logged; the running upload is not repeated
        // afterwards.
        CommonUtils.log("Timer", "now is uploading data");
    }

    public final synchronized void startTimer(long j) {
        // The argument is only logged; the interval actually used is read from config.
        CommonUtils.log("Timer", "start 定时器 times: ".concat(String.valueOf(j)));
        if (stopped) {
            stopped = false;
            uploadCount = 0;
            ConfigStore.isStorageReady();
            // stopTimer shuts the scheduler down, so a restart needs a new one.
            if (timerExecutor == null || timerExecutor.isShutdown()) {
                StatsThreadHelper.init(context);
                timerExecutor = StatsThreadHelper.wrapScheduled(Executors.newSingleThreadScheduledExecutor());
            }
            reschedule(CommonUtils.getConfigLong(context, SdkCore.Key.REPORT_INTERVAL));
        }
    }

    // Reads the stored tick time when the next tick would come within maxGap.
    public final long loadLastTickTime(long interval) {
        // Without ready storage, the in-memory value is returned unchanged.
        if (!ConfigStore.isStorageReady()) {
            return lastTickTime;
        }
        long abs = Math.abs(System.currentTimeMillis() - lastTickTime) / 1000;
        // The file is read only when the next tick is due within maxGap. A fresh instance has
        // lastTickTime 0, so the elapsed time is huge, the delay is 0, and the stored value is
        // read. With a tick 10 s ago in memory and interval 300, the delay is 290, above a maxGap
        // of 30, so the file is skipped.
        if ((interval > abs ? interval - abs : 0) <= maxGap) {
            try {
                String stored = FileStore.read(EpubUtils.getDataPath(context, "tick"));
                StringBuilder sb = new StringBuilder("get lastTickTime:");
                sb.append(String.valueOf(stored));
                CommonUtils.log("Timer", sb.toString());
                // An empty file keeps the in-memory value; a value that fails to parse is logged
                // and also leaves it unchanged.
                if (!TextUtils.isEmpty(stored)) {
                    lastTickTime = Long.parseLong(stored);
                }
            } catch (Exception e) {
                CommonUtils.error("Timer", "", e);
            }
        }
        return lastTickTime;
    }
}
