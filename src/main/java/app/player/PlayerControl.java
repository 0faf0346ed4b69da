/*
 * Playback operations used by PlayerFragment and GestureController: seekSmooth and previewSeek
 * during drags, seekTo or commitSeek on release, and endSeekGesture after a seek drag.
 */
package app.player;

/**
 * 视频播放控制
 */
public interface PlayerControl {

  void seekTo(int seekParam);

  boolean isCompleted();

  void prepare();

  void startCast();

  void togglePlayback();

  void seekSmooth(int newPosition, boolean forward);

  void finish();

  void commitSeek(int seekParam);

  int getCurrentPosition();

  void endSeekGesture();

  void captureSnapshot();

  boolean isPlaying();

  int getDuration();

  void previewSeek(int seekParam, boolean forward);
}
