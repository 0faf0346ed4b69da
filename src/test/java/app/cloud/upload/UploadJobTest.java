package app.cloud.upload;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.backup.SdkConfig;
import app.cloud.transfer.TaskInfo;
import app.cloud.transfer.TransportWrapper;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.utils.log.CrashHandler;

/** Upload local files to a cloud folder as a queue of block uploads: a file gone before its upload fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadJobTest {
    CloudServer server;
    CloudServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = server.addUser("3001", "e3001", "tester");
        app = RuntimeEnvironment.getApplication();
        // what App.initSdks does before anything transfers
        SdkConfig.init(app, "", "760");
        new CrashHandler().init(app, "", "test", false);
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = account.qid;
        user.eid = account.eid;
        user.extra = account.eid;
        user.token = account.token;
        GlobalManager.getInstance().onUserLogin(user, null);
        GlobalManager.getInstance().userMeta.onInit(app, "wifi");
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(app);
        server.close();
    }

    File localFile(String name, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), content);
        return file;
    }

    TaskInfo finishedUpload(TransportWrapper list) throws Exception {
        SignedIn.waitFor(() -> {
            List<TaskInfo> rows = list.queryUploads(1);
            return rows.size() == 1 && (rows.get(0).status == 10000 || rows.get(0).status == 4444);
        });
        return list.queryUploads(1).get(0);
    }

    @Test
    public void aFileThatNoLongerExistsFailsInTheTransferList() throws Exception {
        File file = localFile("gone.bin", 1000);
        UploadJobWrapper uploads = GlobalManager.getInstance().getNetworkTaskByType(1);
        uploads.uploadFiles(account.qid, Collections.singletonList(file), "/");
        file.delete();

        TaskInfo row = finishedUpload(new TransportWrapper(GlobalManager.getSession(), 1));
        assertEquals(4444, row.status);
        assertTrue(!server.exists(account, "/gone.bin"));
    }
}
