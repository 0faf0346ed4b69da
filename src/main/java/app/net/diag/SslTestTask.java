/*
 * Probes which SSL/TLS versions a host accepts on port 443, making one handshake per entry in
 * PROTOCOLS, and publishes the negotiated protocol and each peer certificate's details.
 * testProtocol tries each protocol on a fresh socket that enables only that version. It publishes
 * and swallows its own errors, so later protocols still run. As a result, execute reports success
 * whenever the host and network checks pass and the loop completes, however many protocols failed.
 */
package app.net.diag;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.net.task.base.NetDiagnosisTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL连接测试诊断类
 */
public class SslTestTask extends NetDiagnosisTask {
    /**
     * Tried in this order; each name is passed both to SSLContext.getInstance and to
     * setEnabledProtocols.
     */
    public final static String[] PROTOCOLS = {"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};

    public String host;

    public SslTestTask(String host) {
        this.host = host;
    }

    @Override
    public TaskResult execute() {
        TaskResult result = new TaskResult();
        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host";
            return result;
        }
        if (!isNetworkAvailable()) {
            result.message = "没有可用的网络链接";
            return result;
        }
        try {
            for (String protocol : PROTOCOLS) {
                testProtocol(protocol, host, 443);
            }
            result.success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SSLTestTask", "exec error: ", e);
            publish(NetDiagnosisTask.flagAll, "ERROR_SSLTestTask", "exec error: ", e, "\n");
        }
        return result;
    }

    // Accepts any certificate so that the peer's chain can be inspected and reported
    public X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    public final void testProtocol(String protocol, String host, int port) {
        publish(NetDiagnosisTask.flagAll, "", "SSL测试协议: ", protocol, " HOST: ", host, " :\n");
        SSLSocket socket = null;
        try {
            // A name the runtime does not provide makes getInstance throw, which the catch reports
            // for this protocol only.
            SSLContext sc = SSLContext.getInstance(protocol);
            sc.init(null, new TrustManager[]{trustAllManager}, null);
            socket = (SSLSocket)sc.getSocketFactory().createSocket();
            // Enabling only the protocol under test means the handshake either uses it or fails.
            socket.setEnabledProtocols(new String[]{protocol});
            // The connect waits at most 15 seconds; getSession then runs the handshake, and a
            // failed handshake can yield an invalid session rather than an exception, so the
            // protocol comparison below is what detects it.
            socket.connect(new InetSocketAddress(host, port), 15000);
            SSLSession ss = socket.getSession();
            publish(NetDiagnosisTask.flagAll, "", "会话使用协议: " + ss.getProtocol(), "\n");
            // A mismatch, compared case-insensitively, is reported as unsupported and skips all
            // certificate output.
            if (!protocol.equalsIgnoreCase(ss.getProtocol())) {
                publish(NetDiagnosisTask.flagAll, "", "不支持协议 ", protocol, "！\n");
                return;
            }

            Certificate[] certs = ss.getPeerCertificates();
            // The index runs from 1 so published certificate numbers start at 1, with certs[i - 1]
            // as the element.
            for (int i = 1; i <= certs.length; i++) {
                Certificate cert = certs[i - 1];
                publish(NetDiagnosisTask.flagAll, "", "证书", i, ":\n    类型: ", cert.getType(), "\n");
                // Only X.509 certificates get the detail lines and encoded body; others show just
                // their type.
                if (cert instanceof X509Certificate) {
                    X509Certificate x509Cert = (X509Certificate)cert;
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("subject: " +
                            x509Cert.getSubjectDN() + "\n", 1));
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("Issuer: " +
                            x509Cert.getIssuerDN() + "\n", 1));
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("SigAlg: " +
                            x509Cert.getSigAlgName() + "\n", 1));
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("NotBefore: " +
                            x509Cert.getNotBefore() + "\n", 1));
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("NotAfter: " +
                            x509Cert.getNotAfter() + "\n", 1));
                    publish(NetDiagnosisTask.flagAll, "", TextIndent.indent("SigAlgOID: " +
                            x509Cert.getSigAlgOID() + "\n", 1));
                    // The DER bytes are Base64-encoded between PEM-style markers and published
                    // with flagStream rather than flagAll. Base64.DEFAULT wraps lines and ends
                    // with a newline, so the end marker starts on its own line.
                    byte[] data = x509Cert.getEncoded();
                    if (null != data && data.length > 0) {
                        publish(NetDiagnosisTask.flagStream, "", "证书内容: \n");
                        publish(NetDiagnosisTask.flagStream, "", "-----BEGIN CERTIFICATE-----\n");
                        publish(NetDiagnosisTask.flagStream, "", new String(Base64.encode(data, Base64.DEFAULT)));
                        publish(NetDiagnosisTask.flagStream, "", "-----END CERTIFICATE-----\n");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SSLTestTask", "ssl test error: ", e);
            publish(NetDiagnosisTask.flagAll, "ERROR_SSLTestTask", "ssl test error: ", e, "\n");
        } finally {
            // Closing in finally covers the early return on a protocol mismatch as well as errors.
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
