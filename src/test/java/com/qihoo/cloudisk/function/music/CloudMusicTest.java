package com.qihoo.cloudisk.function.music;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.cloud.disk.sdk.net.request.ApiRequester;
import app.music.ipc.TransientListCache;
import cloudserver.CloudServer;

/** Music from the cloud: a track the server does not have (Sync.getAudioOutputUrl refuses it) is reported as a failure. */
@RunWith(RobolectricTestRunner.class)
public class CloudMusicTest {
    CloudServer server;
    CloudServer.Account me;
    final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        me = server.addUser("10001", "20001", "alice");
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        ApiRequester.setUser(user);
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
        server.close();
    }

    private static NodeModel node(String path) {
        NodeModel node = new NodeModel();
        node.filePath = path;
        node.ownerQid = "10001";
        return node;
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

        SignedIn.waitFor(() -> failures() > 0);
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
