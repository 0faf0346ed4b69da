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
import java.util.concurrent.Callable;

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
            // the row is marked finished just before the .tmp file is renamed, so wait for both
            return rows.size() == 1 && (rows.get(0).status == 4444
                    || rows.get(0).status == 10000 && new File(rows.get(0).fileHash).isFile());
        });
        TaskInfo row = list.queryDownloads(1).get(0);
        assertEquals(10000, row.status);
        File file = new File(row.fileHash);
        assertTrue(file.getPath(), file.isFile());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertNotNull(nodes.get(0).fileHash);
    }

    TaskInfo onlyRow(TransportWrapper list, Callable<Boolean> until) throws Exception {
        idleUntil(until);
        return list.queryDownloads(1).get(0);
    }

    @Test
    public void pauseResumeAndDeleteFromTheTransferList() throws Exception {
        server.putFile(account, "/a.txt", "hello".getBytes("UTF-8"));
        List<NodeModel> nodes = listRoot();
        DownloadManager2 downloads = GlobalManager.getInstance().getLegacyStore();
        final TransportWrapper list = new TransportWrapper(GlobalManager.getSession(), 1);
        // queued while the network has not started the managers yet: it waits (500)
        downloads.addDownloadTasks(nodes, "", 0);
        TaskInfo row = onlyRow(list, () -> list.queryDownloads(1).size() == 1);
        assertEquals(500, row.status);

        downloads.pauseJob(row.taskId);
        row = onlyRow(list, () -> list.queryDownloads(1).get(0).status == 1000);
        assertEquals(1000, row.status);

        downloads.retryJob(row.taskId);
        GlobalManager.getInstance().userMeta.onInit(app, "wifi");
        row = onlyRow(list, () -> list.queryDownloads(1).get(0).status == 10000
                && new File(list.queryDownloads(1).get(0).fileHash).isFile());
        File file = new File(row.fileHash);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        downloads.removeJob(row.taskId);
        idleUntil(() -> list.queryDownloads(1).isEmpty());
        // a finished download keeps its file when its row is deleted
        assertTrue(file.isFile());
    }

    @Test
    public void theTransferListSurvivesARestart() throws Exception {
        server.putFile(account, "/b.txt", "kept".getBytes("UTF-8"));
        List<NodeModel> nodes = listRoot();
        GlobalManager.getInstance().getLegacyStore().addDownloadTasks(nodes, "", 0);
        final TransportWrapper list = new TransportWrapper(GlobalManager.getSession(), 1);
        idleUntil(() -> list.queryDownloads(1).size() == 1);
        SDKUser user = GlobalManager.getInstance().getCurrentUser();

        // sign out (it asks the downloads to pause), close the database and sign in again
        GlobalManager.getInstance().onUserLogout(app);
        GlobalManager.getSession().dbHelper.close();
        GlobalManager.instance = null;
        GlobalManager.getInstance().onUserLogin(user, null);
        TransportWrapper again = new TransportWrapper(GlobalManager.getSession(), 1);
        List<TaskInfo> rows = again.queryDownloads(1);
        assertEquals(1, rows.size());
        assertEquals("/b.txt", rows.get(0).fileId);
        assertTrue(rows.get(0).status == 500 || rows.get(0).status == 1000);

        // "resume all" of the transfer list runs it to the end
        GlobalManager.getInstance().getLegacyStore().resumeAll();
        idleUntil(() -> again.queryDownloads(1).get(0).status == 10000);
    }

    @Test
    public void aFailedBlockIsRetriedUntilTheRetryLimitThenTheJobFails() throws Exception {
        server.putFile(account, "/c.bin", new byte[10]);
        GlobalManager.getInstance().getLegacyStore().addDownloadTasks(listRoot(), "", 0);
        final TransportWrapper list = new TransportWrapper(GlobalManager.getSession(), 1);
        idleUntil(() -> list.queryDownloads(1).size() == 1);
        long id = list.queryDownloads(1).get(0).taskId;

        // the manager's own failure handling for a job that is downloading its blocks
        DownloadManager manager = new DownloadManager(GlobalManager.getSession(), "download");
        DownloadJobInfo job = manager.jobStore.queryTask(manager.getDatabase(), id);
        job.stage = 1010;
        job.totalBlock = 1;
        DownloadBlock block = new DownloadBlock();
        int retries = app.task.net.DefaultConfig.class.newInstance().getMaxRetryCount();
        for (int i = 0; i < retries; i++) {
            manager.onDownloadFailed(job, block, new app.common.dialog.DownloadException("block failed"));
            assertEquals("retry " + i, 500, list.queryDownloads(1).get(0).status);
        }
        manager.onDownloadFailed(job, block, new app.common.dialog.DownloadException("block failed"));
        assertEquals(4444, list.queryDownloads(1).get(0).status);
        manager.markDestroyed();
        manager.release();
    }
}
