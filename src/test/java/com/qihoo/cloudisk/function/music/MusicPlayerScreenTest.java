package com.qihoo.cloudisk.function.music;

import static app.account4.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.videoplayer.FilesTabOpen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;


import app.account4.SignedIn;

/**
 * Music opened from the main screen's Files tab plays in the player screen: its buttons go to the next and previous
 * track, pause, seek and change the mode (list, one track, random); the notification names the track, a media key
 * and an unplugged headset reach the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerScreenTest {
    SignedIn session;
    Application application;
    int opened; // tracks the player has opened

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        session = SignedIn.start("10001");
        session.server.putFile(session.account, "/music/one.mp3", "first".getBytes("UTF-8"));
        session.server.putFile(session.account, "/music/two.mp3", "second".getBytes("UTF-8"));
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            opened++;
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Hands the next command the screen or the media key receiver sent to the service, as the system would. */
    private void deliver(ServiceController<MusicPlayerService> service, int id) {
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

    private static Intent mediaButton(int keyCode) {
        long now = SystemClock.uptimeMillis();
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    /** The text of the newest curtain toast (the app's toaster) laid over the screen. */
    static String curtainText(View view) {
        String found = null;
        if (view.getId() == R.id.tvContent) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = curtainText(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    @Test
    public void playsFromTheFilesTabAndFollowsTheScreenTheNotificationMediaKeysAndTheHeadset() throws Exception {
        Intent open = FilesTabOpen.open("/music/", "/music/one.mp3");
        assertEquals(MusicPlayerActivity.class.getName(), open.getComponent().getClassName());

        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service.get().onBind(new Intent());
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MusicPlayerService.class), binder);
        MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();

        // once bound, the screen hands the folder's tracks to the service
        deliver(service, 1);
        waitFor(() -> service.get().isPlaying());
        TextView title = screen.findViewById(R.id.tv_play_song);
        waitFor(() -> "one".contentEquals(title.getText()));

        // the notification names the track and opens the player screen on it
        NotificationManager nm = application.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("one", shadowOf(shown).getContentTitle().toString());
        assertEquals(MusicPlayerService.ACTION_NOTIFICATION, shadowOf(shown.contentIntent).getSavedIntent().getAction());

        // the controls the user taps below show, each with its own image; the length reads as minutes:seconds
        for (int control : new int[]{R.id.nextbtn, R.id.prevbtn, R.id.pausebtn, R.id.iv_playcircle}) {
            SignedIn.shownWith(screen.findViewById(control), null);
        }
        TextView length = screen.findViewById(R.id.totalTimeTextView);
        waitFor(() -> "3:00".contentEquals(length.getText()));
        screen.findViewById(R.id.nextbtn).performClick();
        deliver(service, 2);
        waitFor(() -> service.get().isPlaying() && "two".contentEquals(title.getText()));
        screen.findViewById(R.id.prevbtn).performClick();
        deliver(service, 3);
        waitFor(() -> service.get().isPlaying() && "one".contentEquals(title.getText()));

        // the progress bar dragged to the middle (per mille of the track's length)
        SeekBar bar = screen.findViewById(R.id.progressSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        waitFor(() -> binder.position() >= 90000);

        screen.findViewById(R.id.pausebtn).performClick();
        deliver(service, 4);
        assertFalse(service.get().isPlaying());
        screen.findViewById(R.id.pausebtn).performClick();
        deliver(service, 5);
        assertTrue(service.get().isPlaying());

        // the headset's "next" key, then the headset unplugged
        application.sendBroadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        deliver(service, 6);
        waitFor(() -> opened == 4 && service.get().isPlaying() && "two".contentEquals(title.getText()));
        application.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliver(service, 7);
        assertFalse(service.get().isPlaying());

        // list loop -> one track in a loop -> random -> list loop
        View mode = screen.findViewById(R.id.iv_playcircle);
        mode.performClick();
        assertEquals("单曲循环", curtainText(screen.getWindow().getDecorView()));
        assertEquals(MusicPlayerService.MODE_SINGLE, binder.getPlayMode());
        mode.performClick();
        assertEquals("随机播放", curtainText(screen.getWindow().getDecorView()));
        assertEquals(MusicPlayerService.MODE_SHUFFLE, binder.getPlayMode());
        mode.performClick();
        assertEquals(MusicPlayerService.MODE_LIST, binder.getPlayMode());

        // the notification tapped: the player screen opens on the current track
        shown = shadowOf(nm).getAllNotifications().get(0);
        MusicPlayerActivity tapped = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> "two".contentEquals(((TextView) tapped.findViewById(R.id.tv_play_song)).getText()));

        service.destroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
