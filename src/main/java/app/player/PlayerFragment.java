/*
 * Hosts the video screen. It inflates the player layout, binds its views and builds a
 * VideoPlayerPresenter as the PlayerControl from the VideoInfo2 passed through newInstance. It
 * also implements PlayerView so that the presenter and GestureController can update the screen.
 * Touches on the texture view go to GestureController, while taps toggle the overlay controls.
 * Delayed UI work runs on one main-looper Handler: setControlsHidden applies after 300 ms, and a
 * shown overlay hides itself 3 s later unless the seek bar is pressed. The locked flag pins
 * orientation, swaps the bottom panel for a display-only progress bar, and blocks drags and back
 * navigation.
 */
package app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.videocloud.view.QHVCTextureView;

import app.log.LogHelper;
import app.cloud.client.video.PlayerUtils;
import app.shared.common.player.VideoInfo2;

/**
 * 视频播放器
 */
public class PlayerFragment
    extends Fragment
    implements PlayerView, View.OnClickListener {

  /**
   * Set only when onPause paused active playback, so onResume restarts only playback that this
   * fragment itself stopped.
   */
  public boolean resumeOnStart = false;
  /**
   * While true, GestureController ignores scrolls and handleBack ignores back presses.
   */
  public boolean locked = false;

  public QHVCTextureView textureView;

  public SeekBar progressBar;
  public TextView currentTimeText;
  public TextView totalTimeText;

  public ImageView playButton;
  public View lockButton;
  public View castButton;
  public View snapshotButton;
  public View backButton;

  public SeekBar lockedProgressBar;

  public View loadingView;

  public View controlsContainer;
  public View volumeBrightnessLayer;
  public TextView volumeBrightnessText;
  public ImageView volumeBrightnessIcon;
  public ImageView operationPercentView;
  public ImageView loadingImageBackground;
  public ImageView loadingImage;
  public TextView loadingInfoText;

  public View progressContainer;
  public TextView progressInfoText;
  public View bottomControlPanel;
  public TextView titleText;
  public View titleBar;

  public PlayerControl playerControl;
  /**
   * Bound to the main looper, so posted Runnables update views on the UI thread;
   * scheduleControlsHide cancels only hideControlsTask, not the Runnables posted by
   * setControlsHidden.
   */
  public Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Spins around the view's centre; its duration, linear interpolator and endless repeat are set
   * in bindViews.
   */
  public RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f);

  public GestureController gestureController;
  /**
   * Last progress value seen by seekBarListener, on the bar's 0..1000 scale; it is what
   * onStopTrackingTouch commits.
   */
  public int progressValue = 0;
  /**
   * Written only in onConfigurationChanged, so it stays 0 until the first configuration change
   * arrives.
   */
  public int orientation;

  public Dialog exitDialog;

  public View rootView;

  public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    // Gives the seek direction: moving from 400 to 420 previews forward, and moving from 420 to
    // 410 previews backward.
    public int lastProgress = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      progressValue = progress;
      // The pressed check skips programmatic updates from syncProgress, so only a user drag
      // triggers previews.
      if (seekBar.isPressed()) {
        playerControl.previewSeek(progress, progress - lastProgress > 0);
      }
      lastProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // If no change arrives before the touch ends, commitSeek receives the current position.
      progressValue = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // The release position goes to commitSeek, and the auto-hide timer is restarted because the
      // overlay may have stayed up while the bar was pressed.
      playerControl.commitSeek(progressValue);
      scheduleControlsHide();
    }
  };

  public Runnable hideControlsTask = new Runnable() {
    @Override
    public void run() {
      // While the bar is pressed, nothing is hidden and the task is not reposted; a later
      // scheduleControlsHide, such as the one in onStopTrackingTouch, tries again.
      if (!isSeekBarPressed()) {
        LogHelper.debugWithTag("PLAYER_TAGPLAYER_TAG", "prepare hide control");
        controlsContainer.setVisibility(View.INVISIBLE);
      }
    }
  };

  public static PlayerFragment newInstance(VideoInfo2 videoInfo) {
    PlayerFragment fragment = new PlayerFragment();
    Bundle args = new Bundle();
    // The key must match the one read in initPlayer.
    args.putSerializable("KEY_BUNDLE_VIDEO_INFO", videoInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public QHVCTextureView getTextureView() {
    return textureView;
  }

  @Override
  public void showDefaultState() {
    // Showing the controls also schedules their auto-hide.
    setControlsHidden(false);
    setPlayIcon(true);
  }

  @Override
  public void closeActivity() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Tells the presenter to finish when the fragment is destroyed.
    playerControl.finish();
  }

  @Override
  public void showLoading(boolean isShow) {
    if (isShow) {
      loadingView.setVisibility(View.VISIBLE);
      loadingImageBackground.setVisibility(View.VISIBLE);
      loadingImage.setVisibility(View.VISIBLE);
      // The rotation restarts each time loading is shown.
      loadingImage.startAnimation(rotateAnimation);
    } else {
      loadingImageBackground.setVisibility(View.INVISIBLE);
      loadingView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void setProgress(int value) {
    syncProgress(value);
  }

  @Override
  public void showBufferingPercent(int percent) {
    // At 100 percent the loading view is hidden and the text is left unchanged; any other value
    // shows it.
    if (percent == 100) {
      loadingView.setVisibility(View.INVISIBLE);
    } else {
      loadingView.setVisibility(View.VISIBLE);
    }

    if (loadingView.getVisibility() == View.VISIBLE) {
      String text = String.format("正在加载%d%%", percent);
      // Padding keeps the text the same length as the three-digit form, e.g. 5 gets two trailing
      // spaces and 50 gets one.
      if (percent < 10) {
        text += "  ";
      } else if (percent < 100) {
        text += " ";
      }
      loadingInfoText.setVisibility(View.VISIBLE);
      loadingInfoText.setText(text);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback is paused through togglePlayback and remembered, so onResume can restart it.
    if (playerControl.isPlaying()) {
      playerControl.togglePlayback();
      resumeOnStart = true;
    }
  }

  @Override
  public void showIntroduce() {
    // The introduction image is shown and dismisses itself on its own tap.
    final ImageView img0 = rootView.findViewById(R.id.iv_play_introduce);
    img0.setVisibility(View.VISIBLE);
    img0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        img0.setVisibility(View.GONE);
      }
    });
  }

  public void updateLockState() {
    if (isLocked()) {
      if (bottomControlPanel != null) {
        bottomControlPanel.setVisibility(View.GONE);
      }
      if (progressBar != null) {
        progressBar.setEnabled(false);
      }

      // Locking pins the orientation last reported to onConfigurationChanged; while that value is
      // still 0, neither branch applies.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      // When locked, a display-only progress bar replaces the full bottom panel, the title bar and
      // the cast button.
      lockedProgressBar.setVisibility(View.VISIBLE);
      titleBar.setVisibility(View.GONE);
      castButton.setVisibility(View.GONE);
    } else {
      if (bottomControlPanel != null) {
        bottomControlPanel.setVisibility(View.VISIBLE);
      }
      if (progressBar != null) {
        progressBar.setEnabled(true);
      }
      
      // Unlocking lets the sensor rotate the screen freely again.
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      lockedProgressBar.setVisibility(View.GONE);
      titleBar.setVisibility(View.VISIBLE);
      castButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showCastButton() {
    castButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback restarts only if onPause had stopped it and it is not already playing.
    if (resumeOnStart && !playerControl.isPlaying()) {
      playerControl.togglePlayback();
      resumeOnStart = false;
    }
  }

  @Override
  public void hideProgressOverlay() {
    if (progressContainer != null) {
      progressContainer.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.video_play_fragment, container, false);
    // Views are bound first because setupGestures and initPlayer use them. The touch listener
    // reads gestureController only when a touch arrives, so registering it before initPlayer
    // creates the controller works.
    bindViews(rootView);
    getActivity().setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    setSensorOrientation();
    setupGestures();
    initPlayer();
    return rootView;
  }

  @Override
  public void showVolumeChange(int percent) {
    volumeBrightnessIcon.setImageResource(R.drawable.vp_update_volume);
    volumeBrightnessLayer.setVisibility(View.VISIBLE);
    volumeBrightnessText.setText("音量");

    // The overlay is hidden through the 300 ms delayed path, unlike brightness, which hides it at
    // once.
    if (controlsContainer.getVisibility() == View.VISIBLE) {
      setControlsHidden(true);
    }

    View ratio1 = rootView.findViewById(R.id.operation_full);
    ViewGroup.LayoutParams lp = operationPercentView.getLayoutParams();
    // The fill width is the declared width of the full bar scaled by the percentage, e.g. 200 * 73
    // / 100 = 146.
    lp.width = ratio1.getLayoutParams().width * percent / 100;
    operationPercentView.setLayoutParams(lp);
  }

  @Override
  public void showBrightnessChange() {
    volumeBrightnessIcon.setImageResource(R.drawable.vp_update_brightness);
    volumeBrightnessLayer.setVisibility(View.VISIBLE);
    volumeBrightnessText.setText("亮度");

    // The controls are hidden immediately here.
    if (controlsContainer.getVisibility() == View.VISIBLE) {
      controlsContainer.setVisibility(View.INVISIBLE);
    }
    WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();

    View ratio1 = rootView.findViewById(R.id.operation_full);
    ViewGroup.LayoutParams lp1 = operationPercentView.getLayoutParams();
    // Reads the brightness that adjustBrightness has just written to the window, e.g. 0.8 of a 200
    // wide bar gives 160.
    lp1.width = (int) (ratio1.getLayoutParams().width * lpa.screenBrightness);
    operationPercentView.setLayoutParams(lp1);
  }

  public final void handleBack() {
    // Back does nothing while locked.
    if (!isLocked()) {
      closeActivity();
    }
  }

  public final void onLockClicked(View view) {
    ImageView iview = (ImageView) view;
    if (iview == null) {
      return;
    }
    // The icon is set to the new state and the flag is flipped, then updateLockState applies the
    // layout and orientation changes.
    if (isLocked()) {
      iview.setImageResource(R.drawable.vp_btn_unlock);
      setLocked(false);
    } else {
      iview.setImageResource(R.drawable.vp_btn_lock);
      setLocked(true);
    }
    updateLockState();
  }

  @Override
  public void setPlayIcon(boolean isPlay) {
    // True shows the play image, false shows the pause image.
    if (isPlay) {
      playButton.setImageResource(R.drawable.vp_btn_play);
    } else {
      playButton.setImageResource(R.drawable.vp_btn_pause);
    }
  }

  @Override
  public void showToast(int resId) {
    // Falls back to the application context when the fragment is not attached to an activity.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
  }

  public final void scheduleControlsHide() {
    // Removing the pending task first restarts the 3 s countdown instead of queueing a second
    // hide.
    handler.removeCallbacks(hideControlsTask);
    handler.postDelayed(hideControlsTask, 3000);
  }

  public final void setSensorOrientation() {
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
  }


  public final Dialog createExitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // The dialog cannot be cancelled, so the user must choose: continue toggles playback, stop
    // closes the activity.
    builder.setMessage(R.string.vp_mobile_dialog_content)
        .setTitle(R.string.vp_mobile_dialog_title)
        .setCancelable(false)
        .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            playerControl.togglePlayback();
          }
        })
        .setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            closeActivity();
          }
        });
    return builder.create();
  }

  public final void initPlayer() {
    // Reads the VideoInfo2 stored by newInstance; the fragment must have been created through it.
    VideoInfo2 videoInfo2 = (VideoInfo2) getArguments().getSerializable("KEY_BUNDLE_VIDEO_INFO");
    playerControl = new VideoPlayerPresenter(getActivity(), videoInfo2, this);
    // GestureController shares the same PlayerControl, then prepare starts the presenter.
    gestureController = new GestureController(playerControl, getActivity(), this);
    playerControl.prepare();
  }

  @Override
  public void setCurrentTime(String text) {
    currentTimeText.setText(text);
  }

  @Override
  public void showSeekProgress(long curDuration, long totalDuration, boolean isForward) {
    if (progressContainer != null) {
      progressContainer.setVisibility(View.VISIBLE);
      // Only the arrow matching the seek direction is shown, and the text reads as current /
      // total.
      if (isForward) {
        View back = rootView.findViewById(R.id.iv_slide_back);
        back.setVisibility(View.GONE);
        View forward = rootView.findViewById(R.id.iv_slide_forward);
        forward.setVisibility(View.VISIBLE);
      } else {
        View back = rootView.findViewById(R.id.iv_slide_back);
        back.setVisibility(View.VISIBLE);
        View forward = rootView.findViewById(R.id.iv_slide_forward);
        forward.setVisibility(View.GONE);
      }
      if (progressInfoText != null) {
        progressInfoText.setText(PlayerUtils.formatTime(curDuration) + " / " + PlayerUtils.formatTime(totalDuration));
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Stored for updateLockState, which pins the orientation when locking.
    orientation = newConfig.orientation;
  }

  public final void bindViews(View rootView) {
    textureView = rootView.findViewById(R.id.framecontainer);
    textureView.setOnClickListener(this);

    progressBar = rootView.findViewById(R.id.progressbar);
    // Progress values for both bars use a 0..1000 scale.
    progressBar.setMax(1000);
    progressBar.setProgress(0);
    progressBar.setOnSeekBarChangeListener(seekBarListener);

    currentTimeText = rootView.findViewById(R.id.currenttime);
    totalTimeText = rootView.findViewById(R.id.totaltime);
    playButton = rootView.findViewById(R.id.img_vp_play);
    playButton.setOnClickListener(this);

    lockButton = rootView.findViewById(R.id.img_vp_lock);
    castButton = rootView.findViewById(R.id.btn_screen_cast);
    lockButton.setOnClickListener(this);
    castButton.setOnClickListener(this);

    snapshotButton = rootView.findViewById(R.id.img_vp_snapshot);
    snapshotButton.setOnClickListener(this);

    backButton = rootView.findViewById(R.id.img_back);
    backButton.setOnClickListener(this);
    lockedProgressBar = rootView.findViewById(R.id.progress_locked);
    lockedProgressBar.setMax(1000);
    progressBar.setProgress(0);
    // The locked bar is display-only; it moves only through syncProgress.
    lockedProgressBar.setEnabled(false);

    controlsContainer = rootView.findViewById(R.id.hidecontainer);
    // Starts hidden; setControlsHidden(false) below shows it 300 ms later and starts the auto-hide
    // timer.
    controlsContainer.setVisibility(View.INVISIBLE);
    volumeBrightnessLayer = rootView.findViewById(R.id.operation_volume_brightness);
    volumeBrightnessText = rootView.findViewById(R.id.tv_slide_update);

    loadingView = rootView.findViewById(R.id.player_loading);
    volumeBrightnessIcon = rootView.findViewById(R.id.iv_slide_update_icon);

    operationPercentView = rootView.findViewById(R.id.operation_percent);
    loadingImageBackground = rootView.findViewById(R.id.player_loading_image_p1);

    loadingImage = rootView.findViewById(R.id.player_loading_image);
    loadingInfoText = rootView.findViewById(R.id.player_loading_info);

    progressContainer = rootView.findViewById(R.id.player_progress_container);
    progressInfoText = rootView.findViewById(R.id.player_progress_info);
    bottomControlPanel = rootView.findViewById(R.id.bottom_control_panel);

    titleText = rootView.findViewById(R.id.videoTitle);
    titleText.setSelected(true);
    titleBar = rootView.findViewById(R.id.vp_title_bar);

    setControlsHidden(false);

    rotateAnimation.setDuration(500);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
  }

  public final void setupGestures() {
    // findViewById on the texture view returns the view itself, because its own id matches.
    textureView.findViewById(R.id.framecontainer).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return gestureController.onTouch(v, event);
      }
    });
  }

  public final boolean isSeekBarPressed() {
    return progressBar.isPressed();
  }

  @Override
  public boolean isLocked() {
    return locked;
  }

  @Override
  public void hideVolumeBrightness() {
    // Fades the volume and brightness overlay out over 500 ms and marks it invisible.
    Animation a = new AlphaAnimation(1, 0);
    a.setDuration(500);
    volumeBrightnessLayer.startAnimation(a);
    volumeBrightnessLayer.setVisibility(View.INVISIBLE);
  }

  @Override
  public void showExitDialog() {
    // The dialog is created once and reused, and it is not shown twice while already visible.
    if (exitDialog == null) {
      exitDialog = createExitDialog();
    }

    if (!exitDialog.isShowing()) {
      exitDialog.show();
    }
  }

  @Override
  public void setTotalTime(String text) {
    totalTimeText.setText(text);
  }

  @Override
  public void setVideoTitle(String title) {
    titleText.setText(title);
  }

  /**
   * 延迟300ms后隐藏或显示控制栏，显示时安排自动隐藏
   */
  @Override
  public void setControlsHidden(final boolean hidden) {
    // Every call posts its own Runnable with no cancelling, so several quick calls apply in the
    // order they were posted.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (controlsContainer != null) {
          if (hidden) {
            controlsContainer.setVisibility(View.INVISIBLE);
          } else {
            controlsContainer.setVisibility(View.VISIBLE);
            scheduleControlsHide();
          }
        }
      }
    }, 300);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.framecontainer) {
      // A tap on the video flips the overlay: it hides the overlay if visible, otherwise shows it.
      setControlsHidden(controlsContainer.getVisibility() == View.VISIBLE);
    } else if (id == R.id.img_vp_play) {
      playerControl.togglePlayback();
      // After play or snapshot, the overlay is hidden.
      setControlsHidden(true);
    } else if (id == R.id.img_vp_snapshot) {

      playerControl.captureSnapshot();
      setControlsHidden(true);
    } else if (id == R.id.img_vp_lock) {
      onLockClicked(v);
    } else if (id == R.id.img_back) {
      handleBack();
    } else if (id == R.id.btn_screen_cast) {
      playerControl.startCast();
    }
  }

  public final void syncProgress(int progress) {
    // Only visible bars are updated; the locked bar is visible only while locked.
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setProgress(progress);
    }
    if (lockedProgressBar.getVisibility() == View.VISIBLE) {
      LogHelper.debugWithTag(PlayerFragment.class.getName(),
          "seekar: " + lockedProgressBar.getProgress() + " should go to " + progress);
      lockedProgressBar.setProgress(progress);
    }
  }

  public final void setLocked(boolean locked) {
    this.locked = locked;
  }

  public boolean onBackPressedHandled() {
    // Always reports the back press as handled, so the host never applies its default back action;
    // closing happens only when unlocked.
    handleBack();
    return true;
  }
}
