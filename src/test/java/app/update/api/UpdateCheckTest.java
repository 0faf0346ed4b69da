package app.update.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.api.ResultCallback;
import app.update.VersionComparator;
import cloudserver.CloudServer;
import cloudserver.MeMethods;

/** App update check (part N) against the update server of the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
    }

    @After
    public void tearDown() {
        MeMethods.latestVersionCode = 1;
        MeMethods.latestVersionName = "1.0.0";
        server.close();
    }

    @Test
    public void theCheckReportsTheServersVersionAndPackage() throws Exception {
        MeMethods.latestVersionCode = 900;
        MeMethods.latestVersionName = "9.0.0";
        final UpdateInfo[] answer = new UpdateInfo[1];
        UpdateApi.getInstance().checkUpdate(1, new ResultCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo result) {
                answer[0] = result;
            }

            @Override
            public boolean onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Integer.valueOf(900), answer[0].getVersionCode());
        assertTrue(answer[0].getUrl().endsWith("/_me/app.apk"));
        assertTrue(VersionComparator.isNewerVersion(answer[0].getVersionName(), "1.0.0"));
    }
}
