/*
 * Checks whether a host answers plain HTTP by opening a socket on port 80, sending a minimal GET
 * request, and publishing the raw response with the time it took. execute returns early with a
 * message when the host is empty or no network is available. It sets success only after the whole
 * response has been read and published. Any failure is published as an error line instead.
 */
package app.net.diag;

import android.text.TextUtils;
import android.util.Log;

import app.net.task.base.NetDiagnosisTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Http连接测试诊断类
 */
public class HttpTestTask extends NetDiagnosisTask {

    public String host;

    public HttpTestTask(String host) {
        this.host = host;
    }

    @Override
    public TaskResult execute() {
        Log.d("HttpTestTask", "doExec entry!");
        TaskResult result = new TaskResult();

        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host\n";
            return result;
        }
        if (!isNetworkAvailable()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        Socket socket = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            socket = new Socket(host, 80);
            // A read that stalls for 15 seconds throws, and the catch turns that into a published
            // error.
            socket.setSoTimeout(15000);
            out = socket.getOutputStream();
            in = socket.getInputStream();
            publish(NetDiagnosisTask.flagAll, "", "发送HTTP GET请求到: ", host, "\n");
            // Connection: close asks the server to close after its reply, so the read loop below
            // ends when read returns -1 instead of waiting out the timeout.
            String s = "GET / HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n";
            // Timing starts just before the request is written, so it covers sending plus
            // receiving the full response, not the connect.
            long start = System.currentTimeMillis();
            out.write(s.getBytes());
            out.flush();
            byte[] buf = new byte[1024 * 4];

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            int len = 0;
            while ((len = in.read(buf)) > 0) {
                byteOutput.write(buf, 0, len);
            }
            String content = byteOutput.toString();
            content = new String(byteOutput.toByteArray());
            long time = System.currentTimeMillis() - start;
            String tip2 = "HTTP服务器响应（耗时：";
            publish(NetDiagnosisTask.flagAll, "", tip2, time, "ms）:\n");
            // The whole response, status line and headers included, is published as it was decoded
            // with the platform default charset.
            publish(NetDiagnosisTask.flagAll, "", content, "\n");
            result.success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("HttpTestTask", "exec error: " + e);
            publish(NetDiagnosisTask.flagAll, "ERROR_HttpTestTask", "exec error: ", e, "\n");
        } finally {
            // Streams are closed before the socket, and close errors are ignored so cleanup never
            // overrides the result already built.
            if (null != out) {
                try {
                    out.close();
                } catch (Throwable e) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
            if (null != socket) {
                try {
                    socket.close();
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }
}
