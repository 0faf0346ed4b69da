package com.qihoo.cloudisk.function.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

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

import java.util.ArrayList;
import java.util.List;

import app.cloud.disk.sdk.net.request.ApiRequester;
import app.music.ipc.TransientListCache;
import cloud.valvovik.api.FileApiClient;
import cloudserver.CloudServer;

/**
 * Music from the cloud: each track's address comes from the server (Sync.getAudioOutputUrl); media buttons and a
 * headset being unplugged reach the player through MediaButtonMonitor.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMusicTest {
    CloudServer server;
    CloudServer.Account me;
    final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, server.baseUrl());
        me = server.addUser("10001", "20001", "alice");
        server.putFile(me, "/music/one.mp3", "first".getBytes("UTF-8"));
        server.putFile(me, "/music/two.mp3", "second".getBytes("UTF-8"));
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        ApiRequester.setUser(user);
        FileApiClient.instance = null;
        // the phone is on Wi-Fi (on mobile data a cloud track waits for the user's consent)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            opened.add(String.valueOf(source.hashCode()));
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
    }

    @After
    public void tearDown() {
        ApiRequester.setUser(null);
        FileApiClient.instance = null;
        System.clearProperty(ApiHostOverride.PROPERTY);
        server.close();
    }

    private static NodeModel node(String path) {
        NodeModel node = new NodeModel();
        node.filePath = path;
        node.ownerQid = "10001";
        return node;
    }

    private void awaitPlaying(MusicPlayerService service, int tracksOpened) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while ((opened.size() < tracksOpened || !service.isPlaying()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Hands the command the monitor started to the running service, as the system would. */
    private void deliverCommand(ServiceController<MusicPlayerService> controller, int id) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !MusicPlayerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // App's own services
        }
        assertEquals(MusicPlayerService.class.getName(), started.getComponent().getClassName());
        controller.withIntent(started).startCommand(0, id);
    }

    private static Intent mediaButton(int keyCode) {
        long now = SystemClock.uptimeMillis();
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    @Test
    public void playsCloudTracksFromTheServersAddressAndFollowsMediaButtonsAndTheHeadset() throws Exception {
        ArrayList<NodeModel> nodes = new ArrayList<>();
        nodes.add(node("/music/one.mp3"));
        nodes.add(node("/music/two.mp3"));
        Intent play = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerService.class)
                .putExtra("key.cmd.name", "cmd.play")
                .putExtra("key.node.list", TransientListCache.store(nodes))
                .putExtra("key.current.music", 0)
                .putExtra("extra.SPACE_TYPE", 0);
        ServiceController<MusicPlayerService> controller =
                Robolectric.buildService(MusicPlayerService.class, play).create().startCommand(0, 1);
        MusicPlayerService service = controller.get();

        awaitPlaying(service, 1);
        assertTrue(service.isPlaying());
        assertEquals(1, opened.size());
        assertEquals("one", service.getCurrentTrack().getTitle());
        // the notification names the track and opens the player screen on it
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("one", shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MusicPlayerService.ACTION_NOTIFICATION, open.getAction());
        assertEquals("com.qihoo.cloudisk.function.music.MusicPlayerActivity", open.getComponent().getClassName());

        // the "next" media key
        new MediaButtonMonitor().onReceive(RuntimeEnvironment.getApplication(), mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        deliverCommand(controller, 2);
        awaitPlaying(service, 2);
        assertEquals("two", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        // the headset is unplugged: the service's own receiver pauses the music
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        deliverCommand(controller, 3);
        assertFalse(service.isPlaying());
        controller.destroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aTrackTheServerDoesNotHaveIsReportedAsAFailure() throws Exception {
        ArrayList<NodeModel> nodes = new ArrayList<>();
        nodes.add(node("/music/gone.mp3"));
        Intent play = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerService.class)
                .putExtra("key.cmd.name", "cmd.play")
                .putExtra("key.node.list", TransientListCache.store(nodes))
                .putExtra("key.current.music", 0);
        Robolectric.buildService(MusicPlayerService.class, play).create().startCommand(0, 1);

        long deadline = System.currentTimeMillis() + 10000;
        while (failures() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, failures());
        assertTrue(opened.isEmpty());
    }

    private int failures() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MusicPlayerService.ACTION_PLAY_STATE_FAILURE.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }
}
