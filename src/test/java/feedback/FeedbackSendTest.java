package feedback;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.backup.SdkConfig;
import app.common.network.NetResponse;
import app.net.api.ResultCallback;
import cloudserver.CloudServer;
import cloudserver.MeMethods;

/** Sending feedback (part N): text and a picture reach the feedback server of the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSendTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        SdkConfig.init(RuntimeEnvironment.getApplication(), "", "760");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void feedbackWithAPictureIsDelivered() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        final int[] code = {-1};
        FeedbackManager.getInstance().submitFeedback(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse result) {
                code[0] = result.errorCode;
            }

            @Override
            public boolean onFailure(int errorCode, String message) {
                code[0] = errorCode;
                return true;
            }
        }, false, "Uploads stall at 99%", "tester@example.org", picture.getAbsolutePath());
        long deadline = System.currentTimeMillis() + 20000;
        while (code[0] == -1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, code[0]);
        assertTrue(MeMethods.FEEDBACK.contains("Uploads stall at 99%"));
    }
}
