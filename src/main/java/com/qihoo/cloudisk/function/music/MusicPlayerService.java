package com.qihoo.cloudisk.function.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.cloud.disk.sdk.net.bean.media.AudioFileResponse;
import app.music.ipc.MusicPlayerService2;
import app.music.ipc.TrackSource;
import app.music.ipc.TransientListCache;
import app.net.api.ResultCallback;
import cloud.valvovik.api.FileApiClient;

/**
 * Plays the music queue that MusicPlayerActivity hands over (local paths or cloud nodes, whose
 * audio address the server gives through Sync.getAudioOutputUrl). Commands come as "key.cmd.name"
 * extras of start intents; the state goes out as the player screen's broadcasts. Bound clients get
 * a LocalBinder, which is also the MusicPlayerService2 binder.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY_STATE_CHANGED = "com.qihoo.weltatro.music.ACTION_PLAY_STATE_CHANGED";
    public static final String ACTION_MUSIC_CHANGED = "com.qihoo.weltatro.music.ACTION_MUSIC_CHANGED";
    public static final String ACTION_META_CHANGED = "com.qihoo.weltatro.music.ACTION_META_CHANGED";
    public static final String ACTION_PLAY_STATE_FAILURE = "com.qihoo.weltatro.music.ACTION_PLAY_STATE_FAILURE";
    public static final String ACTION_NETWORK_WARN = "com.qihoo.weltatro.music.ACTION_NETWORK_WARN";

    /** Play modes: the whole list in a loop, one track in a loop, tracks in random order. */
    public static final int MODE_LIST = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_SHUFFLE = 2;

    public static boolean isRunning = false;

    /** The notification opens the player screen with this action; it then shows the current track. */
    public static final String ACTION_NOTIFICATION = "com.qihoo.weltatro.music.ACTION_NOTIFICATION";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "music_player";

    private final LocalBinder binder = new LocalBinder();
    private final List<TrackSource> queue = new ArrayList<>();
    private final Random random = new Random();
    private MediaPlayer player;
    private int position = -1;
    private int playMode = MODE_LIST;
    private boolean prepared;
    private boolean mobileAllowed;
    private int bufferedPercent;
    /** Counts play requests, so that an address answer for an earlier request is ignored. */
    private int playRequest;
    /** The space type of the play command's tracks (extra.SPACE_TYPE): the notification opens the player screen with it. */
    private int spaceType;
    private final MediaButtonMonitor noisyMonitor = new MediaButtonMonitor();

    /**
     * The player screen reads and sets the play mode as a pair through the binder: getShuffleMode with
     * getQueuePosition, set by setRepeatMode then removeTrack. (1, 0) is one track in a loop, (2, 1)
     * random order, anything else the list in a loop.
     */
    private int modeFirst = 2;

    public class LocalBinder extends MusicPlayerService2.MusicPlayerStub {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }

        @Override public void appendToQueue(long[] list, int position) { }
        @Override public int getPlaybackState() { return isPlaying() ? 1 : prepared ? 2 : 0; }
        @Override public int getRepeatMode() { return playMode; }
        @Override public int getShuffleMode() { return playMode == MODE_SINGLE ? 1 : 2; }
        @Override public long getBufferedDuration() { return getDuration() * bufferedPercent / 100; }
        @Override public long[] getQueue() {
            long[] ids = new long[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = i;
            }
            return ids;
        }
        @Override public String getSongTitle() { return getTrackName(); }
        @Override public boolean isPlaying() { return MusicPlayerService.this.isPlaying(); }
        @Override public void moveQueueItem(int from, int to) {
            queue.add(to, queue.remove(from));
            int current = MusicPlayerService.this.position;
            MusicPlayerService.this.position = current == from ? to
                    : from < current && to >= current ? current - 1
                    : from > current && to <= current ? current + 1 : current;
        }
        @Override public void next() { playNext(true); }
        @Override public void pause() { MusicPlayerService.this.pause(); }
        @Override public long position() { return prepared ? player.getCurrentPosition() : 0; }
        @Override public long seekTo(long positionMs) {
            if (prepared) {
                player.seekTo((int) positionMs);
            }
            return positionMs;
        }
        @Override public void setRepeatMode(int mode) { modeFirst = mode; }
        @Override public void stop() { MusicPlayerService.this.stopPlayback(); }
        @Override public String getPath() {
            TrackSource track = getCurrentTrack();
            return track == null ? null : track.url;
        }
        @Override public void setPlayMode(int mode) { playMode = mode; }
        @Override public int getPlayMode() { return playMode; }
        @Override public void openFile(String filePath) {
            TrackSource track = new TrackSource();
            track.url = filePath;
            queue.clear();
            queue.add(track);
            play(0);
        }
        @Override public void setQueue(long[] list, int position) { play(position); }
        @Override public void clearQueue() {
            stopPlayback();
            queue.clear();
            MusicPlayerService.this.position = -1;
        }
        @Override public void previous() { playPrevious(); }
        @Override public String getArtist() { return ""; }
        @Override public long getSessionId() { return player.getAudioSessionId(); }
        @Override public String getTrackName() {
            TrackSource track = getCurrentTrack();
            return track == null ? "" : track.getTitle();
        }
        /** The length of the current track in ms, which the player screen reads under this name. */
        @Override public long getTrackId() { return getDuration(); }
        @Override public long getDuration() { return prepared ? player.getDuration() : 0; }
        @Override public void resetPlayback() {
            mobileAllowed = true;
            play(MusicPlayerService.this.position);
        }
        @Override public int addTrackAt(int position, int trackId) { return position; }
        @Override public int indexOfTrack(long trackId) { return trackId < queue.size() ? (int) trackId : -1; }
        @Override public void removeTrack(int position) {
            playMode = modeFirst == 1 && position == 0 ? MODE_SINGLE
                    : modeFirst == 2 && position == 1 ? MODE_SHUFFLE : MODE_LIST;
        }
        @Override public int getQueuePosition() { return playMode == MODE_SHUFFLE ? 1 : 0; }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        registerReceiver(noisyMonitor, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = intent == null ? null : intent.getStringExtra("key.cmd.name");
        if ("cmd.play".equals(cmd)) {
            Bundle extras = intent.getExtras();
            if (setQueueFrom(extras)) {
                spaceType = extras.getInt("extra.SPACE_TYPE");
                play(extras.getInt("key.current.music", 0));
            } else if (prepared && !player.isPlaying()) {
                resume();
            }
        } else if ("cmd.toggle.pause".equals(cmd)) {
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else if ("cmd.pause".equals(cmd)) {
            pause();
        } else if ("cmd.next".equals(cmd)) {
            playNext(true);
        } else if ("cmd.previous".equals(cmd)) {
            playPrevious();
        } else if ("cmd.stop".equals(cmd)) {
            stopPlayback();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /** Takes the queue from the launch extras: a list of local paths, or a cached list of cloud nodes. */
    @SuppressWarnings("unchecked")
    private boolean setQueueFrom(Bundle extras) {
        if (extras == null) {
            return false;
        }
        List<TrackSource> tracks = new ArrayList<>();
        if (extras.containsKey("key.path.list")) {
            ArrayList<String> paths = extras.getStringArrayList("key.path.list");
            if (paths != null) {
                for (String path : paths) {
                    TrackSource track = new TrackSource();
                    track.url = path;
                    tracks.add(track);
                }
            }
        } else if (extras.containsKey("key.node.list")) {
            Serializable key = extras.getSerializable("key.node.list");
            List<? extends Serializable> nodes = key instanceof TransientListCache.CacheKey
                    ? TransientListCache.takeEntries((TransientListCache.CacheKey) key) : null;
            if (nodes != null) {
                for (Serializable node : nodes) {
                    TrackSource track = new TrackSource();
                    track.source = (NodeModel) node;
                    tracks.add(track);
                }
            }
        }
        if (tracks.isEmpty()) {
            return false;
        }
        queue.clear();
        queue.addAll(tracks);
        return true;
    }

    public TrackSource getCurrentTrack() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void play(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        position = index;
        playRequest++;
        prepared = false;
        bufferedPercent = 0;
        player.reset();
        TrackSource track = queue.get(index);
        Intent changed = new Intent(ACTION_MUSIC_CHANGED);
        changed.putExtra("key.music.name", track.getTitle());
        sendStickyBroadcast(changed);
        if (!TextUtils.isEmpty(track.url)) {
            open(track.url);
        } else if (NetworkMonitor.isMobileConnected() && !mobileAllowed) {
            sendBroadcast(new Intent(ACTION_NETWORK_WARN));
        } else {
            fetchAudioAddress(track, index);
        }
    }

    private void fetchAudioAddress(final TrackSource track, final int index) {
        final int request = playRequest;
        FileApiClient.getInstance().getAudioOutputUrl(new ResultCallback<AudioFileResponse>() {
            @Override
            public void onSuccess(AudioFileResponse response) {
                if (position != index || request != playRequest) {
                    return;
                }
                if (response == null || TextUtils.isEmpty(response.url)) {
                    sendBroadcast(new Intent(ACTION_PLAY_STATE_FAILURE));
                    return;
                }
                open(response.url);
            }

            @Override
            public boolean onFailure(int code, String message) {
                if (request != playRequest) {
                    return true;
                }
                sendBroadcast(new Intent(ACTION_PLAY_STATE_FAILURE));
                return true;
            }
        }, track.source.filePath, track.source.ownerQid);
    }

    private void open(String address) {
        try {
            player.setDataSource(address);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            sendBroadcast(new Intent(ACTION_PLAY_STATE_FAILURE));
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
            showNotification();
        }
    }

    public void resume() {
        if (prepared) {
            player.start();
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
            showNotification();
        } else if (position >= 0) {
            play(position);
        }
    }

    public void stopPlayback() {
        if (prepared) {
            player.stop();
        }
        prepared = false;
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
        notificationManager().cancel(NOTIFICATION_ID);
    }

    /** The next track by the play mode; a finished track in single mode plays again. */
    public void playNext(boolean byUser) {
        if (queue.isEmpty()) {
            return;
        }
        if (playMode == MODE_SHUFFLE) {
            play(random.nextInt(queue.size()));
        } else if (playMode == MODE_SINGLE && !byUser) {
            play(position);
        } else {
            play((position + 1) % queue.size());
        }
    }

    public void playPrevious() {
        if (queue.isEmpty()) {
            return;
        }
        if (playMode == MODE_SHUFFLE) {
            play(random.nextInt(queue.size()));
        } else {
            play((position - 1 + queue.size()) % queue.size());
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /** The current track in the notification area; a tap opens the player screen on it. */
    private void showNotification() {
        TrackSource track = getCurrentTrack();
        if (track == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, MusicPlayerActivity.class).setAction(ACTION_NOTIFICATION)
                .putExtra("extra.SPACE_TYPE", spaceType);
        PendingIntent content = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(track.getTitle())
                .setContentIntent(content)
                .setOngoing(isPlaying())
                .build();
        notificationManager().notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
        sendBroadcast(new Intent(ACTION_META_CHANGED));
        showNotification();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        sendBroadcast(new Intent(ACTION_PLAY_STATE_FAILURE));
        return true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        notificationManager().cancel(NOTIFICATION_ID);
        unregisterReceiver(noisyMonitor);
        player.release();
        super.onDestroy();
    }
}
