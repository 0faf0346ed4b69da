package app.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.backup.SdkConfig;
import com.qihoo.cloudisk.utils.log.CrashHandler;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.transfer.TaskInfo;
import app.cloud.transfer.TransportWrapper;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/** Download a cloud file block by block into the download folder (issue 7). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadJobTest {
    CloudServer server;
    CloudServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = server.addUser("2001", "e2001", "tester");
        app = RuntimeEnvironment.getApplication();
        // what App.initSdks does before anything transfers
        SdkConfig.init(app, "", "760");
        new CrashHandler().init(app, "", "test", false);
        GlobalManager.instance = null;
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = account.qid;
        user.eid = account.eid;
        user.extra = account.eid;
        user.token = account.token;
        GlobalManager.getInstance().onUserLogin(user, null);
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(app);
        GlobalManager.instance = null;
        server.close();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    List<NodeModel> listRoot() throws Exception {
        final List<NodeModel> nodes = new ArrayList<>();
        final boolean[] done = {false};
        FileApiClient.getInstance().getNodeList(new ResultCallback<SyncResponse>() {
            @Override
            public void onSuccess(SyncResponse response) {
                nodes.addAll(response.nodeList);
                done[0] = true;
            }

            @Override
            public boolean onFailure(int code, String message) {
                done[0] = true;
                return false;
            }
        }, account.qid, "/", "", "", false, 0, 100);
        idleUntil(() -> done[0]);
        return nodes;
    }

    @Test
    public void downloadsAFileBlockByBlockWithTheCloudsBytes() throws Exception {
        byte[] content = new byte[1300000];
        new Random(7).nextBytes(content);
        server.putFile(account, "/big.bin", content);
        List<NodeModel> nodes = listRoot();
        assertEquals(1, nodes.size());

        DownloadManager2 downloads = GlobalManager.getInstance().getLegacyStore();
        downloads.addDownloadTasks(nodes, "", 0);
        GlobalManager.getInstance().userMeta.onInit(app, "wifi");

        final TransportWrapper list = new TransportWrapper(GlobalManager.getSession(), 1);
        idleUntil(() -> {
            List<TaskInfo> rows = list.queryDownloads(1);
            return rows.size() == 1 && (rows.get(0).status == 10000 || rows.get(0).status == 4444);
        });
        TaskInfo row = list.queryDownloads(1).get(0);
        assertEquals(10000, row.status);
        File file = new File(row.fileHash);
        assertTrue(file.getPath(), file.isFile());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertNotNull(nodes.get(0).fileHash);
    }
}
