package com.qihoo.cloudisk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import account.net.ResultCallback;
import app.fragment.SessionSyncHelper;
import app.player.PlayerControl;
import cloudserver.CloudServer;
import d.j.c.n.l.preview.PreviewLauncher;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/** A cloud video opened from the file list plays from its play URL, seeks, and resumes where it was left. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, server.baseUrl());
        CloudServer.Account me = server.addUser("10001", "20001", "alice");
        server.putFile(me, "/videos/clip.mp4", "movie".getBytes("UTF-8"));
        final boolean[] loggedIn = {false};
        app.account.AccountManager.getInstance().login(new BaseLoginInfo("q-10001", "t-10001", "10001"),
                new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onSuccess(WeltatroUser user) {
                        loggedIn[0] = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
        waitFor(() -> loggedIn[0]);
        // what the splash does on its way to the main screen
        SessionSyncHelper.syncSession();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static PlayerControl player(ActivityController<VideoPlayerActivity> controller) throws InterruptedException {
        waitFor(() -> controller.get().playerFragment != null && controller.get().playerFragment.playerControl != null);
        PlayerControl control = controller.get().playerFragment.playerControl;
        waitFor(control::isPlaying);
        return control;
    }

    @Test
    public void playsACloudVideoSeeksAndResumesWhereItWasLeft() throws Exception {
        Activity files = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NodeModel node = new NodeModel();
        node.nid = "1";
        node.filePath = "/videos/clip.mp4";
        node.ownerQid = "10001";
        new PreviewLauncher(0).start(files, node, Collections.singletonList(node));
        waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        PlayerControl control = player(first);
        assertEquals(120000, control.getDuration());

        // drag the progress bar to the middle (per mille of the length)
        control.commitSeek(500);
        waitFor(() -> control.getCurrentPosition() >= 60000);

        first.pause().stop().destroy();
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> !db.getVideoProgressDao().queryForAll().isEmpty());

        ActivityController<VideoPlayerActivity> again = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        PlayerControl resumed = player(again);
        assertTrue(resumed.getCurrentPosition() >= 60000);
        again.pause().stop().destroy();
    }
}
