package com.qihoo.cloudisk.support.netdiagnose.logic.tasks;

import android.text.TextUtils;

import com.qihoo.cloudisk.support.netdiagnose.SystemPropertyReader;
import com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns.DNSDefinitions;
import com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns.DnsMessage;

import app.net.diag.TextIndent;
import app.net.task.base.NetDiagnosisTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * 域名检测: resolves the host through the system resolver and, when the system names a DNS
 * server (net.dns1), asks that server directly with an A query and reports its answer.
 */
public class DnsTestTask extends NetDiagnosisTask {

    public String host;

    public DnsTestTask(String host) {
        this.host = host;
    }

    @Override
    public TaskResult execute() {
        TaskResult result = new TaskResult();
        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host\n";
            return result;
        }
        publish(NetDiagnosisTask.flagAll, "", "DNS解析 ", host, ":\n");
        try {
            long start = System.currentTimeMillis();
            InetAddress[] addresses = InetAddress.getAllByName(host);
            long time = System.currentTimeMillis() - start;
            for (InetAddress address : addresses) {
                publish(NetDiagnosisTask.flagAll, "", TextIndent.indent(address.getHostAddress(), 1), "\n");
            }
            publish(NetDiagnosisTask.flagAll, "", "    耗时: ", time, "ms\n");
            result.success = true;
        } catch (Throwable e) {
            publish(NetDiagnosisTask.flagAll, "ERROR_DnsTestTask", "exec error: ", e, "\n");
        }

        String server = SystemPropertyReader.getProperty("net.dns1");
        if (!TextUtils.isEmpty(server)) {
            queryServer(server);
        }
        return result;
    }

    public final void queryServer(String server) {
        DatagramSocket socket = null;
        try {
            DnsMessage query = DnsMessage.createQuery(new Random().nextInt(0xffff), host,
                    DNSDefinitions.QRType.em1Address);
            byte[] data = query.toBytes();
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(server), 53));
            byte[] buf = new byte[1024];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            socket.receive(answer);
            DnsMessage response = DnsMessage.parse(buf, 0, answer.getLength());
            publish(NetDiagnosisTask.flagAll, "", "DNS服务器 ", server, ":\n");
            if (!response.header.valid) {
                throw new IOException("DNS reply shorter than its header");
            }
            publish(NetDiagnosisTask.flagCallback, "", TextIndent.indent(response.summarize(), 1), "\n");
            publish(NetDiagnosisTask.flagStream, "", TextIndent.indent(response.describe(), 1), "\n");
        } catch (Throwable e) {
            publish(NetDiagnosisTask.flagAll, "ERROR_DnsTestTask", "query error: ", e, "\n");
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
