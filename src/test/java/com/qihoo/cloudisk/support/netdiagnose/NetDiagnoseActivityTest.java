package com.qihoo.cloudisk.support.netdiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.account4.SignedIn;
import com.qihoo.cloudisk.support.netdiagnose.logic.tasks.dns.DnsMessage;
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

    @Test
    public void diagnosisRunsAgainstTheConfiguredServerAndWritesAReport() throws Exception {
        assertEquals("127.0.0.1", HostConfig.hostList.getHosts()[0]);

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

    /** A DNS answer shorter than its twelve header bytes is no valid message, so the diagnosis does not read its flags. */
    @Test
    public void aDnsAnswerShorterThanItsHeaderIsNotValid() {
        assertFalse(DnsMessage.parse(new byte[] {0x12, 0x34, (byte) 0x81}, 0, 3).valid);
    }
}
