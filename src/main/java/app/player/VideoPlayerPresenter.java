/*
 * Runs one video playback session for a PlayerView. The constructor creates the player, decides
 * from the URL whether the source is local, and subscribes to network changes. prepare() attaches
 * every player callback, reads the saved position for this user and video on an io thread, then
 * sets the data source with that start offset and prepares asynchronously; onPrepared starts
 * playback. The UI drives playback through the PlayerControl methods, and seek bar values arrive
 * as permille of the duration and are turned into milliseconds. finish() must be the last call: it
 * cancels pending work, saves the exit position, detaches the listeners and releases the player,
 * leaving player null.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.videoplayer.VideoProgressRecord;
import com.qihoo.cloudisk.videoplayer.screencast.FindingDeviceDialog;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import app.cloud.client.feature.account.AccountManager;
import app.cloud.client.base.device.DeviceInfo;
import app.manager.GlobalManager;
import app.task.net.ContextCallback;
import app.common.util.Analytics;
import app.log.LogHelper;
import app.cloud.client.video.PlayerUtils;
import app.cloud.client.video.ScreenKeeper;
import app.shared.common.player.VideoInfo2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideoPlayerPresenter implements PlayerControl {

    /**
     * Set once in the constructor; while true, the network listener records the state but neither
     * pauses nor shows a toast.
     */
    private boolean localSource = false;
    /**
     * True while a drag preview is on screen (seekSmooth), so onProgressChange leaves the
     * previewed time and progress alone; commitSeek and endSeekGesture clear it.
     */
    private boolean seeking = false;
    /**
     * Becomes null in finish(); seekTo, togglePlayback, isPlaying and getDuration check for that
     * and do nothing or return false or 0.
     */
    private QHVCPlayer player;
    private PlayerView ui;
    private VideoInfo2 config;
    private Context context;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private RuntimeExceptionDao<VideoProgressRecord, String> progressDao;
    private FindingDeviceDialog findingDialog;
    /**
     * Makes the analytics report and toast in onError happen at most once per presenter, even when
     * the player reports several errors.
     */
    private boolean errorReported = false;
    /**
     * Created lazily on the main looper by getMainHandler(), so it is only built if a timed pause
     * is actually needed.
     */
    private Handler mainHandler;
    /**
     * Set only by finish() and returned by isCompleted(); it does not track the end of the video.
     */
    private boolean finished;

    /**
     * Posted by resumeForTimedPause and removed in finish(), so a pending pause cannot reach the
     * player after it is released.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            pausePlayer();
        }
    };

    /**
     * Lets the screen sleep whenever playback pauses; startPlayer does the opposite, so screen
     * state follows the player.
     */
    private void pausePlayer() {
        ScreenKeeper.getInstance().allowSleep();
        player.pause();
    }

    private void startPlayer() {
        ScreenKeeper.getInstance().keepScreenOn();
        player.start();
    }

    private void detectLocalSource() {
        // anything that is not an http(s) URL is treated as a local source
        localSource = !config.url.startsWith("http");
    }

    /**
     * The same handler is reused, so removeCallbacks in finish() reaches any runnable posted
     * earlier.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * networkState is stored before the local check, so error reports carry the current network
     * even for local files. On "mobile" it shows the exit dialog and pauses a playing video; on
     * "disconnected" it shows a toast.
     */
    private final ContextCallback networkListener = new ContextCallback() {
        @Override
        public void onInit(Context context, String state) {
            networkState = state;
            if (isLocalSource()) return;
            switch (state) {
                case "mobile":
                    if (player != null) {
                        ui.showExitDialog();
                        if (player.isPlaying()) {
                            togglePlayback();
                        }
                    }
                    break;
                case "disconnected":
                    ui.showToast(R.string.vp_network_disconnected);
                    break;
            }
        }
    };

    /**
     * localSource is set before the listener is registered, so the listener's isLocalSource check
     * sees the final value; networkState starts with the type current at construction.
     */
    public VideoPlayerPresenter(Context context, VideoInfo2 config, PlayerView ui) {
        this.context = context;
        this.config = config;
        this.ui = ui;
        player = new QHVCPlayer(context);
        detectLocalSource();
        bindUi();
        progressDao = DatabaseHelper.getInstance(context).getVideoProgressDao();
        NetworkMonitor.getInstance().addListener(networkListener);
        networkState = NetworkMonitor.getNetworkType(context);
    }

    /**
     * Negative saved positions are clamped, for example -5 becomes 0 while 42000 stays 42000; the
     * map becomes the start offset passed to setDataSource.
     */
    private Map<String, Object> buildSeekExtras(Integer seekTo) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("com.qihoo.videocloud.QHVCPlayer.position", seekTo > 0 ? seekTo : 0);
        return extras;
    }

    /**
     * Converts a permille seek bar value to milliseconds: with a duration of 200000 and position
     * 250 it returns 200000 × 250 / 1000 = 50000. It returns 0 once the player is released.
     */
    private int positionToMs(int position) {
        if (player != null) {
            int duration = getDuration();
            return (int) (duration * (double) position / 1000d);
        }

        return 0;
    }

    /**
     * Inverse of positionToMs: duration 200000 and position 50000 give 250. With duration 0,
     * floating division yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
     */
    private int toPermille(int duration, int position) {
        return (int) (position * 1000d / (double) duration);
    }

    public boolean isLocalSource() {
        return localSource;
    }

    /**
     * Cold observable: the query runs on the subscriber's scheduler (io in prepare). The record id
     * combines user id, email and video id; a missing record or any exception yields 0, so
     * playback then starts from the beginning.
     */
    public Observable<Integer> queryLastPosition() {
        return Observable.just(progressDao)
                .map(new Func1<RuntimeExceptionDao<VideoProgressRecord, String>, Integer>() {
                    @Override
                    public Integer call(RuntimeExceptionDao<VideoProgressRecord, String> dao) {
                        try {
                            VideoProgressRecord progress = progressDao.queryBuilder().where().eq("id", VideoProgressRecord.buildId(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getEmail(), config.videoId)).queryForFirst();
                            return progress == null ? 0 : progress.getProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }

                    }
                });
    }

    /**
     * Used when a seek finishes while paused: playback starts, and after about 60 ms on the main
     * thread pauseRunnable pauses it again.
     */
    private void resumeForTimedPause() {
        startPlayer();
        getMainHandler().postDelayed(pauseRunnable, 60);
    }

    /**
     * Puts the play icon into the same state togglePlayback uses after starting playback.
     */
    private void hideLoading() {
        ui.setPlayIcon(false);
    }

    /**
     * Last network type string from NetworkMonitor; onError compares it with "disconnected", and
     * reportError sends it as NetState.
     */
    private String networkState;

    /**
     * Sends a single VideoPlayer.Error event with the account email, the three error values joined
     * by spaces, device model and OS version, and the network state.
     */
    private void reportError(int errno, int arg1, int arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("qid", AccountManager.getInstance().getEmail());
        params.put("ErrorMessage", errno + " " + arg1 + " " + arg2);
        params.put("SysMsg", DeviceInfo.getModel() + "  " + DeviceInfo.getOsVersion());
        params.put("NetState", networkState);
        Analytics.logEventWithParams(context, "VideoPlayer.Error", params);
    }

    /**
     * The write runs on the io scheduler, and failures are only printed. The subscription is added
     * to subscriptions; finish() clears them before it saves the exit position.
     */
    public void savePosition(int pos) {
        Subscription subscription = Observable.just(pos).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer p) {
                // createOrUpdate overwrites any earlier record with the same user, email and video
                // id, so only the latest position per video is kept.
                progressDao.createOrUpdate(new VideoProgressRecord(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getEmail(), config.videoId, p));
            }

        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Integer aLong) {
            }
        });
        subscriptions.add(subscription);
    }

    private void bindUi() {
        ui.setVideoTitle(config.title);
    }

    /**
     * The loading indicator shown here is hidden again by onSeekComplete; after finish() the call
     * does nothing.
     */
    @Override
    public void seekTo(int sec) {
        if (player != null) {
            player.seekTo(sec);
            ui.showLoading(true);
        }
    }

    @Override
    public boolean isCompleted() {
        return finished;
    }

    /**
     * Call once after construction. All listeners are attached before setDataSource and
     * prepareAsync, so onPrepared and the early info events cannot fire before a listener exists.
     */
    @Override
    public void prepare() {
        Analytics.logEvent(context, "VideoPlayer.onStart");
        // The intro is marked as shown right away, so it appears at most once for each user.
        if (GlobalManager.getSession().accountManager.isVideoFirstPlay()) {
            ui.showIntroduce();
            GlobalManager.getSession().accountManager.clearVideoFirstPlay();
        }
        ui.setPlayIcon(true);
        player.setDisplay(ui.getTextureView());
        ui.getTextureView().setPlayer(player);
        ui.getTextureView().onPlay();
        ui.showLoading(true);
        //添加监听
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                LogHelper.debugWithTag("PLAY_TAG_", "onPrepared");
                startPlayer();
            }
        });
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int i, int width, int height) {
                ui.getTextureView().setVideoRatio((float) width / (float) height); //得到视频的宽高比例来设置控件的大小

                LogHelper.debugWithTag("PLAY_TAG_", "onVideoSizeChanged");
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            //视频播放信息进度通知回调
            @Override
            public void onInfo(int i, int what, int arg) {
                // Every info event refreshes the total time and config.duration; the cast button
                // appears once the duration is positive.
                ui.setTotalTime(PlayerUtils.formatTime(getDuration()));
                config.duration = getDuration();
                if (config.duration > 0) {
                    ui.showCastButton();
                }
                LogHelper.debugWithTag("PLAY_TAG_", "onInfo");
                // The three handled codes hide the loading state, render a frame while not paused,
                // or pause the surface; other codes only refresh the duration.
                if (what == 2001) {
                    hideLoading();
                } else if (what == 2010) {
                    if (ui.getTextureView() != null && player != null && !player.isPaused()) {
                        ui.getTextureView().render_proc(1, 0);
                    }
                } else if (what == 2014) {
                    if (ui.getTextureView() != null) {
                        ui.getTextureView().pauseSurface();
                    }
                }
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int errno, int arg1, int arg2) {
                LogHelper.debugWithTag("PLAY_TAG_", "onError :" + errno + "  " + arg1 + "  " + arg2);
                // The message depends on networkState: a disconnected network gets the network
                // message, any other state gets the playback error and an extra analytics event.
                if (!errorReported) {
                    reportError(errno, arg1, arg2);
                    if (!"disconnected".equals(networkState)) {
                        Analytics.logEvent(context, "VideoPlayer.onError_NetConnected");
                        ui.showToast(R.string.vp_play_wrong);
                    } else {
                        ui.showToast(R.string.network_disabled);
                    }
                    errorReported = true;
                }
                // The activity is closed on every error, not only the first one, and returning
                // false passes the error on to the player.
                ui.closeActivity();
                return false;
            }
        });
        player.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(int i) {
                LogHelper.debugWithTag("PLAY_TAG_", "onSeekComplete");
                ui.showLoading(false);
                // A seek that completes while paused briefly resumes through resumeForTimedPause
                // and ends paused again; otherwise the icon shows the playing state.
                if (player.isPaused()) {
                    ui.setPlayIcon(true);
                    resumeForTimedPause();
                } else {
                    ui.setPlayIcon(false);
                }
            }
        });
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int i) {
                LogHelper.debugWithTag("PLAY_TAG_", "onCompletion");
                ui.showDefaultState();
            }
        });
        player.setOnPlayerNetStatsListener(new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
            @Override
            public void onPlayerNetStats(int connectTime, long downcurrentBitRate, long upCurrentBitRate,
                                         long downAverageBitRate, long upAverageBitRate, long downloadDataAcc, long uploadDataAcc,
                                         long connectLinkAcc, long packetErrorAcc, long packetRecvAcc) {
                LogHelper.debugWithTag("PLAY_TAG_", "onPlayerNetStats");
            }
        });
        player.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
            @Override
            public void onProgressChange(int framPts, int pos, int duration) {
                LogHelper.debugWithTag("PLAY_TAG_", "onProgressChange");
                // Reaching the end stores 0, so the next open starts from the beginning, and
                // closes the player screen.
                if (pos == duration) {
                    savePosition(0);
                    ui.closeActivity();
                } else {
                    // Progress updates are dropped while a drag preview is showing, so the
                    // previewed time is not overwritten.
                    if (seeking) {
                        return;
                    }
                    ui.setCurrentTime(PlayerUtils.formatTime(duration));
                    if (duration > 0) {
                        ui.setProgress(toPermille(pos, duration));
                    } else {
                        ui.setProgress(0);
                    }
                }
            }
        });
        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int curSpeed, int avgSpeed) {
                LogHelper.debugWithTag("PLAY_TAG_", "onBufferingUpdate");
            }
        });
        player.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {
            @Override
            public void onBufferingStart(int i) {
                LogHelper.debugWithTag("PLAY_TAG_", "onBufferingStart");
                ui.showLoading(true);
                ui.showBufferingPercent(0);
            }

            @Override
            public void onBufferingProgress(int i, int progress) {
                LogHelper.debugWithTag("PLAY_TAG_", "onBufferingProgress : " + progress);
                ui.showBufferingPercent(progress);
            }

            @Override
            public void onBufferingStop(int i) {
                LogHelper.debugWithTag("PLAY_TAG_", "onBufferingStop");
                ui.showLoading(false);
            }
        });
        //开始播放
        Subscription subscription = queryLastPosition().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        try {
                            // The saved position becomes the start offset. Exceptions from
                            // setDataSource or prepareAsync only show a toast and keep the screen
                            // open, while an error in the query closes it.
                            player.setDataSource(1, config.url, config.localPath, buildSeekExtras(position));
                            player.prepareAsync();

                        } catch (Exception e) {
                            LogHelper.e("PLAYER_TAGPLAYER_TAG", e.getMessage());
                            Toast.makeText(context, "播放异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Toast.makeText(context, "播放异常", Toast.LENGTH_SHORT).show();
                        ui.closeActivity();
                    }
                });
        // Added so that finish() cancels delivery if the database lookup has not finished yet.
        subscriptions.add(subscription);
    }

    @Override
    public void startCast() {
        // Kept in a field so finish() can dismiss the dialog if it is still showing.
        findingDialog = new FindingDeviceDialog(context, config);
        findingDialog.show();
        Analytics.logEvent(context, "screen_cast_click");
    }

    /**
     * A player that is neither playing nor paused, such as one still preparing or already
     * released, is left unchanged.
     */
    @Override
    public void togglePlayback() {
        if (player != null && player.isPlaying()) {
            pausePlayer();
            ui.setPlayIcon(true);
        } else if (player != null && player.isPaused()) {
            startPlayer();
            ui.setPlayIcon(false);
        }
    }

    /**
     * Only updates the display; position uses the same unit as getDuration(). The player itself
     * moves when commitSeek runs.
     */
    @Override
    public void seekSmooth(int position, boolean fromUser) {
        seeking = true;
        ui.setControlsHidden(true);
        ui.setCurrentTime(PlayerUtils.formatTime(position));
        ui.setProgress(toPermille(getDuration(), position));
        ui.showSeekProgress(position, getDuration(), fromUser);
    }

    @Override
    public void finish() {
        finished = true;
        getMainHandler().removeCallbacks(pauseRunnable);
        ScreenKeeper.getInstance().allowSleep();
        // clear() unsubscribes everything added so far and, unlike unsubscribe(), leaves the
        // composite able to accept new subscriptions: the exit save below is added after it, so it
        // is not cancelled before its write runs.
        subscriptions.clear();
        if (player != null) {
            // A position equal to the duration is stored as 0, matching the end-of-video handling
            // in onProgressChange.
            savePosition(player.getCurrentPosition() == getDuration() ? 0 : player.getCurrentPosition());
            ui.getTextureView().stopRender();
            // Listeners are detached before stop and release, so no callback reaches the UI or the
            // null player during teardown.
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.setOnPreparedListener(null);
            player.setOnBufferingEventListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnProgressChangeListener(null);
            player.setOnPlayerNetStatsListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnSeekCompleteListener(null);
            player.stop();
            player.release();
            player = null;
        }
        if (networkListener != null) {
            NetworkMonitor.getInstance().removeListener(networkListener);
        }
        if (findingDialog != null && findingDialog.isShowing()) {
            findingDialog.dismiss();
        }
    }

    /**
     * The permille value becomes milliseconds before seeking: position 500 with a duration of
     * 120000 seeks to 60000.
     */
    @Override
    public void commitSeek(int position) {
        seeking = false;
        int seekTo = positionToMs(position);
        ui.setCurrentTime(PlayerUtils.formatTime(seekTo));
        seekTo(seekTo);
        ui.hideProgressOverlay();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Ends a drag without seeking: the controls and overlay return and progress updates resume.
     */
    @Override
    public void endSeekGesture() {
        seeking = true;
        seeking = false;
        ui.setControlsHidden(false);
        ui.hideProgressOverlay();
    }

    /**
     * The file path is chosen before the asynchronous snapshot. On success the bitmap is written
     * as PNG at quality 100, and try-with-resources closes the stream on both paths.
     */
    @Override
    public void captureSnapshot() {
        final String path = PlayerUtils.getScreenshotPath();
        player.snapshot(new IQHVCPlayerAdvanced.QHVCSnapshotListener() {
            @Override
            public void onError(int errno, String errstr) {
                Toast.makeText(context, R.string.screen_shot_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Toast.makeText(context, context.getString(R.string.screen_shot_save_in) + path, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.screen_shot_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns false once finish() has released the player.
     */
    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Returns 0 after finish(), which makes positionToMs and the time labels fall back to 0.
     */
    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * Converts the permille value for display only; it neither sets seeking nor moves the player.
     */
    @Override
    public void previewSeek(int rate, boolean fromUser) {
        int seekTo = positionToMs(rate);
        ui.setCurrentTime(PlayerUtils.formatTime(seekTo));
        ui.showSeekProgress(seekTo, getDuration(), fromUser);
    }


}
