package com.qihoo.cloudisk.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.account.AccountManager;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;
import app.file.ui.share.SharedFolderFragment;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;

import com.qihoo.cloudisk.base.SplashActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        CloudServer.Account alice = server.addUser("10001", "20001", "alice");
        server.putFile(alice, "/docs/a.txt", "a".getBytes());
        server.putFile(alice, "/c.txt", "c".getBytes());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putBoolean("user_privacy_protocol_agreed", true).commit();
        app.manager.GlobalManager.instance = null; // the managers an earlier test left (static state) are not reused
        final boolean[] in = {false};
        AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"),
                new account.net.ResultCallback<WeltatroUser>() {
                    public void onSuccess(WeltatroUser user) { in[0] = true; }
                    public void onError(int code, String message) { }
                });
        waitFor(() -> in[0]);
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The program's start with a saved session: the splash signs in again and opens the main screen. */
    static MainActivity startMain() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !splash.get().loggingIn);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static List<String> shown(AbstractFileListFragment list) {
        List<String> out = new ArrayList<>();
        for (NodeModel n : list.fileListView.adapter.getDataList()) out.add(n.filePath);
        return out;
    }

    @Test
    public void theMainScreenOpensOnTheFilesTabWithTheServersFiles() throws Exception {
        MainActivity main = startMain();
        assertTrue(main.getTabHelper().getCurrentFragment() instanceof FileListFragment2);
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        waitFor(() -> files.getFileListFragment() != null && shown(files.getFileListFragment()).contains("/c.txt"));

        // open a folder, then back returns to the root
        NodeModel docs = null;
        for (NodeModel n : files.getFileListFragment().fileListView.adapter.getDataList()) {
            if ("/docs/".equals(n.filePath)) docs = n;
        }
        files.openNode(docs);
        waitFor(() -> shown(files.getFileListFragment()).contains("/docs/a.txt"));
        assertTrue(files.isDelayedStartEnabled());
        waitFor(() -> shown(files.getFileListFragment()).contains("/c.txt"));
    }

    @Test
    public void theTabsSwitch() throws Exception {
        MainActivity main = startMain();
        main.getTabHelper().selectTabAt(2);
        assertEquals(2, main.getTabHelper().getCurrentTab());
        assertTrue(main.getTabHelper().getCurrentFragment() instanceof SharedFolderFragment);
    }
}
