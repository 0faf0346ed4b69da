/*
 * Shows a playback screen and drives MusicPlayerService from it. onCreate checks login and the
 * launch intent, builds the views, registers stateReceiver and binds the service.
 * onServiceConnected then takes both a local service object and a player interface from the same
 * binder and, unless the screen was opened from the notification, starts playback with the launch
 * extras. Button presses become command intents through sendCommand. Progress is pulled from
 * player on a self-rescheduling Handler tick that runs only between onStart and onStop, while
 * broadcasts from the service update the buffering text, the control state and the play button.
 */
package com.qihoo.cloudisk.function.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.music.ipc.MusicPlayerService2;
import app.music.ipc.TrackSource;
import app.music.ipc.TransientListCache;
import app.update.TrafficWarningDialog;
import app.common.util.FileActionHelper;
import app.common.util.Preconditions;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.sync.cache.TaskFileChecker;
import app.common.dialog.ToastUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 提供对音频文件的播放控制界面. 
 * 
 * 该界面提供的控制包括:
 * 播放，暂停，上一首，下一首，滑动。
 *
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the start position; launchPlayer writes it, and isValidLaunchIntent requires
     * it for any launch not coming from the notification.
     */
    private static final String CURRENT_MUSIC_POSITION_INTENT_EXTRA = "key.current.music";
    // default interval between progress updates, in ms
    private static final long PROGRESS_UPDATE_TIME_INTERVAL = 500;
    /**
     * Holds the key returned by TransientListCache.store, not the node list itself.
     */
    private static final String NODE_LIST_KEY = "key.node.list";
    /**
     * launchPlayer sets this action whenever its action argument is non-null, whatever that
     * argument's value is.
     */
    private static final String ACTION_NO_SHARE_DOWNLOAD = "com.qihoo.weltatro.music.MusicPlayActivity.ACTION_NO_SHARE_DOWNLOAD";

    /**
     * 缓冲状态存在时显示.
     */
    public TextView bufferingView = null;

    /**
     * Album art that spins while playing; albumAnimation is loaded once in initViews and is
     * started or cleared by updatePlayButton.
     */
    public ImageView albumImage;
    public Animation albumAnimation;
    /**
     * 显示歌曲名.
     */
    public TextView songNameView;
    /**
     * 显示当前播放时间.
     */
    public TextView currTimeView;
    /**
     * 显示歌曲总时间.
     */
    public TextView totalTimeView;

    public ImageButton downloadButton;
    /**
     * 上一首.
     */
    public ImageButton prevButton = null;
    /**
     * 下一首.
     */
    public ImageButton nextButton = null;
    /**
     * 播放，暂停.
     */
    public ImageButton pauseButton = null;

    public ImageView repeatButton = null;
    /**
     * 歌曲进度条.
     */
    public SeekBar progressSeekBar;

    /**
     * stopped is true outside the onStart..onStop span and makes scheduleProgressUpdate a no-op;
     * seeking is true while the user drags the seek bar, and it stops updateProgress from moving
     * the bar.
     */
    public boolean stopped = true;
    public boolean seeking = false;

    /**
     * Both are set in onServiceConnected and cleared in onServiceDisconnected; until then they are
     * null, and callers either check for null or catch the resulting exception.
     */
    public MusicPlayerService service = null;
    public MusicPlayerService2 player = null;
    /**
     * Built in onCreate from the session and spaceType; it is used to see whether the current
     * track's file already exists locally.
     */
    public TaskFileChecker fileStore;
    public int spaceType;
    /**
     * True once bindService has been called, so onDestroy unbinds only what was bound.
     */
    private boolean bound = false;

    /**
     * The checks run in order: no service, no current track, a non-empty url (treated as already
     * downloaded), no source node, or a local file that already exists. Each of these ends with a
     * toast. Only when all of them pass is a one-element node list handed to
     * FileActionHelper.startDownload with the activity's spaceType.
     */
    public final void downloadCurrentMusic() {
        if (service == null) {
            ToastUtils.showErrorRes(this, R.string.unknown_err);
            return;
        }
        ArrayList<NodeModel> nodes = new ArrayList<NodeModel>();
        TrackSource ts = service.getCurrentTrack();
        if (ts == null) {
            ToastUtils.showErrorRes(this, R.string.unknown_err);
            return;
        }
        if (!TextUtils.isEmpty(ts.url)) {
            ToastUtils.showWarningRes(this, R.string.music_file_downloaded);
            return;
        }

        NodeModel pathNode = ts.source;
        if (pathNode == null) {
            ToastUtils.showErrorRes(this, R.string.unknown_err);
            return;
        }
        if (fileStore.resolveFile(pathNode).exists()) {
            ToastUtils.showWarningRes(this, R.string.music_file_downloaded);
            return;
        }
        nodes.add(ts.source);
        FileActionHelper.startDownload(MusicPlayerActivity.this, spaceType, nodes, null, 0);
    }

    /**
     * 初始化该界面所需要的所有组件.
     */
    public final void initViews() {
        setContentView(R.layout.music_player_activity);

        ImageButton shareButton = (ImageButton) findViewById(R.id.music_share);

        downloadButton = (ImageButton) findViewById(R.id.music_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrentMusic();
            }
        });

        albumImage = (ImageView) findViewById(R.id.albumImageView);
        albumImage.setImageResource(R.drawable.music_album_stub);
        albumAnimation = AnimationUtils.loadAnimation(this, R.anim.music_img);
        albumAnimation.setInterpolator(new LinearInterpolator());

        songNameView = (TextView) findViewById(R.id.tv_play_song);
        currTimeView = (TextView) findViewById(R.id.currTimeTextView);
        totalTimeView = (TextView) findViewById(R.id.totalTimeTextView);
        progressSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
        // The bar runs from 0 to 1000, so progress is in per-mille of the track; updateProgress
        // and onProgressChanged both scale by 1000.
        progressSeekBar.setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Target in ms chosen while dragging; -1 means there is nothing to seek to.
            public long seekPosition = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        // The getTrackId value is used as the track length in ms. Example:
                        // progress 250 on a 200000 ms track gives seekPosition 250 * 200000 / 1000
                        // = 50000, shown as 50 s.
                        long duration = player.getTrackId();
                        seekPosition = ((progress * duration) / 1000);
                        totalTimeView.setText(formatDuration(
                                MusicPlayerActivity.this, duration / 1000));
                        currTimeView.setText(formatDuration(
                                MusicPlayerActivity.this, seekPosition / 1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                try {
                    long duration = player.getTrackId();
                    // The target is clamped to the track end before seeking, and the -1 sentinel
                    // is restored afterwards, so a touch with no drag does not seek again.
                    if (seekPosition > duration) {
                        seekPosition = duration;
                    }
                    if (seekPosition != -1) {
                        player.seekTo(seekPosition);
                        seekPosition = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bufferingView = (TextView) findViewById(R.id.tv_buffering);
        prevButton = (ImageButton) findViewById(R.id.prevbtn);
        nextButton = (ImageButton) findViewById(R.id.nextbtn);
        pauseButton = (ImageButton) findViewById(R.id.pausebtn);

        repeatButton = (ImageView) findViewById(R.id.iv_playcircle);
        repeatButton.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    /**
     * Two launch shapes are accepted: the notification action while the service is running, or a
     * start position together with either a path list or a node list plus a space type. Anything
     * else makes onCreate finish.
     */
    public final boolean isValidLaunchIntent(Intent intent) {
        if (MusicPlayerService.isRunning
                && "com.qihoo.weltatro.music.ACTION_NOTIFICATION".equals(intent.getAction())) {
            return true;
        }

        if (intent.hasExtra(CURRENT_MUSIC_POSITION_INTENT_EXTRA)) {
            if (intent.hasExtra("key.path.list")) {
                return true;
            }
            if (intent.hasExtra(NODE_LIST_KEY) && intent.hasExtra("extra.SPACE_TYPE")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 播放下一首.
     */
    public final void playNext() {
        sendCommand("cmd.next", null, true);
    }

    /**
     * 播放上一首.
     */
    public final void playPrevious() {
        sendCommand("cmd.previous", null, true);
    }

    /**
     * 查询当前歌曲播放进度, 并返回下一次查询的时间间隔.<br>
     * 当播放器没有与当前播放的服务连接时，返回默认的 {@link #PROGRESS_UPDATE_TIME_INTERVAL}.
     * 
     * @return 返回下一次更新当前播放音乐进度的间隔(ms)
     */
    public final long updateProgress() {
        // With no player bound, the tick keeps running at the default rate, so progress starts
        // showing once the service connects.
        if (player == null) {
            return PROGRESS_UPDATE_TIME_INTERVAL;
        }

        try {
            long delay = PROGRESS_UPDATE_TIME_INTERVAL;
            long pos = 0;
            long duration = player.getTrackId();
            totalTimeView.setText(formatDuration(this, duration / 1000));

            // While dragging, only the total time is refreshed and the counter is kept visible;
            // the seek bar is left to the user.
            if (seeking) {
                currTimeView.setVisibility(View.VISIBLE);
                return PROGRESS_UPDATE_TIME_INTERVAL;
            }

            pos = player.position();
            if (duration > 0) {
                // Example: position 90000 in a 180000 ms track gives progress 1000 * 90000 /
                // 180000 = 500.
                progressSeekBar.setProgress((int) (1000 * pos / duration));
            } else {
                progressSeekBar.setProgress(0);
                pos = 0;
            }

            // Aligns the next tick to the next 500 ms boundary: at position 1234 ms, 1234 % 500 =
            // 234, so the delay is 266 ms and the next update lands at 1500.
            long remaining = PROGRESS_UPDATE_TIME_INTERVAL - pos % PROGRESS_UPDATE_TIME_INTERVAL;
            currTimeView.setText(formatDuration(this, pos / 1000));

            // The aligned delay is used only while playing. When paused with a positive duration,
            // the default 500 ms delay toggles the counter's visibility on each tick, which makes
            // it blink.
            if (player.isPlaying()){
                currTimeView.setVisibility(View.VISIBLE);
                delay = remaining;
            } else {
                if (duration > 0) {
                    // blink the counter
                    int vis = currTimeView.getVisibility();
                    currTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
                            : View.INVISIBLE);
                } else {
                    currTimeView.setVisibility(View.VISIBLE);
                }
            }
            return delay;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A RemoteException falls back to the default interval, so the tick loop keeps running.
        return PROGRESS_UPDATE_TIME_INTERVAL;
    }

    /**
     * The message is obtained before removeMessages, which only clears queued messages, so at most
     * one what=1 tick stays pending. The early return while stopped is how the loop ends after
     * onStop.
     */
    public final void scheduleProgressUpdate(long delay) {
        if (stopped) return;
        Message msg = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 注册广播接收器.
     * 
     * 在该界面创建时将注册如下广播接收器:<br/>
     *      1. 歌曲状态改变 - 切换缓冲提示<br/>
     *      2. 歌曲变更 - 更新播放歌曲信息<br/>
     *      3. 歌曲元数据变更 - 更新播放进度等<br/>
     *      4. 歌曲播放失败 - 隐藏缓冲提示<br/>
     *      5. 网络提醒 - 弹出继续播放的确认对话框<br/>
     */
    public final void registerStateReceiver() {
        // Unregistering first keeps a second call from registering stateReceiver twice.
        unregisterStateReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("com.qihoo.weltatro.music.ACTION_PLAY_STATE_CHANGED");
        f.addAction("com.qihoo.weltatro.music.ACTION_MUSIC_CHANGED");
        f.addAction("com.qihoo.weltatro.music.ACTION_META_CHANGED");
        f.addAction("com.qihoo.weltatro.music.ACTION_PLAY_STATE_FAILURE");
        f.addAction("com.qihoo.weltatro.music.ACTION_NETWORK_WARN");
        registerReceiver(stateReceiver, f);
    }

    /**
     * 设置控制按钮的可用状态.
     * 
     * @param enable 是否为可用状态
     */
    public final void setControlsEnabled(boolean enable) {
        // Only the pause button and the seek bar are toggled; next, previous and repeat stay
        // enabled.
        pauseButton.setEnabled(enable);
        progressSeekBar.setEnabled(enable);
        if (service == null) {
        }
    }

    /**
     * 更新播放控制按钮的状态.
     */
    public final void updatePlayButton() {
        try {
            // While playing, the spin is attached or the attached animation is restarted; anything
            // else, including having no player, shows the play icon and clears the spin.
            if (player != null && player.isPlaying()) {
                pauseButton.setBackgroundResource(R.drawable.music_pause);
                if (albumImage.getAnimation() == null) {
                    albumImage.startAnimation(albumAnimation);
                } else {
                    albumAnimation.start();
                }
            } else {
                pauseButton.setBackgroundResource(R.drawable.music_play);
                if (albumImage.getAnimation() != null) {
                    albumImage.clearAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode shown is decoded from the pair (shuffleMode, currentPos): (1,0) is single loop,
     * (2,1) is random, and any other pair is list loop. Example: (2,0) shows list loop.
     */
    public final void updateRepeatButton(int shuffleMode, int currentPos, boolean showToast) {
        int icon = R.drawable.music_repeat_list;
        String toastMsg = "列表循环";
        if (shuffleMode == 1 && currentPos == 0) {
            // 单曲循环
            icon = R.drawable.music_repeat_one;
            toastMsg = "单曲循环";
        } else if (shuffleMode == 2 && currentPos == 1) {
            // 随机播放
            icon = R.drawable.music_repeat_random;
            toastMsg = "随机播放";
        } else {
            // 列表循环 默认
            icon = R.drawable.music_repeat_list;
            toastMsg = "列表循环";
        }

        repeatButton.setBackgroundResource(icon);
        if (showToast) {
            ToastUtils.showText(this, toastMsg);
        }
    }

    // cycles list -> single -> random -> list
    public final void toggleRepeatMode() {
        // Reads the current pair and writes the next one through setRepeatMode and removeTrack:
        // (2,0) becomes (1,0), (1,0) becomes (2,1), and any other pair becomes (2,0). The icon is
        // then set from the pair just written, not reread from player.
        try {
            if (player == null) {
                return;
            }
            int currentMode = player.getShuffleMode();
            int currentPos = player.getQueuePosition();
            if (currentMode == 2 && currentPos == 0) {
                player.setRepeatMode(1);
                player.removeTrack(0);
                updateRepeatButton(1, 0, true);
                return;
            }
            if (currentMode == 1 && currentPos == 0) {
                player.setRepeatMode(2);
                player.removeTrack(1);
                updateRepeatButton(2, 1, true);
                return;
            }

            player.setRepeatMode(2);
            player.removeTrack(0);
            updateRepeatButton(2, 0, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放状态变化时更新缓冲提示.<br/>
     * 更新播放按钮状态.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields an empty action, which matches no branch.
            String action = intent != null ? intent.getAction() : "";
            // A track change shows buffering and disables the controls until
            // ACTION_PLAY_STATE_CHANGED re-enables them. The sticky broadcast is removed so that a
            // later registration does not replay it.
            if ("com.qihoo.weltatro.music.ACTION_MUSIC_CHANGED".equals(action)) {
                try {
                  bufferingView.setVisibility(View.VISIBLE);
                  setControlsEnabled(false);
                  songNameView.setText(intent.getStringExtra("key.music.name"));
                  removeStickyBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.qihoo.weltatro.music.ACTION_PLAY_STATE_FAILURE".equals(action)) {
                bufferingView.setVisibility(View.INVISIBLE);
            } else if ("com.qihoo.weltatro.music.ACTION_META_CHANGED".equals(action)) {
                // A 1 ms delay runs a progress tick almost at once and replaces any pending one.
                scheduleProgressUpdate(1);
            } else if ("com.qihoo.weltatro.music.ACTION_PLAY_STATE_CHANGED".equals(action)) {
                bufferingView.setVisibility(View.INVISIBLE);
                setControlsEnabled(true);
                updatePlayButton();
                scheduleProgressUpdate(1);
            } else if ("com.qihoo.weltatro.music.ACTION_NETWORK_WARN".equals(action)) {
                // Confirming calls resetPlayback on the player if one is bound; cancelling closes
                // the screen.
                new TrafficWarningDialog(MusicPlayerActivity.this,
                        R.string.music_play_title,
                        R.string.music_continue_play,
                        new TrafficWarningDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                try {
                                    if (player != null) {
                                        player.resetPlayback();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long next = updateProgress();
                scheduleProgressUpdate(next);
            }
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The same binder yields both the in-process service object and the player interface.
            service = ((MusicPlayerService.LocalBinder) iBinder).getService();
            player = MusicPlayerService2.MusicPlayerStub.asInterface(iBinder);

            // When opened from the notification, only the title is read; otherwise playFromStart
            // requests playback with the launch extras.
            if ("com.qihoo.weltatro.music.ACTION_NOTIFICATION".equals(getIntent().getAction())) {
                try {
                    songNameView.setText(player.getSongTitle());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                playFromStart();
            }

            updatePlayButton();
            scheduleProgressUpdate(1);
            try {
                updateRepeatButton(player.getShuffleMode(), player.getQueuePosition(), false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
            player = null;
        }
    };

    public final void playFromStart() {
        try {
            // A failure while reading the title is printed, and playback is still requested.
            songNameView.setText(player.getSongTitle());
        } catch (Exception e) {
           e.printStackTrace();
        }
        // All launch extras (start position, list key, space type) go with cmd.play, so the
        // service receives what the launch asked to play.
        sendCommand("cmd.play", getIntent().getExtras(), true);
    }

    public final void togglePause() {
        sendCommand("cmd.toggle.pause", null, false);
    }

    /**
     * 向播放服务发送播放命令.
     * 
     * <p>播放命令键值对为"key.cmd.name"</p>
     * 
     * @param cmd 播放命令名
     * @param extra 播放命令扩展数据
     * @param foreground 当前未使用
     */
    public final void sendCommand(String cmd, Bundle extra, boolean foreground) {
        // No action is set on this intent, and the command travels only in the key.cmd.name extra.
        // The extras are merged after it, so a key.cmd.name inside extra would replace cmd.
        Intent intent = new Intent(this, MusicPlayerService.class);
        intent.putExtra("key.cmd.name", cmd);
        if (extra != null) {
            intent.putExtras(extra);
        }
        startService(intent);
    }

    public final void unregisterStateReceiver() {
        try {
           // Every throwable is swallowed, so calling this while the receiver is not registered
           // does no harm.
           unregisterReceiver(stateReceiver);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!GlobalManager.getInstance().isLoggedIn()) {
            // An early finish leaves the views, receiver and binding unset; onDestroy checks bound
            // and albumImage, and unregisterStateReceiver swallows the failed unregister.
            finish();
            return;
        }
        Intent intent = getIntent();
        if (!isValidLaunchIntent(intent)) {
            finish();
            return;
        }

        // The extra defaults to Integer.MIN_VALUE when it is absent, which fails the precondition,
        // so every launch that gets this far must carry extra.SPACE_TYPE.
        spaceType = intent.getIntExtra("extra.SPACE_TYPE", Integer.MIN_VALUE);
        Preconditions.checkArgument(spaceType != Integer.MIN_VALUE, "space type must be set");
        fileStore = new TaskFileChecker(GlobalManager.getSession(), spaceType);
        // The views are built before the receiver is registered and the service is bound, because
        // those callbacks write to them.
        initViews();
        registerStateReceiver();
        bindService(new Intent(this, MusicPlayerService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        bound = true;

        // 标题栏
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewById(R.id.title_bar_layout);
        titleBarLayout.setTitle("正在播放");
        TextView titleText = titleBarLayout.getTitleView();
        titleText.setTextColor(Color.GRAY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bound is set once bindService has been called, so every binding is released here.
        if (bound) {
           bound = false;
           unbindService(serviceConnection);
        }
        unregisterStateReceiver();
        if (albumImage != null) {
            albumImage.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // stopped is cleared before scheduling, since scheduleProgressUpdate ignores calls while
        // stopped.
        stopped = false;
        scheduleProgressUpdate(updateProgress());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting stopped and removing the pending tick ends the loop, because a tick that is
        // already running cannot reschedule itself.
        stopped = true;
        if (progressHandler != null) {
            progressHandler.removeMessages(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextbtn:
                playNext();
                break;
            case R.id.prevbtn:
                playPrevious();
                break;
            case R.id.pausebtn:
                togglePause();
                break;
            case R.id.iv_playcircle:
                toggleRepeatMode();
                break;
        }
    }

    /**
     * 格式化歌曲播放时长.
     * 
     * @param context 上下文
     * @param duration 时长(秒)
     * @return 返回格式化后的播放时长字符串
     */
    public static String formatDuration(final Context context, long duration) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Tracks under one hour (3600 s) use the short format resource.
        String durationFormat = context.getString(duration < 3600
                ? R.string.music_duration_format_short : R.string.music_duration_format_long);
        // Five values are passed in a fixed order, and the chosen format string decides which of
        // them it prints. Example: 3725 s gives 1, 62, 2, 3725, 5.
        Object[] timeArgs = {
                duration / 3600,    // hours
                duration / 60,      // total minutes
                duration / 60 % 60, // minutes within the hour
                duration,           // total seconds
                (duration % 60)     // seconds within the minute
        };
        String result = formatter.format(durationFormat, timeArgs).toString();
        formatter.close();
        return result;
    }

    /**
     * Builds an intent that isValidLaunchIntent accepts: the start position, a TransientListCache
     * key for the nodes, and the space type.
     */
    public static void launchPlayer(Context context, int spaceType, String
            action, List<NodeModel> nodes, int position) {
        Intent intent = new Intent();
        if (action != null) {
            intent.setAction(ACTION_NO_SHARE_DOWNLOAD);
        }

        intent.setClass(context, MusicPlayerActivity.class);
        intent.putExtra(CURRENT_MUSIC_POSITION_INTENT_EXTRA, position);
        intent.putExtra(NODE_LIST_KEY, TransientListCache.store(nodes));
        intent.putExtra("extra.SPACE_TYPE", spaceType);

        context.startActivity(intent);
    }
}
