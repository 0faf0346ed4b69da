/*
 * Base controller that links a set of control views, a surface view and a dynamically loaded
 * player. Each playDataSource overload resets the player, stores a VideoDataSource and calls
 * openVideo, which proceeds only once the surface is ready; otherwise the surface-created callback
 * opens the stored source later while the player is Idle. openVideo hands the source to the
 * player, applies the hardware decode setting and starts asynchronous preparation. Player events
 * are forwarded to abstract hooks for subclasses, while preparing, prepared, suspend and resume
 * states fan out to every control view.
 */
package com.qihoo.qplayer.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.qplayer.DynamicLoadMediaPlayer;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.bean.IDrmInfo;
import com.qihoo.qplayer.bean.IMediaPlayerConfig;
import com.qihoo.qplayer.bean.IVideoDataSource;
import com.qihoo.qplayer.bean.Segment;
import com.qihoo.qplayer.bean.VideoDataSource;
import com.qihoo.qplayer.receiver.IControlViewCommandReceiver;
import com.qihoo.qplayer.receiver.IMediaPlayerCommandReceiver;
import com.qihoo.qplayer.receiver.ISurfaceCommandReceiver;
import com.qihoo.qplayer.receiver.ISurfaceHolderCallBackReceiver;
import com.qihoo.qplayer.receiver.IUserCommandReceiver;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.qplayer.view.IVideoControlView;
import com.qihoo.qplayer.view.QihooSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsMediaPlayerController implements
		IMediaPlayerCommandReceiver, IUserCommandReceiver,
		IControlViewCommandReceiver, ISurfaceCommandReceiver {

	/**
	 * Wraps the single view in a one-element list so both constructors go through the same init
	 * path.
	 */
	public AbsMediaPlayerController(IVideoControlView user,
			QihooSurfaceView surfaceView) {
		QihooLog.debug(CLASS_NAME, "constructor", "................");
		List<IVideoControlView> list = new ArrayList<IVideoControlView>(1);
		list.add(user);
		init(list, surfaceView);
	}

	/**
	 * The list reference is stored as given, not copied, so later changes to it change which views
	 * receive updates.
	 */
	public AbsMediaPlayerController(List<? extends IVideoControlView> user,
			QihooSurfaceView surfaceView) {
		QihooLog.debug(CLASS_NAME, "constructor", "................");
		init(user, surfaceView);
	}

	/**
	 * Every overload keeps the same order: reset, store the new source, then openVideo. Because
	 * reset clears mIsSurfaceOK, the openVideo call right after it finds the flag false and
	 * returns; the stored source is opened when onSurfaceCreated sets the flag while the player is
	 * Idle.
	 */
	@Override
	public void playDataSource(String path) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(path, null);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void playDataSource(String path, Map<String, String> header) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(path, header);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void playDataSource(final Segment[] segments) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		// Overloads without an offset pass 0, and those without headers pass null.
		mVideoDataSource = new VideoDataSource(segments, 0, null);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void playDataSource(final Segment[] segments, int offset) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(segments, offset, null);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void playDataSource(final Segment[] segments,
			Map<String, String> header) {
		final	String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(segments, 0, header);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void playDataSource(final Segment[] segments,
			Map<String, String> header, int offset) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(segments, offset, header);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	/**
	 * The DRM constructor leaves path, headers and segments null, so only the DRM branch of
	 * setDataSource can match this source.
	 */
	@Override
	public void playDataSource(IDrmInfo drmInfo) {
		final String METHOD_NAME = "playDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		reset();
		mVideoDataSource = new VideoDataSource(drmInfo);
		openVideo();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void seekTo(int msec) {
		String METHOD_NAME = "seekTo";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "msec = " + msec);
		// Forwarded without checking mIsSurfaceOK, unlike start; msec is passed on unchanged.
		mMediaPlayer.seekTo(msec);
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void pause() {
		String METHOD_NAME = "pause";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		mMediaPlayer.pause();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public boolean isHardDecoding() {
		return mMediaPlayer.isHardDecoding();
	}

	@Override
	public void start() {
		String METHOD_NAME = "start";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		// When the surface is not ready the call is dropped here, not queued.
		if (mIsSurfaceOK) {
			QihooLog.debug(CLASS_NAME, METHOD_NAME, "will call mediaPlayer start. ");
			mMediaPlayer.start();
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void showPreparing() {
		String METHOD_NAME = "showPrepareing";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin............");
		// Views are disabled while the player prepares; only showPrepared enables them again, so a
		// showPreparing not followed by showPrepared leaves them disabled.
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showPreparing();
				userView.setViewEnabled(false);
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end............");
	}

	@Override
	public void showPrepared() {
		String METHOD_NAME = "showPrepared";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin............");
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showPrepared();
				userView.setViewEnabled(true);
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end.............");
	}

	@Override
	public void showComplete() {
		String METHOD_NAME = "showComplete";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin............");
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showComplete();
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end.............");
	}

	@Override
	public void showError(final Object arg0) {
		final String METHOD_NAME = "showError";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin............");
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showError(arg0);
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end.............");
	}

	@Override
	public void resume() {
		String METHOD_NAME = "resume";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		// Only the surface and the views are made visible again; playback is not restarted here.
		mSurfaceView.setVisibility(View.VISIBLE);
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showResume();
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void stop() {
		String METHOD_NAME = "stop";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		mMediaPlayer.stop();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void suspend() {
		String METHOD_NAME = "suspend";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		// Hides the surface but does not pause or stop the player.
		mSurfaceView.setVisibility(View.GONE);
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.showSuspend();
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public void release() {
		String METHOD_NAME = "release";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		// The player is stopped before it is released, then each control view releases its own
		// state; mMediaPlayer still refers to the released player afterwards.
		mMediaPlayer.stop();
		mMediaPlayer.release();
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView userView : mControlViewList) {
				userView.release();
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	@Override
	public int getDuration() {
		String METHOD_NAME = "getDuration";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin............");
		int duration = 0;
		// Returns 0 instead of throwing when there is no player.
		if (mMediaPlayer != null) {
			QihooLog.debug(CLASS_NAME, METHOD_NAME, " mMediaPlayer isn't null............");
			duration = mMediaPlayer.getDuration();
		} else {
			QihooLog.warn(CLASS_NAME, METHOD_NAME, " mMediaPlayer is null............");
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end............");
		return duration;
	}

	@Override
	public void setMediaPlayerConfig(IMediaPlayerConfig config) {
		String METHOD_NAME = "setMediaPlayerConfig";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin................");
		// The config is only stored; it takes effect the next time openVideo runs setConfig, so it
		// must be set before playDataSource to affect that video.
		mConfig = config;
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end................");
	}
	
	
	/**
	 * 初始化
	 */
	private void init(List<? extends IVideoControlView> user,
			QihooSurfaceView surfaceView) {
		String METHOD_NAME = "init";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin.......");

		// surfaceView must be non-null because its context is read at once; the application
		// context, not the view's, is passed to the player and used for the pause broadcast.
		mControlViewList = user;
		mSurfaceView = surfaceView;
		mContext = surfaceView.getContext().getApplicationContext();
		mMediaPlayer = new DynamicLoadMediaPlayer(mContext);
		mSurfaceManager = new SurfaceManager(mSurfaceView, mMediaPlayer);
		// surfaceHolderReceiver has a field initializer, which Java runs before the constructor
		// body calls init, so it is already non-null here.
		mSurfaceManager.setSurfaceHolderListener(surfaceHolderReceiver);
		mSurfaceManager.setSurfaceCommandReceiver(this);
		// Listeners are registered before any data source is set, so callbacks from the first
		// preparation already reach the hooks.
		initMediaPlayer();
		initControlView();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end.......");
	}

	private void initMediaPlayer() {
		String METHOD_NAME = "initMediaPlayer";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		// Each listener forwards to an abstract hook; only onError passes the player on, the
		// others drop it, so subclasses handle player events by implementing the hooks.
		mMediaPlayer.setOnBufferingUpdateListener(new QMediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(QMediaPlayer player, int percent) {
						buffering(percent);
					}
				});
		mMediaPlayer.setOnCompletionListener(new QMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(QMediaPlayer mediaPlayer) {
						completion();
					}
				});
		mMediaPlayer
				.setOnErrorListener(new QMediaPlayer.OnErrorListener() {
					@Override
					public void onError(QMediaPlayer qMediaPlayer,
							int arg1, Object arg2) {
						error(qMediaPlayer, arg1, arg2);
					}
				});
		mMediaPlayer.setOnInfoListener(new QMediaPlayer.OnInfoListener() {
			@Override
			public void onInfo(QMediaPlayer mediaPlayer,
					Object data) {
				info(data);
			}
		});
		mMediaPlayer.setOnPositionChangeListener(new QMediaPlayer.OnPositionChangeListener() {			
			@Override
			public void onPlayPositionChanged(QMediaPlayer mediaPlayer, int curPos,
					int duration) {
				positionChange(curPos, duration);
			}
		});
		mMediaPlayer.setOnPreparedListener(new QMediaPlayer.OnPreparedListener() {			
			@Override
			public void onPrepared(QMediaPlayer mediaPlayer) {
				prepared();
			}
		});
		mMediaPlayer.setOnSeekCompleteListener(new QMediaPlayer.OnSeekCompleteListener() {			
			@Override
			public void onSeekComplete(QMediaPlayer mediaPlayer) {
				seekComplete();
			}
		});
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end............");
	}

	private void prepareAsync() {
		String METHOD_NAME = "prepareAsync";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		mMediaPlayer.prepareAsync();
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	private void reset() {
		String METHOD_NAME = "reset";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		mVideoDataSource = null;
		// Cleared so that start and openVideo wait for the next onSurfaceCreated.
		mIsSurfaceOK = false;
		mMediaPlayer.reset();
		// resetVideoDimension runs while the view is hidden, and the view is made visible again
		// for the new video.
		mSurfaceView.setVisibility(View.GONE);
		mSurfaceView.resetVideoDimension();
		mSurfaceView.setVisibility(View.VISIBLE);
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	//更新配置
	private void setConfig() {
		String METHOD_NAME = "setConfig";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		boolean isHardWareDecode = false;
		if (mConfig != null) {
			isHardWareDecode = mConfig.enableHardDecode();
		}
		// Hardware decoding is only ever switched on here: with no config or a false setting,
		// enableHardDecode is not called and the player keeps whatever setting it had.
		if (isHardWareDecode) {
			mMediaPlayer.enableHardDecode(true);
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	// 设置数据源
	private void setDataSource(IVideoDataSource videoDataSource) {
		String METHOD_NAME = "setDataSource";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin ................");
		if (videoDataSource == null) {
			throw new IllegalArgumentException();
		}
		// Branch order sets the priority: DRM info, then a non-empty path, then segments. Example:
		// new VideoDataSource("", header) has an empty path and null segments, so it reaches the
		// else branch and throws IllegalArgumentException, while a segment array of length 0 still
		// takes the third branch.
		if (videoDataSource.getDrmInfo() != null) {
			IDrmInfo drmInfo = videoDataSource.getDrmInfo();
			mMediaPlayer.setDataSource(drmInfo);
		} else if (videoDataSource.getPath() != null && videoDataSource.getPath().length() > 0) {
			String path = videoDataSource.getPath();
			Map<String, String> header = videoDataSource.getHeader();
			mMediaPlayer.setDataSource(path, header);
		} else if (videoDataSource.getSegments() != null){
			 Segment[] segments = videoDataSource.getSegments();
			 int segmentsOffset = videoDataSource.getSegmentsOffset();
			 Map<String, String> header = videoDataSource.getHeader();
			 mMediaPlayer.setDataSource(segments, segmentsOffset , header);
		} else {
			QihooLog.error(CLASS_NAME, METHOD_NAME, "Dont't have effective video path! ");
			throw new IllegalArgumentException();
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end ................");
	}

	public void openVideo() {
		String METHOD_NAME = "openVideo";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...........");
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "mIsSurfaceOK = "
				+ mIsSurfaceOK + ", mVideoDataSource = " + mVideoDataSource);
		
		// Both the surface flag and a stored source are required; if either is missing this only
		// logs and returns, and the stored source stays in place for a later call.
		if (mIsSurfaceOK && mVideoDataSource != null) {
			// 通知其它程序（音乐播放）暂停
			Intent stopMusicIntent = new Intent(
					"com.android.music.musicservicecommand");
			stopMusicIntent.putExtra("command", "pause");
			// The broadcast goes out before the data source is set, so it is sent even if
			// setDataSource then throws.
			mContext.sendBroadcast(stopMusicIntent);
			setDataSource(mVideoDataSource);
			// The config is applied between setting the source and prepareAsync.
			setConfig();
			prepareAsync();
		} else {
			QihooLog.debug(CLASS_NAME, METHOD_NAME,
					"Does not meet the conditions of play ! ");
			return;
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...........");
	}

	public void initControlView() {
		String METHOD_NAME = "initControlView";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin ................");
		
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView user : mControlViewList) {
				// Each view gets this controller as its command receiver, so user actions on any
				// view drive the same player.
				user.setUserCommandReceiver(this);
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end ................");
	}

	/**
	 * Hooks for subclasses, called from the player listeners registered in initMediaPlayer; error
	 * receives the player's code as action and its extra data as obj.
	 */
	public abstract void buffering(int percent);

	public abstract void completion();

	public abstract void error(QMediaPlayer player,
			int action, Object obj);

	public abstract void info(Object data);

	public abstract void positionChange(int curPos, int duration);

	public abstract void prepared();

	public abstract void seekComplete();
	
	
	/**
	 * These fields are public and can be read or replaced from outside; mVideoDataSource stays
	 * private and is set only by playDataSource and reset.
	 */
	public IMediaPlayerConfig mConfig;
	public List<? extends IVideoControlView> mControlViewList;
	public QihooSurfaceView mSurfaceView;
	public SurfaceManager mSurfaceManager;
	public DynamicLoadMediaPlayer mMediaPlayer;
	public Context mContext;
	private IVideoDataSource mVideoDataSource;
	/**
	 * Set true by onSurfaceCreated and false by reset and onSurfaceDestroyed; it gates both
	 * openVideo and start.
	 */
	public boolean mIsSurfaceOK;
	
	private static final String CLASS_NAME = "AbsMediaPlayerController";
	
	/**
	 * Surface lifecycle receiver passed to SurfaceManager in init.
	 */
	private ISurfaceHolderCallBackReceiver surfaceHolderReceiver = new ISurfaceHolderCallBackReceiver() {
		@Override
		public void onSurfaceCreated() {
			mIsSurfaceOK = true;
			if (mMediaPlayer != null) {
				// A player in any state other than Idle is left as it is when the surface is
				// created again.
				if (mMediaPlayer.getState() == QMediaPlayer.States.Idle) {
					try {
						openVideo();
					} catch (Exception e) {
						// Exceptions from openVideo, such as the IllegalArgumentException from
						// setDataSource, are logged and swallowed, so the surface callback returns
						// normally.
						QihooLog.error(CLASS_NAME, "onSurfaceCreated", e);
					}
				}
			}
		}

		@Override
		public void onSurfaceChanged() {
			// NOTHING TODO
		}

		@Override
		public void onSurfaceDestroyed() {
			mIsSurfaceOK = false;
		}
	};
}
