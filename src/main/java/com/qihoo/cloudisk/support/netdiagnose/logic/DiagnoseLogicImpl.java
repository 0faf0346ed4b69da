/*
 * Runs a network diagnosis on a background thread and writes a report file in app storage. It
 * first runs device-level tasks, then a set of probes for each host. Every task writes to one
 * shared report stream and also sends text through a single task listener. startDiagnose starts
 * the worker, and runDiagnose runs the tasks one after another by awaiting each. notifyOutput and
 * notifyFinished move callbacks onto the main thread.
 */
package com.qihoo.cloudisk.support.netdiagnose.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.cloudisk.sdk.core.sdcard.PathUtils;
import com.qihoo.cloudisk.sdk.utils.DeviceInfo;
import com.qihoo.cloudisk.support.netdiagnose.HostConfig;
import com.qihoo.cloudisk.support.netdiagnose.logic.tasks.DnsTestTask;
import com.qihoo.cloudisk.support.netdiagnose.logic.tasks.SystemInfoTask;
import app.net.diag.HttpTestTask;
import app.net.diag.IpAddressTask;
import app.net.diag.NetInfoTask;
import app.net.diag.PingTask;
import app.net.diag.SslTestTask;
import app.net.diag.TracerouteTask;
import app.net.task.base.NetDiagnosisTask;
import com.qihoo360.accounts.base.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagnoseLogicImpl implements DiagnoseLogic{

    private Context context;
    /**
     * The worker thread sets and clears this around runDiagnose, so isRunning is already false
     * when the finished callback is posted.
     */
    private boolean running = false;
    private String reportPath = null;
    private HostConfig.HostList hosts;
    private DiagnoseListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread a task
     * reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every task shares this listener. Results get a trailing newline; messages pass through
     * unchanged.
     */
    private NetDiagnosisTask.Listener taskListener = new NetDiagnosisTask.Listener() {
        @Override
        public void onResult(boolean success, String desc) {
            notifyOutput(desc + "\n");
        }
        @Override
        public void onMessage(String message){
            notifyOutput(message);
        }
    };

    public DiagnoseLogicImpl(Context context, HostConfig.HostList hostList, DiagnoseListener l) {
        this.context = context.getApplicationContext();
        this.hosts = hostList;
        this.listener = l;
    }

    /**
     * Returns at once. The finished callback is still posted when runDiagnose catches an error,
     * because that error never reaches this thread.
     */
    public final void startDiagnose(){
        Log.d("DiagnoseLogicImpl", "startDiagnose entry!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                runDiagnose();
                running = false;
                notifyFinished();
            }
        }).start();
    }

    public final boolean isRunning(){
        return running;
    }

    /**
     * Stays null until createReportStream opens the file, and stays null if opening fails.
     */
    public final String getReportPath(){
        return reportPath;
    }

    /**
     * Every task writes to one buffered stream, and awaitCompletion blocks until the task ends, so
     * tasks never overlap. With two hosts this runs 3 device tasks plus 5 probes per host, 13
     * tasks in all.
     */
    private final void runDiagnose(){
        OutputStream out = null;
        try{
            out = createReportStream(context);
            if(out != null){
                // 基础信息
                new IpAddressTask().setOutputStream(out).start41(context, taskListener)
                // 网络信息
                .awaitCompletion();

                new NetInfoTask().setOutputStream(out).start41(context, taskListener)
                // 系统信息
                .awaitCompletion();

                new SystemInfoTask().setOutputStream(out).start41(context, taskListener)
                // 域名检测
                .awaitCompletion();

                // Read at run time, so an ApiHostOverride in force narrows the probes to that
                // single host.
                String[] hosts = this.hosts.getHosts();
                if(hosts != null && hosts.length > 0){
                    for(String host : hosts){
                        // Ping
                        new PingTask(host).setOutputStream(out).start41(context, taskListener)
                        // trace route
                        .awaitCompletion();

                        new TracerouteTask(host).setOutputStream(out).start41(context, taskListener)
                                // dns test
                                .awaitCompletion();

                        new DnsTestTask(host).setOutputStream(out).start41(context, taskListener)
                                // http test
                                .awaitCompletion();

                        new HttpTestTask(host).setOutputStream(out).start41(context, taskListener)
                                // tcp test
                                .awaitCompletion();

                        new SslTestTask(host).setOutputStream(out).start41(context, taskListener)
                                .awaitCompletion();
                    }
                }
                // Pushes the buffered bytes to the file before finally closes the stream.
                out.flush();
            }else{
                // Reached when no report file could be opened; no task runs.
                notifyOutput("");
                notifyFinished();
            }
        }catch (Throwable e){
            // Any failure skips the remaining tasks; finally still closes the stream.
            e.printStackTrace();
            Log.e("DiagnoseLogicImpl", "diagnose error: ", e);
        }finally {
            if(out != null){
                StreamUtils.close(out);
            }
        }
    }

    /**
     * Callable from any thread. Delivery is deferred to the main thread, and nothing happens
     * without a listener.
     */
    private void notifyOutput(final String output){
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOutput(output);
                }
            });
        }
    }

    private void notifyFinished(){
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished();
                }
            });
        }
    }

    /**
     * Returns null when no path is available or opening fails; runDiagnose then runs no tasks.
     */
    private OutputStream createReportStream(Context context){
        OutputStream stream = null;
        try {
            String reportPath = buildReportPath(context);
            if (!TextUtils.isEmpty(reportPath)) {
                FileOutputStream fout = new FileOutputStream(buildReportPath(context));
                stream = new BufferedOutputStream(fout);
                this.reportPath = reportPath;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Builds the name from the formatted time plus .log, placed in the internal files directory.
     * Free space is measured at PathUtils.getPath(): with 1.5 MB free, target stays null and no
     * report is written.
     */
    private String buildReportPath(Context context){
        String file = "";
        String time = currentTimeStamp();
        file += time + ".log";
        String target = null;
        // requires the storage to be available with more than 2 MB free
        if(PathUtils.isAvailable() && DeviceInfo.getAvailableBytes(PathUtils.getPath()) > 2 * 1024 * 1024){
            target = context.getFilesDir().getAbsolutePath() + File.separator + file;
        }else{
            notifyOutput("");
        }
        Log.d("DiagnoseLogicImpl", "genReportFilePath: "+target);
        return target;
    }

    private String currentTimeStamp(){
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("");
        return format.format(d);
    }

    public void release(){

    }
}
