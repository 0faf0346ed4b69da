/*
 * Runs the system ping command with three echo requests against a host and publishes its indented
 * output. Before that it rejects an empty host, a host failing isValidHost, or a missing network.
 */
package app.net.diag;

import android.text.TextUtils;
import android.util.Log;

import app.net.task.base.NetDiagnosisTask;

/**
 * ping诊断类
 */
public class PingTask extends NetDiagnosisTask {
    public String host;

    public PingTask(String host) {
        this.host = host;
    }

    @Override
    public TaskResult execute() {
        Log.d("PingTask", "doExec entry!");
        //ping
        publish(NetDiagnosisTask.flagAll, "", "ping ", host, ":\n");
        TaskResult result = new TaskResult();
        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host\n";
            return result;
        }
        if (!isValidHost(host)) {
            result.message = "无效的host\n";
            return result;
        }
        if (!isNetworkAvailable()) {
            result.message = "没有可用的网络链接";
            return result;
        }
        // Success is set whatever the command printed, since its returned text is only published
        // and not inspected.
        String output = runCommand("ping", "-c", "3", host) + "\n";
        publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(output, 1));
        result.success = true;
        return result;
    }

    /**
     * The leading-dash check keeps the host from being read as a ping option; the allowed
     * characters cover names, IPv4, and IPv6 with a scope suffix such as fe80::1%wlan0.
     */
    private static boolean isValidHost(String host) {
        return !host.startsWith("-") && host.matches("[A-Za-z0-9._:%\\-]+");
    }
}
