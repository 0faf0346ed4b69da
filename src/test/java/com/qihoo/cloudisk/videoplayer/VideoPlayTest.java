package com.qihoo.cloudisk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.videoplayer.screencast.ControlPanelActivity;
import com.qihoo.cloudisk.videoplayer.view.BatteryProgressBar;
import com.qihoo.cloudisk.videoplayer.view.ClockTextView;
import com.qihoo.cloudisk.videoplayer.screencast.FindingDeviceDialog;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.jni.UPnP;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import account.net.ResultCallback;
import app.fragment.SessionSyncHelper;
import app.manager.GlobalManager;
import app.player.PlayerControl;
import cloudserver.CloudServer;
import d.j.c.n.l.preview.PreviewLauncher;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;

/**
 * A cloud video opened from the file list plays from its play URL, seeks, and resumes where it was left; from the
 * player it is cast to a TV, which the control panel then plays, pauses and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    CloudServer server;

    @Before
    public void setUp() throws Exception {
        // the app's database helper is kept once made; this test's app gets its own
        DatabaseHelper.instance = null;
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

    private static PlayerControl player(ActivityController<VideoPlayerActivity> controller) throws InterruptedException {
        waitFor(() -> controller.get().playerFragment != null && controller.get().playerFragment.playerControl != null);
        PlayerControl control = controller.get().playerFragment.playerControl;
        waitFor(control::isPlaying);
        return control;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent openFromTheFileList() throws InterruptedException {
        Activity files = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NodeModel node = new NodeModel();
        node.nid = "1";
        node.filePath = "/videos/clip.mp4";
        node.ownerQid = "10001";
        new PreviewLauncher(0).start(files, node, Collections.singletonList(node));
        waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void playsACloudVideoSeeksAndResumesWhereItWasLeft() throws Exception {
        Intent open = openFromTheFileList();

        ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        PlayerControl control = player(first);
        assertEquals(120000, control.getDuration());

        // the clock and battery overlay
        View screen = first.get().playerFragment.rootView;
        ClockTextView clock = find(screen, ClockTextView.class);
        assertTrue(clock.getText().toString().matches("\\d{1,2}:\\d{2}"));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, find(screen, BatteryProgressBar.class).getProgress());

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

    @Test
    public void castsTheVideoToATvAndControlsItThere() throws Exception {
        UPnP.addDevice("uuid:tv-1", "Living room TV");
        try {
            ActivityController<VideoPlayerActivity> player =
                    Robolectric.buildActivity(VideoPlayerActivity.class, openFromTheFileList()).setup();
            player(player);
            player.get().playerFragment.castButton.performClick();
            FindingDeviceDialog search = (FindingDeviceDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> search.adapter.getItemCount() == 1);
            assertEquals("Living room TV", search.adapter.getData(0).getName());

            // tap the TV in the list
            RecyclerView list = search.recyclerView;
            waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
            View row = list.getChildAt(0);
            float x = row.getLeft() + row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Intent panelIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ControlPanelActivity.class.getName(), panelIntent.getComponent().getClassName());

            ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class, panelIntent).setup().get();
            View pause = panel.findViewById(R.id.btn_pause);
            View play = panel.findViewById(R.id.btn_play);
            waitFor(() -> pause.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, panel.findViewById(R.id.layout_connecting).getVisibility());

            pause.performClick();
            waitFor(() -> play.getVisibility() == View.VISIBLE);

            panel.findViewById(R.id.btn_quit).performClick();
            assertTrue(panel.isFinishing());
            player.pause().stop().destroy();
        } finally {
            UPnP.removeDevice("uuid:tv-1");
        }
    }

    @Test
    public void aVideoTheServerWillNotStreamShowsThePlayersErrorAndCloses() throws Exception {
        // the stream behind the play URL is refused: the platform player reports an I/O error once it reads
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo refused = new ShadowMediaPlayer.MediaInfo(120000, 0);
            refused.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return refused;
        });
        ActivityController<VideoPlayerActivity> player =
                Robolectric.buildActivity(VideoPlayerActivity.class, openFromTheFileList()).setup();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return player.get().isFinishing();
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vp_play_wrong), ShadowToast.getTextOfLatestToast());
    }
}
