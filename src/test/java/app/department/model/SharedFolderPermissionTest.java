package app.department.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.backup.SdkConfig;
import app.common.network.NetResponse;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import cloudserver.CloudServer;

/** Who may view / upload / manage a shared folder (part L), set and read back through the file API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedFolderPermissionTest {

    CloudServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        CloudServer.Account admin = server.addUser("5001", "e5001", "admin");
        app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "", "760");
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = admin.qid;
        user.eid = admin.eid;
        user.extra = admin.eid;
        user.token = admin.token;
        GlobalManager.getInstance().onUserLogin(user, null);
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(app);
        server.close();
    }

    static void idle(boolean[] done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done[0]);
    }

    @Test
    public void aFolderKeepsWhoMayViewUploadAndManageIt() throws Exception {
        final boolean[] saved = new boolean[1];
        FileApiClient.getInstance().setSharePermission(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse result) {
                saved[0] = true;
            }

            @Override
            public boolean onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        }, "/Team", "{\"0\":{\"depart\":[],\"user\":[{\"qid\":\"5002\",\"name\":\"Viewer\"}]},\"read_all\":false,"
                + "\"1\":{\"depart\":[],\"user\":[]},\"upload_all\":true,"
                + "\"2\":{\"depart\":[],\"user\":[]},\"edit_all\":false}");
        idle(saved);

        final PermissionInfo[] read = new PermissionInfo[1];
        final boolean[] got = new boolean[1];
        FileApiClient.getInstance().getPermission(new ResultCallback<PermissionInfo>() {
            @Override
            public void onSuccess(PermissionInfo result) {
                read[0] = result;
                got[0] = true;
            }

            @Override
            public boolean onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        }, "/Team");
        idle(got);
        assertEquals("5002", read[0].permissions.readScope.users.get(0).getQid());
        assertFalse(read[0].permissions.readAll);
        assertTrue(read[0].permissions.uploadAll);
        assertFalse(read[0].permissions.editAll);
    }
}
