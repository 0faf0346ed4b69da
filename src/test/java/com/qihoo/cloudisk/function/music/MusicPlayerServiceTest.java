package com.qihoo.cloudisk.function.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerServiceTest {

    private ServiceController<MusicPlayerService> start(String cmd, ArrayList<String> paths, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerService.class);
        intent.putExtra("key.cmd.name", cmd);
        if (paths != null) {
            intent.putStringArrayListExtra("key.path.list", paths);
            intent.putExtra("key.current.music", position);
        }
        return Robolectric.buildService(MusicPlayerService.class, intent);
    }

    private static ArrayList<String> tracks(String... paths) {
        for (String path : paths) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        return new ArrayList<>(Arrays.asList(paths));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void playsTheChosenTrackOfTheListThenGoesOnAndStops() {
        ArrayList<String> list = tracks("/sdcard/Music/one.mp3", "/sdcard/Music/two.mp3");
        ServiceController<MusicPlayerService> controller = start("cmd.play", list, 1).create().startCommand(0, 1);
        MusicPlayerService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicPlayerService.isRunning);
        assertEquals("two", broadcasts(MusicPlayerService.ACTION_MUSIC_CHANGED).get(0).getStringExtra("key.music.name"));
        assertTrue(service.isPlaying());

        // after the last track the list starts again from the first one
        controller.withIntent(new Intent().putExtra("key.cmd.name", "cmd.next")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one", service.getCurrentTrack().getTitle());

        controller.withIntent(new Intent().putExtra("key.cmd.name", "cmd.toggle.pause")).startCommand(0, 3);
        assertFalse(service.isPlaying());

        controller.withIntent(new Intent().putExtra("key.cmd.name", "cmd.stop")).startCommand(0, 4);
        controller.destroy();
        assertFalse(MusicPlayerService.isRunning);
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAsAFailure() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/sdcard/Music/missing.mp3"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(list.get(0)), new java.io.IOException("no file"));
        start("cmd.play", list, 0).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts(MusicPlayerService.ACTION_PLAY_STATE_FAILURE).size());
    }

    @Test
    public void aFinishedTrackPlaysAgainInSingleModeAndTheNextOneInListMode() {
        ArrayList<String> list = tracks("/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3");
        ServiceController<MusicPlayerService> controller = start("cmd.play", list, 0).create().startCommand(0, 1);
        MusicPlayerService service = controller.get();
        MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service.onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        binder.setPlayMode(MusicPlayerService.MODE_SINGLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        // the track ended and was opened again
        assertEquals(2, broadcasts(MusicPlayerService.ACTION_MUSIC_CHANGED).size());
        assertEquals("a", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        binder.setPlayMode(MusicPlayerService.MODE_LIST);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        assertEquals("b", service.getCurrentTrack().getTitle());
        controller.destroy();
    }
}
