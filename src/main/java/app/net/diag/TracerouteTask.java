/*
 * Traces the route to a host by sending one ping per hop with a rising TTL and reading the
 * replying address from each ping's text output. execute checks the host and network, then
 * traceRoute runs the loop, calling runCommand for each hop and parsePingOutput to turn its text
 * into a TraceResult. Hop lines are published as they arrive, and the raw ping output goes to the
 * stream only after the loop ends.
 */
package app.net.diag;

import android.text.TextUtils;
import android.util.Log;

import app.net.task.base.NetDiagnosisTask;

/**
 * 逐跳追踪
 */
public class TracerouteTask extends NetDiagnosisTask {
    public static class TraceResult {
        public boolean reachable = false;
        public String from = "";
        public String output = "";
    }

    public String host;

    public TracerouteTask(String host) {
        this.host = host;
    }

    /**
     * An empty host gives a failed result with an empty message and runs no ping. Otherwise
     * success comes from traceRoute, which returns false only when it throws, so a trace that
     * never reaches the host within the hop limit still reports success.
     */
    @Override
    public TaskResult execute() {

        Log.d("TracerouteTask", "doExec entry!");
        TaskResult result = new TaskResult();

        //ping目的主机
        if (TextUtils.isEmpty(host)) {
            result.message = "";
        } else {
            if (!isNetworkAvailable()) {
                result.message = "没有可用的网络链接";
            } else {
                result.success = traceRoute(host);
                this.publish(NetDiagnosisTask.flagAll, "", "\n");

            }
        }

        return result;
    }


    /**
     * Scans every line, and a later match overwrites an earlier one. A line containing "from" sets
     * from to the next word, plus the word after it when that word starts with "(". For example,
     * "From hopA (hopB) icmp_seq=1 Time to live exceeded" gives "hopA(hopB)", and "64 bytes from
     * hopA: icmp_seq=1" gives "hopA:". Empty input returns an empty from with reachable false.
     */
    public final TraceResult parsePingOutput(String output) {
        TraceResult ret = new TraceResult();
        ret.output = output;
        if (TextUtils.isEmpty(output)) {
            return ret;
        }

        String[] lines = output.split("\n");
        if (lines == null || lines.length <= 0) {
            return ret;
        }

        //解析 "From <地址> (<地址>) icmp_seq=1 Time to live exceeded"
        //以及 "1 packets transmitted, 1 received, 0% packet loss, time 1ms"
        for (String line : lines) {
            String tmp = line.toLowerCase();
            Log.d("TracerouteTask", "tmp: " + tmp);
            if (tmp.contains("from")) {
                int from = tmp.indexOf("from ");
                from += "from ".length();
                int pos = tmp.indexOf(" ", from);
                if (pos > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(line.substring(from, pos));
                    pos += " ".length();
                    String addr;
                    if (tmp.indexOf(" ", pos) > 0) {
                        addr = line.substring(pos, tmp.indexOf(" ", pos));
                    } else {
                        addr = line.substring(pos);
                    }
                    if (addr.startsWith("(")) {
                        sb.append(addr);
                    }
                    ret.from = sb.toString();
                } else {
                    ret.from = line.substring(from);
                }
            }

            // A summary line such as "1 packets transmitted, 1 received, 0% packet loss" marks the
            // hop reachable, and "100%" marks it unreachable. With no summary line, reachable
            // stays false.
            if (tmp.contains("transmitted") && tmp.contains("received") && tmp.contains("loss")) {
                if (tmp.contains("100%")) {
                    ret.reachable = false;
                } else {
                    ret.reachable = true;
                }
            }
        }

        return ret;
    }

    public final boolean traceRoute(String host) {

        // Seconds for ping's -w deadline: 10 on Wi-Fi, and 15 otherwise or when the Wi-Fi check
        // fails.
        int timeout = 10;
        try {
            boolean wifi = isWifiNetwork();
            timeout = wifi ? 10 : 15;

            publish(NetDiagnosisTask.flagAll, "", "Trace to ", host);
            publish(NetDiagnosisTask.flagCallback, "", "（此处可能比较耗时，请耐心等待）");
            publish(NetDiagnosisTask.flagAll, "", ":\n");

            // The host becomes a command argument, so a leading '-' would be read as a ping
            // option. The exception is caught below, so an invalid host publishes an error and
            // returns false.
            if (!isValidHostArgument(host)) {
                throw new IllegalArgumentException("invalid host: " + host);
            }

            StringBuilder streamOutput = new StringBuilder();
            final int MaxTTL = 5;
            // Sends pings with TTL 1 to 5 and stops at the first hop whose reply shows less than
            // 100% loss.
            for (int i = 1; i <= MaxTTL; i++) {
                publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(i + ". ", 1));
                String[] execCmd = {"ping", "-c", "1", "-w", String.valueOf(timeout), "-t", String.valueOf(i), host};

                streamOutput.append("");
                streamOutput.append(timeout);
                streamOutput.append("");
                streamOutput.append(i);
                streamOutput.append(" :\n");

                String out = runCommand(execCmd);
                TraceResult r = parsePingOutput(out);

                publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(r.from, 1), "\n");

                streamOutput.append("");
                streamOutput.append(r.output);
                streamOutput.append("\n");

                if (r.reachable) {
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(host, 2), "\n");
                    break;
                }
            }

            publish(NetDiagnosisTask.flagStream, "", "");

            publish(NetDiagnosisTask.flagStream, "", TextIndent.indent(streamOutput.toString(), 1));

            return true;
        } catch (Throwable e) {
            Log.e("TracerouteTask", "pingTrace error: ", e);
            // Errors go to both sinks tagged [ERROR_TracerouteTask]. The callback gets the
            // exception's localized message and the stream gets its stack trace.
            publish(NetDiagnosisTask.flagAll, "ERROR_TracerouteTask", "pingTrace error:", e, "\n");
        }
        return false;
    }

    /**
     * Rejects null, empty, a leading '-' and any whitespace or control character. Every other
     * character passes.
     */
    private static boolean isValidHostArgument(String host) {
        if (host == null || host.isEmpty() || host.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

}
