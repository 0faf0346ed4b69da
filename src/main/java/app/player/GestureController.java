/*
 * Turns one-finger drags on the video surface into volume, screen brightness or seek changes. A
 * GestureDetector feeds scroll events to gestureListener, which classifies the drag on the first
 * scroll event after a reset. On that event and every later one, it passes the distance moved
 * since the finger went down to adjustVolume, adjustBrightness or seekBy. Those methods latch a
 * starting volume or brightness once per drag and report to PlayerView, while seekBy keeps
 * pendingSeekPosition up to date. onTouch must see every touch event so that ACTION_UP reaches
 * endGesture, which commits a pending seek, clears the latched values and resets gestureType for
 * the next drag.
 */
package app.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 手势控制器
 */
public class GestureController {

  public PlayerControl playerControl;
  public PlayerView playerView;
  public Activity activity;

  /**
   * Fixed from the first classification until endGesture sets it back to 0, so a drag that changes
   * direction midway keeps its first meaning.
   */
  public int gestureType = 0; // 手势类型：0 无，1 音量，2 亮度，3 进度

  /**
   * Last clamped seek target from seekBy, in the units of getDuration; endGesture applies it when
   * the finger lifts.
   */
  public int pendingSeekPosition;

  public GestureDetector gestureDetector;

  /**
   * -1 means "not latched yet". Both start values are captured on the first adjust call of a drag,
   * so each later event applies the whole drag offset to the same base instead of adding up
   * increments.
   */
  public float startBrightness = -1;//手势开始时的亮度
  public int startVolume = -1;//拖动前的音量

  public final AudioManager audioManager;
  public final int maxVolume;

  public GestureController(PlayerControl playerControl, Activity activity, PlayerView playerView) {
    this.playerControl = playerControl;
    this.activity = activity;
    this.playerView = playerView;
    this.gestureDetector = new GestureDetector(this.activity, gestureListener);
    this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
    this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * Positions are measured from e1, the down event, to e2, the current event, so the offsets are
   * cumulative for the whole drag; the per-event distanceX and distanceY only decide the
   * classification.
   */
  public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (playerControl.isCompleted()) {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      if (playerView.isLocked()) {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      // Without the starting event there is no origin to measure the drag from, so the event is
      // left unhandled.
      if (e1 == null) {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      float mOldX = e1.getRawX(), mOldY = e1.getRawY();
      int y = (int) e2.getRawY();
      int x = (int) e2.getRawX();
      Display disp = activity.getWindowManager().getDefaultDisplay();
      int windowWidth = disp.getWidth();
      int windowHeight = disp.getHeight();

      // A mostly vertical first move selects volume on the right half of the screen and brightness
      // on the left half; otherwise it selects seek, ties included. For example, with a width of
      // 1080, a vertical drag starting at x=700 adjusts volume.
      if (gestureType == 0) {
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
          if (mOldX > windowWidth / 2.0) {
            gestureType = 1;
          } else {
            gestureType = 2;
          }
        } else {
          gestureType = 3;
        }
      }
      if (gestureType == 1) {
        // Screen Y grows downward, so dragging up gives a positive fraction of the screen height;
        // a full-height drag upward adds maxVolume steps or 1.0 brightness.
        adjustVolume((mOldY - y) / windowHeight);
      } else if (gestureType == 2) {
        adjustBrightness((mOldY - y) / windowHeight);
      } else if (gestureType == 3) {
        gestureType = 3;
        // A positive horizontal offset means dragging right, which is also passed as the seek
        // direction.
        float distance = x - mOldX;
        seekBy(distance / windowWidth, distance >= 0);
      }

      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  };

  /**
   * 触摸结束处理
   */
  public final void endGesture(MotionEvent event) {
    if (playerControl.isCompleted()) {
      return;
    }

    if (gestureType != 0) {
      // A seek drag commits only a target inside [0, duration); a target clamped to exactly the
      // duration is not sent to seekTo, but endSeekGesture is still called.
      if (gestureType == 3) {
        int duration = playerControl.getDuration();
        if (pendingSeekPosition >= 0
            && duration > 0
            && pendingSeekPosition < duration) {
          playerControl.seekTo(pendingSeekPosition);
        }
        playerControl.endSeekGesture();
      } else {
        // The overlay is hidden only if a volume or brightness value was actually latched during
        // this drag.
        if (-1 != startVolume || -1 != startBrightness) {
          startVolume = -1;
          startBrightness = -1;
          playerView.hideVolumeBrightness();
        }
      }
    }
    gestureType = 0;
  }

  /**
   * 调整亮度
   */
  public final void adjustBrightness(float value) {
    WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
    // The base brightness is latched once per drag; the window's own value in [0,1] is used when
    // it is set.
    if (startBrightness < 0) {
      startBrightness = lpa.screenBrightness;
      if (startBrightness >= 0f && startBrightness <= 1f) {
      } else {
        // The system setting is on a 0..255 scale and is divided by 255. In automatic mode, or if
        // reading fails, 128 is used, giving about 0.502.
        int nowBrightnessValue = 128;
        ContentResolver resolver = activity.getContentResolver();
        try {
          int brightMode = android.provider.Settings.System.getInt(resolver,
              Settings.System.SCREEN_BRIGHTNESS_MODE);
          if (brightMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        startBrightness = (float) nowBrightnessValue / 255;
      }

      // A system value of 0 falls back to mid brightness, and the base never drops below the 0.01
      // floor.
      if (startBrightness <= 0)
        startBrightness = 0.5f;
      if (startBrightness < 0.01f)
        startBrightness = 0.01f;

    }
    // Example: a base of 0.5 and a drag up by 0.3 of the height gives 0.8; a drag up by 0.7 gives
    // 1.2, clamped to 1.
    lpa.screenBrightness = startBrightness + value;
    if (lpa.screenBrightness > 1) {
      lpa.screenBrightness = 1;
    } else if (lpa.screenBrightness < 0.01f) {
      lpa.screenBrightness = 0.01f;
    }
    activity.getWindow().setAttributes(lpa);

    playerView.showBrightnessChange();
  }

  /**
   * 滑动调整播放进度
   */
  public final void seekBy(float deltaRatio, boolean forward) {
    int ctime = playerControl.getCurrentPosition();
    int totalTime = playerControl.getDuration();

    // Only a tenth of the duration is spanned by a full-width drag. Example: with a duration of
    // 600000 and a half-width drag right, delta is 600000 * 0.5 / 10 = 30000.
    int delta = (int) (totalTime * deltaRatio / 10.0f);

    pendingSeekPosition = ctime + delta;

    // The target is clamped to [0, totalTime] before it is stored and previewed.
    if (pendingSeekPosition > totalTime) {
      pendingSeekPosition = totalTime;
    } else if (pendingSeekPosition < 0) {
      pendingSeekPosition = 0;
    }

    playerControl.seekSmooth(pendingSeekPosition, forward);
  }


  /**
   * 滑动改变声音大小
   */
  public final void adjustVolume(float value) {
    // Latched once per drag; a negative reading is treated as 0.
    if (startVolume == -1) {
      startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (startVolume < 0) {
        startVolume = 0;
      }
    }

    // Example: with maxVolume 15, a base of 5 and a drag up by 0.4 of the height, index = (int)
    // 6.0 + 5 = 11, then clamped to [0, 15].
    int index = (int) (value * maxVolume) + startVolume;

    if (index > maxVolume) {
      index = maxVolume;
    } else if (index < 0) {
      index = 0;
    }

    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    // The volume is converted to a percentage with integer division, e.g. 11 * 100 / 15 = 73.
    playerView.showVolumeChange(index * 100 / maxVolume);
  }

  /**
   * Touch events go to the detector first. ACTION_UP that the detector does not report as consumed
   * ends the drag, and the event still reaches the view's own onTouchEvent so taps keep firing its
   * click listener.
   */
  public boolean onTouch(View v, MotionEvent event) {
    if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
      return true;
    }
    int me = event.getAction();

    switch (me & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP: // 滑动结束
        endGesture(event);
        break;
    }
    return v.onTouchEvent(event);
  }
}
