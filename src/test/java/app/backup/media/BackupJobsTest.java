package app.backup.media;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.backup.SdkConfig;
import app.manager.GlobalManager;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.UploadedSyncHolder;
import cloud.galrotro.sync.model.CloudAccount;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.utils.log.CrashHandler;

/**
 * Uploaded-list sync against the server stand-in: the account's uploaded list is synced into the
 * local table. (FakeMediaStore: the device's media store for the backup tests.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupJobsTest {
    /** The device's media store: the rows the test puts in (images only). */
    public static class FakeMediaStore extends ContentProvider {
        public static final List<Object[]> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (Object[] row : images) {
                    Object[] out = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        out[i] = column(row, projection[i]);
                    }
                    c.addRow(out);
                }
            }
            return c;
        }

        static Object column(Object[] row, String name) {
            switch (name) {
                case "_id": return row[0];
                case "_data": return row[1];
                case "bucket_display_name": return row[2];
                case "bucket_id": return row[3];
                case "_display_name": return new File((String) row[1]).getName();
                case "_size": return new File((String) row[1]).length();
                case "mime_type": return "image/jpeg";
                default: return 0L;
            }
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    CloudServer server;
    CloudServer.Account account;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = server.addUser("4001", "e4001", "backer");
        // the account's cloud files exist before it signs in (signing in may start the uploaded-list sync)
        server.putFile(account, "/Phone backup/Photos/Camera/a.jpg", new byte[] {1, 2, 3});
        server.putFile(account, "/Docs/notes.txt", new byte[] {4});
        app = RuntimeEnvironment.getApplication();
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
        FakeMediaStore.images.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(app);
        server.close();
    }

    @Test
    public void theUploadedListOfTheAccountIsSyncedIntoTheLocalTable() throws Exception {
        UploadedSyncCache.setHelper(DatabaseHelper.getInstance(app));

        UploadedSyncHolder holder = UploadedSyncCache.getSync(new CloudAccount(account.qid, account.eid));
        holder.registerListeners();

        CloudAccount cloudAccount = new CloudAccount(account.qid, account.eid);
        SignedIn.waitFor(() -> holder.getSync(1).getDbHandler().isSyncFinished(cloudAccount));
        Collection<?> images = holder.getSync(1).getDbHandler().queryPage(cloudAccount, 0, 10);
        assertEquals(1, images.size());
        assertEquals("a.jpg", ((com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem) images.iterator().next()).getName());
    }

    @Test
    public void theUploadedVideosOfTheAccountAreSyncedIntoTheLocalTableOnAFreshInstall() throws Exception {
        server.putFile(account, "/Phone backup/Videos/Camera/clip.mp4", new byte[] {5, 6});
        UploadedSyncCache.syncs.clear(); // a fresh install: no database or sync of an earlier start
        DatabaseHelper.instance = null;
        UploadedSyncCache.setHelper(DatabaseHelper.getInstance(app));

        UploadedSyncHolder holder = UploadedSyncCache.getSync(new CloudAccount(account.qid, account.eid));
        holder.registerListeners();

        CloudAccount cloudAccount = new CloudAccount(account.qid, account.eid);
        SignedIn.waitFor(() -> holder.getSync(4).getDbHandler().isSyncFinished(cloudAccount));
        Collection<?> videos = holder.getSync(4).getDbHandler().queryPage(cloudAccount, 0, 10);
        assertEquals(1, videos.size());
        assertEquals("clip.mp4", ((com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem) videos.iterator().next()).getName());
    }
}
