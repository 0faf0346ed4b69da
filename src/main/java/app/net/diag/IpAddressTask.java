/*
 * Fetches the device's address as a remote server reports it and publishes that answer, or
 * publishes the error if the request fails. readAddress does all the HTTP work and returns the
 * body unchanged to its caller.
 */
package app.net.diag;

import app.net.task.base.NetDiagnosisTask;

import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查询本机外网IP地址
 */
public class IpAddressTask extends NetDiagnosisTask {

    @Override
    public TaskResult execute() {
        TaskResult result = new TaskResult();
        try {
            // An exception from readAddress skips both publish calls, so only the error line
            // appears and success stays unset.
            String content = readAddress();
            publish(NetDiagnosisTask.flagAll, "", "IP地址", "\n");
            publish(NetDiagnosisTask.flagAll, "", content, "\n");
            result.success = true;
        } catch (Exception e) {
            e.printStackTrace();
            publish(NetDiagnosisTask.flagAll, "ERROR_IP_Address_task", "exec error: ", e, "\n");
        }
        return result;
    }

    /** The phone's address as the server answers it (NetInfoTask asks it too). */
    public static String readAddress() throws IOException {
        // The server setting (ApiHostOverride) sends this to the configured server when set.
        URL url = new URL(ApiHostOverride.baseUrl("http://login.360.cn/index.php?o=User&m=showClientIP"));
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        // Connect and read each have a 30 second timeout.
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        try {
            InputStream in = urlConnection.getInputStream();
            byte[] buf = new byte[1024 * 4];
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            // The inner finally closes the stream and the outer one disconnects, so both run even
            // when reading throws; the exception then reaches the caller.
            try {
                int len = 0;
                while ((len = in.read(buf)) > 0) {
                    byteOutput.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            // The body is decoded with the platform default charset and returned untrimmed.
            return new String(byteOutput.toByteArray());
        } finally {
            urlConnection.disconnect();
        }
    }
}
