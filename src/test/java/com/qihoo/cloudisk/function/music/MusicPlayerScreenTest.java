package com.qihoo.cloudisk.function.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qihoo.cloudisk.R;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.net.ResultCallback;
import app.fragment.SessionSyncHelper;
import app.manager.GlobalManager;
import cloudserver.CloudServer;
import d.j.c.n.l.preview.PreviewLauncher;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/** Music opened from the file list plays in the player screen, whose buttons go to the next track, pause and change the mode. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerScreenTest {
    CloudServer server;
    Application application;

    @Before
    public void setUp() throws Exception {
        DatabaseHelper.instance = null;
        application = RuntimeEnvironment.getApplication();
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, server.baseUrl());
        CloudServer.Account me = server.addUser("10001", "20001", "alice");
        server.putFile(me, "/music/one.mp3", "first".getBytes("UTF-8"));
        server.putFile(me, "/music/two.mp3", "second".getBytes("UTF-8"));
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
        SessionSyncHelper.syncSession();
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void tearDown() {
        // the session this test signed in is left for no other test
        GlobalManager.getInstance().onUserLogout(RuntimeEnvironment.getApplication());
        GlobalManager.instance = null;
        DatabaseHelper.instance = null;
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

    private static NodeModel node(String nid, String path) {
        NodeModel node = new NodeModel();
        node.nid = nid;
        node.filePath = path;
        node.ownerQid = "10001";
        return node;
    }

    /** Hands the next command the screen sent to the service, as the system would. */
    private void deliver(ServiceController<MusicPlayerService> service, int id) throws InterruptedException {
        Intent[] command = {null};
        waitFor(() -> {
            Intent started;
            while (command[0] == null && (started = shadowOf(application).getNextStartedService()) != null) {
                if (MusicPlayerService.class.getName().equals(started.getComponent().getClassName())
                        && started.hasExtra("key.cmd.name")) {
                    command[0] = started;
                }
            }
            return command[0] != null;
        });
        service.withIntent(command[0]).startCommand(0, id);
    }

    @Test
    public void playsFromTheFileListAndFollowsTheScreensButtons() throws Exception {
        Activity files = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NodeModel one = node("1", "/music/one.mp3");
        List<NodeModel> folder = Arrays.asList(one, node("2", "/music/two.mp3"));
        new PreviewLauncher(0).start(files, one, folder);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), open.getComponent().getClassName());

        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service.get().onBind(new Intent());
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MusicPlayerService.class), binder);
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();

        // once bound, the screen hands the list to the service
        deliver(service, 1);
        waitFor(() -> service.get().isPlaying());
        TextView title = screen.findViewById(R.id.tv_play_song);
        waitFor(() -> "one".contentEquals(title.getText()));

        screen.findViewById(R.id.nextbtn).performClick();
        deliver(service, 2);
        waitFor(() -> service.get().isPlaying() && "two".contentEquals(title.getText()));

        screen.findViewById(R.id.pausebtn).performClick();
        deliver(service, 3);
        assertFalse(service.get().isPlaying());

        // list loop -> one track in a loop
        screen.findViewById(R.id.iv_playcircle).performClick();
        assertEquals(MusicPlayerService.MODE_SINGLE, binder.getPlayMode());
        service.destroy();
    }
}
