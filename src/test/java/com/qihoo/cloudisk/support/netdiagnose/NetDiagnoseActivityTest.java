package com.qihoo.cloudisk.support.netdiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.account4.SignedIn;
import cloudserver.CloudServer;

/** Network diagnosis from its screen: targets come from the server setting; the report is written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetDiagnoseActivityTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The diagnosis started from its screen and run to its end. */
    static NetDiagnoseActivity diagnose() throws Exception {
        NetDiagnoseActivity activity = Robolectric.buildActivity(NetDiagnoseActivity.class).setup().get();
        SignedIn.tapShown(activity.findViewById(com.qihoo.cloudisk.R.id.start_net_diagnose));
        assertEquals(View.GONE, activity.startLayout.getVisibility());

        long deadline = System.currentTimeMillis() + 60000;
        while (!activity.contentView.getText().toString().contains("检测结束")
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String shown = activity.contentView.getText().toString();
        assertTrue(shown, shown.contains("检测结束"));
        return activity;
    }

    @Test
    public void diagnosisRunsAgainstTheConfiguredServerAndWritesAReport() throws Exception {
        assertEquals("127.0.0.1", HostConfig.hostList.getHosts()[0]);

        NetDiagnoseActivity activity = diagnose();

        String path = activity.diagnoseTask.getReportPath();
        assertNotNull(path);
        String report = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("ping 127.0.0.1"));
        assertTrue(report, report.contains("DNS解析 127.0.0.1"));
        assertTrue(report, report.contains("IP地址\n127.0.0.1\n")); // the phone's address as the server saw it
        assertTrue(report, report.contains("外网IP: 127.0.0.1\n")); // the network info's external address, likewise

        SignedIn.tapShown(activity.findViewById(com.qihoo.cloudisk.R.id.send_report)); // share the report
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The phone's DNS server answers with fewer bytes than a DNS header: the answer is shown as an error. */
    @Test
    public void aDnsAnswerShorterThanItsHeaderIsShownAsAnError() throws Exception {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        try (DatagramSocket dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    dns.receive(query);
                    dns.send(new DatagramPacket(query.getData(), 3, query.getSocketAddress())); // only the id and a byte
                } catch (Exception e) {
                    // closed
                }
            }).start();
            String shown = diagnose().contentView.getText().toString();
            assertTrue(shown, shown.contains("DNS服务器 127.0.0.1:\n[ERROR_DnsTestTask]query error: DNS reply shorter than its header"));
        }
    }
}
