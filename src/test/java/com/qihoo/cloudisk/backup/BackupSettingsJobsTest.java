package com.qihoo.cloudisk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.backup.media.AlbumNameFormatter;
import app.backup.media.BackupConditions;
import com.qihoo.cloudisk.sdk.core.backup.AutoBackupService;
import app.backup.media.BackupJobsTest;
import app.backup.media.MediaPaths;
import app.account4.SignedIn;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.base.SplashActivity;
import app.account2.SessionManager;
import cloud.galrotro.sync.UploadedSyncCache;

/**
 * Auto backup from the program's screens and service: turn backup on and allow mobile data (the
 * status and last backup time show), choose the albums that are backed up, and a new photo in the
 * media store is uploaded in the background by AutoBackupService.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsJobsTest {
    CloudServer server;
    CloudServer.Account account;
    Application app;
    SignedIn signedIn;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app = RuntimeEnvironment.getApplication();
        cloud.galrotro.sync.NodeSourceImpl.instance = null; // a client of this test's server
        account = server.addUser("7001", "e7001", "owner");
        signedIn = SignedIn.start(server, account);
        // then the program starts from the splash with that session
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SignedIn.waitFor(() -> !splash.get().loggingIn && GlobalManager.getInstance().isLoggedIn());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BackupJobsTest.FakeMediaStore.images.clear();
        Robolectric.setupContentProvider(BackupJobsTest.FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        SessionManager.logout(app);
        UploadedSyncCache.syncs.clear();
        AutoBackupService.isForeground = false;   // static: a foreground start sets it for the whole process
        signedIn.close();
    }

    @Test
    public void turningBackupOnAndAllowingMobileDataIsStoredAndTheStatusShows() throws Exception {
        ActivityController<BackupSettingsActivity> screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup();
        BackupSettingsActivity activity = screen.get();
        assertFalse(new BackupConditions().isBackupEnabled());

        SignedIn.tapShown(activity.backupSwitch);
        shadowOf(Looper.getMainLooper()).idle();
        activity.include4gSwitch.requestRectangleOnScreen(new android.graphics.Rect(0, 0, 1, 1), true);   // scrolled to, as a user does
        SignedIn.tapShown(activity.include4gSwitch);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new BackupConditions().isBackupEnabled());
        assertTrue(new BackupConditions().isNetworkAllowed());
        assertEquals(android.view.View.VISIBLE, activity.backupStatusView.getVisibility());
        assertFalse(TextUtils.isEmpty(activity.lastTimeText.getText()));
    }

    @Test
    public void theHelpOpensTheFaqWhoseSettingsTurnOnForegroundBackup() throws Exception {
        BackupSettingsActivity screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        android.widget.TextView help = screen.findViewById(com.qihoo.cloudisk.R.id.backup_help);
        help.requestRectangleOnScreen(new android.graphics.Rect(0, 0, 1, 1), true);   // scrolled to
        SignedIn.tapShown(SignedIn.shownWith(help, "Help"));
        BackupFaqActivity faq = SignedIn.next(screen, BackupFaqActivity.class);
        SignedIn.shownWith(faq.titleBar.getRightButton().findViewById(com.qihoo.cloudisk.R.id.text_view), faq.getString(com.qihoo.cloudisk.R.string.setting));
        SignedIn.tapShown(faq.titleBar.getRightButton());
        BackupFaqSettingActivity settings = SignedIn.next(faq, BackupFaqSettingActivity.class);
        shadowOf(app).clearStartedServices();

        SignedIn.tapShown(settings.findViewById(com.qihoo.cloudisk.R.id.foreground_backup_open));

        android.content.Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoBackupService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getAction(), started.getAction().endsWith(".START_FOREGROUND"));
    }

    @Test
    public void aForegroundStartWithoutALaunchIntentStillGoesForeground() throws Exception {
        app.getPackageManager().setComponentEnabledSetting(new android.content.ComponentName(app, SplashActivity.class),
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);   // launcher icon hidden
        shadowOf(app).clearStartedServices();
        AutoBackupService.startForegroundMode(app);

        AutoBackupService service = Robolectric.buildService(AutoBackupService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();

        org.junit.Assert.assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aChosenAlbumIsStoredForBackup() throws Exception {
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "IMG_2.jpg");
        Files.write(photo.toPath(), new byte[30000]);
        String bucketId = String.valueOf(camera.getAbsolutePath().toLowerCase().hashCode());
        BackupJobsTest.FakeMediaStore.images.add(new Object[] {2, photo.getAbsolutePath(), "Camera", bucketId});
        ActivityController<BackupSelectAlbumActivity> screen = Robolectric.buildActivity(BackupSelectAlbumActivity.class).setup();
        SignedIn.waitFor(() -> screen.get().adapter.getItemCount() >= 1);
        RecyclerView list = screen.get().listView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        SignedIn.tapShown(list.findViewHolderForAdapterPosition(0).itemView);
        screen.get().onBackPressed();

        assertEquals(Collections.singletonList(bucketId), MediaPaths.readStoredPaths());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void aNewPhotoInTheMediaStoreIsUploadedInTheBackground() throws Exception {
        // backup on, mobile data allowed, the album chosen (what the settings screens store)
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        camera.mkdirs();
        String bucketId = String.valueOf(camera.getAbsolutePath().toLowerCase().hashCode());
        BackupConditions settings = new BackupConditions();
        settings.setBackupEnabled(true);
        settings.setNetworkAllowed(true);
        MediaPaths.savePaths(Collections.singletonList(bucketId));
        // the service App started, as the system runs it
        Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 1);

        File photo = new File(camera, "IMG_3.jpg");
        byte[] content = new byte[60000];
        new java.util.Random(3).nextBytes(content);
        Files.write(photo.toPath(), content);
        BackupJobsTest.FakeMediaStore.images.add(new Object[] {3, photo.getAbsolutePath(), "Camera", bucketId});
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        String remote = AlbumNameFormatter.IMAGE_ROOT + "Camera/IMG_3.jpg";
        SignedIn.waitFor(() -> server.exists(account, remote));
        org.junit.Assert.assertArrayEquals(content, server.fileContent(account, remote));
    }
}
