package com.qihoo.cloudisk.videoplayer;

import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;


import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.videoplayer.screencast.ControlPanelActivity;
import com.qihoo.cloudisk.videoplayer.view.BatteryProgressBar;
import com.qihoo.cloudisk.videoplayer.view.ClockTextView;
import com.qihoo.cloudisk.videoplayer.screencast.FindingDeviceDialog;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.jni.UPnP;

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


import app.account4.SignedIn;
import app.player.PlayerControl;

/**
 * A cloud video opened from the main screen's Files tab plays from its play URL (clock and battery overlay, volume,
 * brightness and seek gestures) and resumes where it was left; from the player it is cast to a TV, which the control
 * panel then plays, pauses and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("10001");
        session.server.putFile(session.account, "/videos/clip.mp4", "movie".getBytes("UTF-8"));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static PlayerControl player(ActivityController<VideoPlayerActivity> controller) {
        waitFor(() -> controller.get().playerFragment != null && controller.get().playerFragment.playerControl != null);
        PlayerControl control = controller.get().playerFragment.playerControl;
        waitFor(control::isPlaying);
        return control;
    }

    /** A finger moved up half the screen at x. */
    static void swipeUp(View view, float x, int height) {
        drag(view, x, height * 0.75f, x, height * 0.25f);
    }

    /** A finger moved sideways from x0 to x1 at y. */
    static void swipe(View view, float x0, float x1, float y) {
        drag(view, x0, y, x1, y);
    }

    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 5f, y0 + (y1 - y0) * step / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The user opens the main screen's Files tab, the folder and the video. */
    private static Intent openFromTheFileList() {
        Intent open = FilesTabOpen.open("/videos/", "/videos/clip.mp4");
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

        // the surface fills the screen, the controls lie over it
        assertEquals(screen.getHeight(), first.get().playerFragment.textureView.getHeight());
        SignedIn.shownWith(first.get().playerFragment.playButton, null);

        // three seconds in: the time played and the bar follow the position, not the length
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.currenttime)).getText().toString().matches("0:0[23]"));
        int bar = first.get().playerFragment.progressBar.getProgress();
        assertTrue(String.valueOf(bar), bar >= 16 && bar <= 25);

        // a swipe up on the right half raises the volume, on the left half the brightness
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        View surface = first.get().playerFragment.textureView;
        int width = first.get().getWindowManager().getDefaultDisplay().getWidth();
        int height = first.get().getWindowManager().getDefaultDisplay().getHeight();
        swipeUp(surface, width * 0.75f, height);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);
        swipeUp(surface, width * 0.25f, height);
        assertTrue(first.get().getWindow().getAttributes().screenBrightness > 0.5f);

        // a swipe to the right across most of the screen seeks forward (a full width is a tenth of the length)
        swipe(surface, width * 0.1f, width * 0.9f, height / 2f);
        waitFor(() -> control.getCurrentPosition() >= 9000);

        first.pause().stop().destroy();
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> !db.getVideoProgressDao().queryForAll().isEmpty());

        ActivityController<VideoPlayerActivity> again = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        PlayerControl resumed = player(again);
        assertTrue(resumed.getCurrentPosition() >= 9000);
        again.pause().stop().destroy();
    }

    @Test
    public void theLoadingViewHidesOnceTheVideoPlays() throws Exception {
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, openFromTheFileList()).setup();
        player(player);   // from the start of the video: no seek to hide the loading view
        assertEquals(View.INVISIBLE, player.get().playerFragment.loadingView.getVisibility());
        player.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheSeekBarThatMovesNothingKeepsThePlace() throws Exception {
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, openFromTheFileList()).setup();
        PlayerControl control = player(player);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        // the thumb is touched and let go where it is: no change arrives in between
        SeekBar bar = player.get().playerFragment.progressBar;
        player.get().playerFragment.seekBarListener.onStartTrackingTouch(bar);
        player.get().playerFragment.seekBarListener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(control.getCurrentPosition()), control.getCurrentPosition() >= 2000);
        player.pause().stop().destroy();
    }

    @Test
    public void castsTheVideoToATvAndControlsItThere() throws Exception {
        UPnP.addDevice("uuid:tv-1", "Living room TV");
        try {
            ActivityController<VideoPlayerActivity> player =
                    Robolectric.buildActivity(VideoPlayerActivity.class, openFromTheFileList()).setup();
            player(player);
            SignedIn.shownWith(player.get().playerFragment.castButton, "Cast to TV");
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

            SignedIn.shownWith(pause, null);
            pause.performClick();
            waitFor(() -> play.getVisibility() == View.VISIBLE);

            SignedIn.shownWith(panel.findViewById(R.id.btn_quit), panel.getString(android.R.string.cancel));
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
