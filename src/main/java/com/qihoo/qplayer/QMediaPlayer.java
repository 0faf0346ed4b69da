/*
 * Wraps a native media engine in a state machine modelled on Android's MediaPlayer. A caller sets
 * a data source (one path or URL, or an array of Segment), prepares asynchronously, then calls
 * start, pause, seekTo, stop, reset and release; each of these checks mStates, and most throw
 * IllegalStateException from states they do not accept. Native code reports events through the
 * static postEventFromNative, which reposts them to an EventHandler on a Looper, and the handler
 * routes them to prepared, completion, seekComplete, error, stopComplete and the listener fields.
 * Stopping finishes asynchronously: mIsStoping, mNeedStop and mNeedRelease hold back prepare and
 * release until MSG_MEDIA_STOP_COMPLETE arrives. Audio plays through a Java AudioTrack that native
 * code requests with MEDIA_AUDIO_OPEN. While playback is started, a self-reposting
 * MSG_REFERENCE_POSITION message reports play and buffered positions every INTERVAL ms.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.qihoo.qplayer.bean.Segment;
import com.qihoo.qplayer.bean.VideoInfo;
import com.qihoo.qplayer.cache.MediaPlayerCachePool;
import com.qihoo.qplayer.utils.AgreementUtil;
import com.qihoo.qplayer.utils.ContinuePlayVideoCheckUtils;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.qplayer.utils.QihooLog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QMediaPlayer {

	private static final String CLASS_NAME = "QMediaPlayer";
	private final int SDK_VERSION = Build.VERSION.SDK_INT;
	
	/**
	 * Values passed as the what argument of OnErrorListener.onError. In this class, prepare
	 * failures report ERROR_REQUEST_FAILED, and error() reports ERROR_STREAM, ERROR_NETWORK_JITTER
	 * or ERROR_UNKNOWN.
	 */
	public static class ErrorCode {
		/* 网络请求失败 */
		public static final int ERROR_REQUEST_FAILED = 1;
		/* 视频流出错 */
		public static final int ERROR_STREAM = 2;
		/* 网络抖动 */
		public static final int ERROR_NETWORK_JITTER = 3;
		/* 动态链接库加载错误 */
		public static final int ERROR_LOAD_SO = 4;
		/* 未知异常 */
		public static final int ERROR_UNKNOWN = 5;
	}

	/**
	 * Keys for _setParams, each paired with the enable or disable constant of its nested value
	 * class. OPENGL is sent from the constructors and enableOpenGL. HARDWARE and DOWNLOADINGPLAY
	 * are sent only inside internalPrepareAsync, just before the native prepare.
	 */
	public class ParamsKey {
		/* 硬解开关，默认关闭，取值为{@link #HardwareValue} */
		public static final String HARDWARE = "hardware";

		/* OpenGL渲染开关，默认开启，取值为 {@link #OpenglValue} */
		public static final String OPENGL = "openGL";

		/* OpenSLES音频输出开关，取值为{@link #OpenSLESValue} */
		public static final String OPENSLES = "openSLES";

		/* 支持下载播放开关 ，默认关闭，取值为{@link #DownLoadingPlayValue}*/
		public static final String DOWNLOADINGPLAY = "downloadingplay";

		public class OpenglValue {
			public static final int enable = 1;
			public static final int disable = 0;
		}

		public class OpenSLESValue {
			public static final int enable = 1;
			public static final int disable = 0;
		}

		public class HardwareValue {
			public static final int enable = 1;
			public static final int disable = 0;
		}

        public class DownLoadingPlayValue {
            public static final int enable = 1;
            public static final int disable = 0;
        }
	}

	/**
	 * Typical path: Idle, then Initialized via setDataSource, Preparing via prepareAsync, Prepared
	 * on MEDIA_PREPARED, then Started, Paused or PlaybackCompleted. stop() leads to Stopped,
	 * failures to Error, and a completed release() to End; reset() returns to Idle from any state.
	 */
	public enum States {
		Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped, PlaybackCompleted, Error, End
	}

	/* runs in native code. */
    public final native void _setup(Object oThis,String src);
	/**
	 * Called only from staticInit, which passes the device SDK level as apiVersion.
	 */
	private static final native int _init(String testUrl,String _assemblyPath, String _cachePath,int apiVersion);
	private native void _setDataSource(String path, String[] keys,String[] values);
	private native void _setVideoSurface(Surface surface);
	private native void _detachSurface();
	private native void _pause();
	public static native String _getVideoInfo(String input, String options);
	public static native String _getHLSUrl(String input, String options);
	private native int _getCurrentPosition();
	private native int _getDuration();
	private native void _release();
	private native void _stop();
	private native void _setMaxCacheSize(long size);
	/**
	 * internalPrepareAsync treats a return value of 0 as failure; any other value moves the player
	 * to Preparing.
	 */
	public native int _prepareAsync(int timeout);
	private native void _seekTo(int msec);
	private native void _start();
	private native boolean _isUseHardware();
	private native int _getVideoHeight();
	private native int _getVideoWidth();
	private native int _getBufferredPosition();
	private native void _setParams(String key, int value);
	/**
	 * Receives the AudioTrack that newAudioTrack has just built, and only when construction
	 * succeeded.
	 */
	private native void _audioTrackReady(AudioTrack audioTrack);
	public native void setEncryptKey(byte[] keyBuffer);

	// MediaPlayer version
	public static final String MediaPlayer_Version = "2.4.0";
	// static SO_VERSION
	public static final String SO_VERSION = "4.6.3";

	/**
	 * EventHandler.handleMessage drops every event while this is 0.
	 */
	private int mNativeContext; // accessed by native methods

	private EventHandler mEventHandler;

	public String mPath;
	private Segment[] mSegments;
	private Map<String, String> mHeaders;
	/**
	 * Index into mSegments, checked by setDataSource to lie in 0..length-1 and passed to
	 * AgreementUtil.generateSegmentJSON.
	 */
	private int mOffset;

	/**
	 * Every constructor takes the next value for mTag, which appears only in log lines to tell
	 * instances apart.
	 */
	private static int staticCount = 0;
	/**
	 * Static, so one value is shared by all players; every constructor sets it to RGB_565.
	 */
	private static int mSurfaceImageFormat;
	public int mTag = 0;

	/**
	 * True from the native seek issued by seekTo until seekComplete finds no queued seek; while
	 * true, getCurrentPosition reports mSeekMsec.
	 */
	private boolean mIsSeeking = false;
	private int mSeekMsec;
	/**
	 * Set when seekTo arrives during a running seek, so seekComplete issues one more native seek
	 * to the latest mSeekMsec.
	 */
	private boolean mNeedSeekAgain;
    /**
     * Native position read right after a seek is issued; getCurrentPosition shows mSeekMsec while
     * native still reports this value.
     */
    private int mSeekLastPos;

	// states
	public States mTargetStates;
	public States mStates;

	/**
	 * mIsStoping is true from the native _stop in stop() until stopComplete. mNeedStop marks a
	 * stop requested while Preparing, carried out by prepared(). mNeedRelease marks a release()
	 * that had to wait.
	 */
	public boolean mIsStoping = false;
	public boolean mNeedStop = false;
	public boolean mNeedRelease = false;
	public Context mContext;
	
	/**
	 * Both flags are only stored by their enable methods and reach native code at the next
	 * internalPrepareAsync, so changing them mid-playback has no effect until the next prepare.
	 */
	private boolean mEnableHardDecode = false;
	private boolean mDownloadingPlay = false;

	/**
	 * media player's event type
	 */
	private static final int MEDIA_NOP = 0;
	/**
	 * Event codes that arrive from native code as the what of postEventFromNative; the handler's
	 * switch cases must match them.
	 */
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;
	private static final int MEDIA_TIMED_TEXT = 99;
	private static final int MEDIA_STREAM_END = 1007;
	private static final int MEDIA_STREAM_ERROR = 1009;
	private static final int MEDIA_AUDIO_OPEN = 1004;
	private static final int MEDIA_BUFFING_BEGIN = 1005;
	private static final int MEDIA_BUFFING_END = 1006;
	private static final int MSG_MEDIA_NETWORK_JITTER = 1012;
	private static final int MSG_MEDIA_STOP_COMPLETE = 1013;
	private static final int MSG_DOWNLOADING_PLAY_ERROR = 1014;
	/**
	 * Local code, never sent by native; starRefersh and starRefershDelayed post it, and
	 * positionChanged reposts it every INTERVAL milliseconds.
	 */
	private static final int MSG_REFERENCE_POSITION = -1;
	private static final int INTERVAL = 300;

	/********** Listeners START *******************/
	public OnPreparedListener mOnPreparedListener;
	public OnCompletionListener mOnCompletionListener;
	public OnBufferingUpdateListener mOnBufferingUpdateListener;
	public OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	public OnErrorListener mOnErrorListener;
	public OnInfoListener mOnInfoListener;
	public OnSeekCompleteListener mOnSeekCompleteListener;
	public OnPositionChangeListener mOnPositionChangeListener;
	public OnDownloadingPlayError mOnDownloadingPlayError;

	/**
	 * Interface definition for a callback to be invoked when the media source
	 * is ready for playback.
	 */
	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 */
		void onPrepared(QMediaPlayer mp);
	}

	/**
	 * Interface definition for a callback to be invoked when the end of a media
	 * source has been reached during playback.
	 */
	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 */
		void onCompletion(QMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked indicating buffering
	 * status of a media resource being streamed over the network.
	 */
	public interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream.
		 * 
		 * @param percent
		 *            the percentage (0-100) of the content that has been
		 *            buffered
		 */
		void onBufferingUpdate(QMediaPlayer mp, int percent);
	}

	/**
	 * Interface definition of a callback to be invoked when the video size is
	 * first known or updated
	 */
	public interface OnVideoSizeChangedListener {
		/**
		 * Called to indicate the video size.
		 * 
		 * @param width
		 *            the width of the video
		 * @param height
		 *            the height of the video
		 */
		void onVideoSizeChanged(QMediaPlayer mp, int width, int height);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate some
	 * info.
	 * 
	 */
	public interface OnInfoListener {
		/**
		 * 
		 * @param mp
		 *            the MediaPlayer the finish info relates to
		 * @param info
		 *            the info regarding the info
		 */
		void onInfo(QMediaPlayer mp, Object info);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate some
	 * warnings and/or errors during playback.
	 */
	public interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the MediaPlayer the error pertains to
		 * 
		 * @param what
		 *            the type of error that has occurred, see {@link ErrorCode}
		 */
		void onError(QMediaPlayer mp, int what, Object info);
	}

	/**
	 * Interface definition for a callback to be invoked when a seek operation
	 * has been completed.
	 */
	public interface OnSeekCompleteListener {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 */
		void onSeekComplete(QMediaPlayer mp);
	}

	/**
	 * Invoked from positionChanged on every refresh tick with getCurrentPosition and
	 * getBufferredPosition, for as long as the refresh loop runs.
	 */
	public interface OnPositionChangeListener {
		void onPlayPositionChanged(QMediaPlayer mp, int currentPos,
				int downloadPos);
	}

	/**
	 * Receives msg.arg1 of a MSG_DOWNLOADING_PLAY_ERROR event unchanged.
	 */
	public interface OnDownloadingPlayError {
		/**
		 * Called to indicate downloading playing error
		 * 
		 * @param errCode
		 *            the error code
		 */
		void onPlayError(int errCode);
	}

	/**
	 * These setters only assign the field; passing null stops that callback, since each call site
	 * checks for null.
	 */
	public void setOnPreparedListener(OnPreparedListener mOnPreparedListener) {
		this.mOnPreparedListener = mOnPreparedListener;
	}

	public void setOnCompletionListener(
			OnCompletionListener mOnCompletionListener) {
		this.mOnCompletionListener = mOnCompletionListener;
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener mOnBufferingUpdateListener) {
		this.mOnBufferingUpdateListener = mOnBufferingUpdateListener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener mOnVideoSizeChangedListener) {
		this.mOnVideoSizeChangedListener = mOnVideoSizeChangedListener;
	}

	public void setOnErrorListener(OnErrorListener mOnErrorListener) {
		this.mOnErrorListener = mOnErrorListener;
	}

	public void setOnSeekCompleteListener(
			OnSeekCompleteListener mOnSeekCompleteListener) {
		this.mOnSeekCompleteListener = mOnSeekCompleteListener;
	}

	public void setOnInfoListener(OnInfoListener mOnInfoListener) {
		this.mOnInfoListener = mOnInfoListener;
	}

	public void setOnPositionChangeListener(
			OnPositionChangeListener mOnPositionChangeListener) {
		this.mOnPositionChangeListener = mOnPositionChangeListener;
	}

	public void setOnDownloadingPlayError(
			OnDownloadingPlayError mOnDownloadingPlayError) {
		this.mOnDownloadingPlayError = mOnDownloadingPlayError;
	}

	/********** Listeners END *******************/

    /**
     * 请用其他构造方法
     * */
	@Deprecated
	public QMediaPlayer(Context context, boolean useGL) {
		// The handler is created before _setup so that events native code posts during setup find
		// a handler instead of being dropped by postEventFromNative.
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", "enableOpenGL = " + useGL);
		mTag = staticCount++;
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", " Tag =  " + mTag);
		createEventHandler();

        if(useGL) {
		  // On one listed manufacturer or model, OpenGL is sent as disabled even when useGL is
		  // true.
		  if ("motorola".equals(Build.MANUFACTURER) || Build.MODEL.equals("X909")) {
            _setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.disable);
		  } else {
		  	_setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.enable);
		  }
        }else{
            _setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.disable);
        }

		QihooLog.debug(CLASS_NAME, "QMediaPlayer",
				"will call C setup .........");
		mContext = context.getApplicationContext();
		String libPath = null;
		if(mContext != null){
			// The native library directory is derived from the package name; if no application
			// context exists, libPath stays null.
			libPath = "/data/data/"+ mContext.getApplicationContext().getPackageName() + "/lib/";
		}
		// Native code keeps only a WeakReference, which postEventFromNative unwraps; once the
		// player has been collected, its events are discarded.
		_setup(new WeakReference<QMediaPlayer>(this),libPath);
		mStates = States.Idle;
		QMediaPlayer.setSurfaceImageFormat(ImageFormat.RGB_565);

	}

	/** 
	 * 注意！！请求性能最佳，请使用该构造方法。
	 * 
	 * @param context 当前对应的context
	 */
	public QMediaPlayer(Context context) {
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", "......");
		mTag = staticCount++;
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", " Tag = " + mTag);
       createEventHandler();

        if("motorola".equals(Build.MANUFACTURER) || Build.MODEL.equals("X909")){
			_setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.disable);
		}else {
            _setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.enable);
        }
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", "will call C setup ......... Tag = " + mTag);
		mContext = context.getApplicationContext();
		String libPath = null;
		if(mContext != null){
			libPath = "/data/data/"+ mContext.getApplicationContext().getPackageName() + "/lib/";
		}
		
        _setup(new WeakReference<QMediaPlayer>(this), libPath);
        
		
		mStates = States.Idle;
		QMediaPlayer.setSurfaceImageFormat(ImageFormat.RGB_565);

	}

	/** 
	 * 已停用,不会进行OpenGL优化
	 * 
	 * @param context       当前对应的context
	 * @param obj           未使用
	 * 
	 */
    @Deprecated
	public QMediaPlayer(Context context,Object obj) {
		// Unlike the other constructors, this one calls neither _setParams nor _setup.
		mTag = staticCount++;
		QihooLog.debug(CLASS_NAME, "QMediaPlayer", " Tag =  " + mTag);
       createEventHandler();
		mContext = context.getApplicationContext();
		mStates = States.Idle;
		QMediaPlayer.setSurfaceImageFormat(ImageFormat.RGB_565);

	}

	/**
	 * Queries native code instead of returning mEnableHardDecode.
	 */
	public boolean isHardDecoding() {
		QihooLog.debug(CLASS_NAME, "isHardDecoding", "begin........... Tag = " + mTag);
		boolean useHardWare = _isUseHardware();
		QihooLog.debug(CLASS_NAME, "isHardDecoding", "isUseHardWare = " + useHardWare);
		QihooLog.debug(CLASS_NAME, "isHardDecoding", "end........... Tag = " + mTag);
		return useHardWare;
	}

	/**
	 * Only records the wish; internalSetHardDecode sends it during the next internalPrepareAsync.
	 */
	public void enableHardDecode(boolean isEnbale) {
		QihooLog.debug(CLASS_NAME, "enableHardDecode", "begin........... Tag = " + mTag);
		mEnableHardDecode = isEnbale;
		QihooLog.debug(CLASS_NAME, "enableHardDecode", "end........... Tag = " + mTag);
	}

	public void enableDownloadingPlay(boolean isEnable) {
		QihooLog.debug(CLASS_NAME, "enableDownloadingPlayer", "begin........... Tag = " + mTag);
		mDownloadingPlay = isEnable;
		QihooLog.debug(CLASS_NAME, "enableDownloadingPlayer", "end........... Tag = " + mTag);
	}

	/**
	 * Runs from internalPrepareAsync after the data source is set and before _prepareAsync. One
	 * listed device model always gets disable, even when mEnableHardDecode is true.
	 */
	public void internalSetHardDecode() {
		QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "begin.... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "mEnableHardDecode = " + mEnableHardDecode + " Tag = " + mTag);
		if (mEnableHardDecode) {
			if ("samsung".equals(Build.MANUFACTURER)
					&& Build.MODEL.equals("SM-G9008V")) {
       
				QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "will disable hardDecode. Tag = " + mTag);
				_setParams(ParamsKey.HARDWARE,ParamsKey.HardwareValue.disable);
			} else {
				
				QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "will open hardDecode. Tag = " + mTag);
				_setParams(ParamsKey.HARDWARE,ParamsKey.HardwareValue.enable);
			}

		} else {
			
			QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "will disable hardDecode. Tag = " + mTag);
			_setParams(ParamsKey.HARDWARE,ParamsKey.HardwareValue.disable);
		}
		QihooLog.debug(CLASS_NAME, "internalSetHardDeocde", "end.... Tag = " + mTag);
	}

	/**
	 * Also runs inside internalPrepareAsync, after internalSetHardDecode and before _prepareAsync,
	 * turning mDownloadingPlay into the DOWNLOADINGPLAY parameter.
	 */
	public void internalSetDownloadingPlayer() {
		QihooLog.debug(CLASS_NAME, "internalSetDownloadingPlayer", "begin.... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "internalSetDownloadingPlayer", "mDownloadingPlay = " + mDownloadingPlay + " Tag = " + mTag);
		if (mDownloadingPlay) {
			QihooLog.debug(CLASS_NAME, "internalSetDownloadingPlayer", "will open downloadingPlay . Tag = " + mTag);
			_setParams(ParamsKey.DOWNLOADINGPLAY,
					ParamsKey.DownLoadingPlayValue.enable);
		} else {
			QihooLog.debug(CLASS_NAME, "internalSetDownloadingPlayer", "will disable downloadingPlay. Tag = " + mTag);
			_setParams(ParamsKey.DOWNLOADINGPLAY,
					ParamsKey.DownLoadingPlayValue.disable);
		}
		QihooLog.debug(CLASS_NAME, "internalSetDownloadingPlayer", "end.... Tag = " + mTag);
	}
	
	/**
	 * Unlike the hardware flag, this sends the OpenGL parameter immediately, with the same device
	 * exclusion as the constructors.
	 */
	public void enableOpenGL(boolean isEnbale) {
		QihooLog.debug(CLASS_NAME, "enableOpenGL", "...........");
		if (isEnbale) {
			if ("motorola".equals(Build.MANUFACTURER)
					|| Build.MODEL.equals("X909")) {
				_setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.disable);
			}else{
				_setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.enable);
			}
		}else{
			_setParams(ParamsKey.OPENGL, ParamsKey.OpenglValue.disable);
		}

	}

	/**
	 * Hides the lag of a seek. Example: at 10000 ms, seekTo(60000) stores mSeekLastPos = 10000.
	 * While seeking, 60000 is returned; after seekComplete, a native value still equal to 10000
	 * also yields 60000, and once native reports 60040 that value is returned.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (mIsSeeking) {
			position = mSeekMsec;
		} else {
			position = _getCurrentPosition();
			if (position == mSeekLastPos) {
				position = mSeekMsec;
			}
		}
		return position;
	}

	/**
	 * Forwarded to native with no state check; positionChanged reads it on every tick.
	 */
	public int getBufferredPosition() {
		return _getBufferredPosition();
	}

	public States getState() {
		return mStates;
	}

	/**
	 * Sets the Surface to be used as the sink for the video portion of the
	 * media.
	 * 
	 * @param surfaceHolder
	 *            the SurfaceHolder to use for video display
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		QihooLog.debug(CLASS_NAME, "setDisplay", "surfaceHolder is null = "
				+ (surfaceHolder == null) + " Tag = " + mTag);
		if (surfaceHolder == null || surfaceHolder.getSurface() == null) {
			return;
		}
		
		QihooLog.debug(CLASS_NAME, "setDisplay", "will call C _setVideoSurface Tag = " + mTag);
		_setVideoSurface(surfaceHolder.getSurface());
	}

	/**
	 * Same as setDisplay but takes a Surface directly; null is ignored, and removing a surface is
	 * done with detachDisplay instead.
	 */
	public void setSurface(Surface surface) {
		QihooLog.debug(CLASS_NAME, "setSurface", "surface is null = "
				+ (surface == null) + " Tag = " + mTag);
		if (surface == null) {
			return;
		}

		QihooLog.debug(CLASS_NAME, "setSurface", "will call C _setVideoSurface Tag = " + mTag);
		_setVideoSurface(surface);
	}

	private boolean existDataSource() {
		return !(TextUtils.isEmpty(mPath) && mSegments != null);
	}

	/**
	 * 
	 * @param input
	 *            视频地址或路径
	 * @return 视频对应的信息，如果返回为空，则表示解析出错
	 */
	public static VideoInfo getVideoInfo(String input) {
		QihooLog.debug(CLASS_NAME, "getVideoInfo", "path = " + input);
		String videoInfoStr = "";
		try {
			videoInfoStr = _getVideoInfo(input, "");
			if (videoInfoStr != null) {
				JSONObject videoJson = new JSONObject(videoInfoStr);
				int duration = videoJson.optInt("duration");
				String format = videoJson.optString("fileformat");
				return new VideoInfo(duration, format);
			} else {
				QihooLog.warn(CLASS_NAME, "getVideoInfo",
						"native _getVideoInfo return null ");
				return null;
			}

		} catch (JSONException e) {
			QihooLog
					.error(CLASS_NAME, "getVideoInfo", "videoInfoStr = "
							+ videoInfoStr, e);
			return null;
		}

		catch (Exception e) {
			QihooLog.error(CLASS_NAME, "getVideoInfo", e);
			return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @param input
	 *            输入地址
	 * @param params
	 *            参数配置
	 * @return HLS地址，输入为空或出错时返回空串
	 */
	public static String getHLSUrl(String input, String params) {
		QihooLog.debug(CLASS_NAME, "getHLSUrl", "begin...");
		String url = "";
		try {
			if (!TextUtils.isEmpty(input)) {
				QihooLog.debug(CLASS_NAME, "getHLSUrl",
						"will call c _getHLSUrl");
				url = _getHLSUrl(input, params);
				QihooLog.debug(CLASS_NAME, "getHLSUrl", "url = " + url);
			} else {
				QihooLog.error(CLASS_NAME, "getHLSUrl",
						new IllegalAccessException("input path Illegal"));
			}

		} catch (Error e) {
			e.printStackTrace();
		}
		QihooLog.debug(CLASS_NAME, "getHLSUrl", "end...");
		return url;
	}

	/**
	 * Forwarded to native at once, with no state or range check.
	 */
	public void setMaxCacheSize(long MaxCacheSize) {
		QihooLog.debug(CLASS_NAME, "setMaxCacheSize",
				"....... Tag = " + mTag);
		_setMaxCacheSize(MaxCacheSize);
	}

	/**
	 * Only logs; MEDIA_STREAM_END changes no state, and playback end is handled by completion() on
	 * MEDIA_PLAYBACK_COMPLETE.
	 */
	public void streamEnd() {
		QihooLog.debug(CLASS_NAME, "streamEnd", "streamEnd....... Tag = "
				+ mTag);
	}

	/**
	 * Reached from the handler for MEDIA_STREAM_ERROR and MSG_MEDIA_NETWORK_JITTER; extra is only
	 * logged. Clearing mIsSeeking first makes getCurrentPosition read native again, and makes the
	 * next seekTo run at once instead of queueing.
	 */
	public void error(int what, int extra, Object obj) {
		QihooLog.debug(CLASS_NAME, "error", "what = " + what + ", extra = "
				+ extra + ", obj = " + obj + " Tag = " + mTag);

		mIsSeeking = false;
		switch (what) {
		case MEDIA_STREAM_ERROR:
			QihooLog.debug(CLASS_NAME, "error", "MEDIA_STREAM_ERROR....");
			// stop() runs while the old state is still set, so it picks its branch from that
			// state; Error is written afterwards, and the listener is then called.
			stop();
			mStates = States.Error;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(QMediaPlayer.this,
						ErrorCode.ERROR_STREAM, 0);
			}

			break;
		case MSG_MEDIA_NETWORK_JITTER:

			QihooLog.debug(CLASS_NAME, "error",
					"MSG_MEDIA_NETWORK_JITTER....");
			// A jitter event ends playback only when the network is unavailable or
			// ContinuePlayVideoCheckUtils returns false; otherwise nothing changes and no listener
			// is called.
			boolean isNetWorkAvailable = NetworkMonitor.isNetworkAvailable(mContext);
			boolean isContinuePlay = ContinuePlayVideoCheckUtils
					.continuePlayForNetworkJitter();
			QihooLog.debug(CLASS_NAME, "error", "networkAvailable = "
					+ isNetWorkAvailable + ", continuePlay = "
					+ isContinuePlay);
			if (!isNetWorkAvailable || !isContinuePlay) {
				QihooLog.debug(CLASS_NAME, "error", "will call stop.");
				stop();
				mStates = States.Error;

				if (mOnErrorListener != null) {
					mOnErrorListener.onError(QMediaPlayer.this,
							ErrorCode.ERROR_NETWORK_JITTER, 0);
				}

			}
			break;
		// Other codes stop playback and pass obj through with ERROR_UNKNOWN, leaving mStates as
		// stop() set it rather than Error.
		default:
			QihooLog.warn(CLASS_NAME, "error", "unknown error.");
			stop();

			if (mOnErrorListener != null) {
				mOnErrorListener.onError(QMediaPlayer.this,
						ErrorCode.ERROR_UNKNOWN, obj);
			}

			break;
		}

	}

	/**
	 * Prepares the player for playback, asynchronously. After setting the
	 * datasource and the display surface, you need to call prepareAsync().
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void prepareAsync() {
		QihooLog.debug(CLASS_NAME, "prepareAsync", "...... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "prepareAsync", "mPath = " + mPath
				+ ", mSegments = " + mSegments + " Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "prepareAsync", "mIsStoping = "
				+ mIsStoping + ", mNeedStop = " + mNeedStop + " Tag = " + mTag);

		if (mNeedStop) {
			QihooLog
					.debug(CLASS_NAME, "prepareAsync",
							"mediaplayer need stop, when stop over call prepare again. will return. Tag = " + mTag);
			return;
		}
		if (mIsStoping) {
			QihooLog.debug(CLASS_NAME, "prepareAsync",
					"mediaPlayer is stoping, will return. Tag = " + mTag);
			return;
		}
		if (TextUtils.isEmpty(mPath) && mSegments == null) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"source path illegalArgument");
			QihooLog.error(CLASS_NAME, "prepareAsync " + " Tag = " + mTag, ex);
			throw ex;
		}
		internalPrepareAsync();
	}

	/**
	 * Accepts only Initialized or Stopped with no stop running. A non-empty mPath wins over
	 * segments, and an empty segment array leaves the JSON empty. The order is data source,
	 * hardware flag, downloading flag, then _prepareAsync. The prepare result arrives later as
	 * MEDIA_PREPARED.
	 */
	private void internalPrepareAsync() {
		QihooLog.debug(CLASS_NAME, "internalPrepareAsync", "....... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "internalPrepareAsync", "mStates = " + mStates + ", mIsStoping = " + mIsStoping + " Tag = " + mTag);
		if ((mStates != States.Initialized && mStates != States.Stopped)
				|| mIsStoping) {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "internalPrepareAsync Tag = " + mTag, ex);
			throw ex;
		}
		String jsonStr = "";
		if (!TextUtils.isEmpty(mPath)) {
			jsonStr = AgreementUtil.generateJSON(mPath, mHeaders);
		} else if (mSegments != null && mSegments.length > 0) {
			jsonStr = AgreementUtil.generateSegmentJSON(mSegments, mOffset,
					mHeaders);
		}
		QihooLog.debug(CLASS_NAME, "internalPrepareAsync", "jsonStr = " + jsonStr + " Tag = " + mTag);
		if (TextUtils.isEmpty(jsonStr)) {
			// From Initialized or Stopped, stop() only logs, so this reaches no native code; the
			// state then becomes Error before the listener runs.
			stop();
			mStates = States.Error;

			if (mOnErrorListener != null && mStates != States.Initialized) {
				QihooLog.error(CLASS_NAME, "internalPrepareAsync  Tag = " + mTag, new IllegalArgumentException("jsonStr is empty"));
				mOnErrorListener.onError(QMediaPlayer.this,
						ErrorCode.ERROR_REQUEST_FAILED, 0);
			}

			return;
		}
		// The parameters must reach native code before _prepareAsync, because
		// internalSetHardDecode and internalSetDownloadingPlayer are sent only here.
		internalSetDataSource(jsonStr);
		internalSetHardDecode();
		internalSetDownloadingPlayer();
		
		QihooLog.debug(CLASS_NAME, "internalPrepareAsync", "will call C _prepareAsync. Tag = " + mTag);
		int isSuccess = _prepareAsync(0);
		if (isSuccess == 0) {
			stop();
			mStates = States.Error;

			QihooLog.error(CLASS_NAME, "internalPrepareAsync", "prepareAsync error Tag = " + mTag);
			if (mOnErrorListener != null && mStates != States.Initialized) {
				mOnErrorListener.onError(QMediaPlayer.this,
						ErrorCode.ERROR_REQUEST_FAILED, 0);
			}

		} else {
			mStates = States.Preparing;
		}
	}

	/*
	 * setDataSource to native.
	 */
	public void internalSetDataSource(String jsonParams) {
		QihooLog.debug(CLASS_NAME, "internalSetDataSource", "path = "
				+ jsonParams + " Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "internalSetDataSource",
				"will call c _setDataSource. Tag = " + mTag);
		_setDataSource(jsonParams, null, null);
	}

	/**
	 * Also called by stop() before the native _stop.
	 */
	public void detachDisplay() {
		QihooLog.debug(CLASS_NAME, "detachDisplay", "....... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "detachDisplay",
				"will call C _detachSurface  Tag = " + mTag);
		_detachSurface();
	}

	/**
	 * Stops playback; while preparing, the stop is postponed until prepared.
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void stop() {
		QihooLog.debug(CLASS_NAME, "stop", "stop............ Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "stop", "mStates = " + mStates);

		if (mStates == States.Prepared || mStates == States.Started
				|| mStates == States.Paused
				|| mStates == States.PlaybackCompleted
				|| mStates == States.Error) {
			// Keeps native _stop from being issued twice before its completion event, for example
			// when prepared() fakes Prepared during a running stop.
			if (mIsStoping) {
				QihooLog.error(CLASS_NAME, "stop",
						"mediaPlaye is stoping, can't call C stop again.");
				return;
			}
			detachDisplay();
			QihooLog.debug(CLASS_NAME, "stop", "will call C stop ....");
			_stop();
			audioStop();
			stopRefersh();
			mStates = States.Stopped;
			mIsStoping = true;
		} else if (mStates == States.Stopped || mStates == States.Idle||mStates == States.Initialized) {
			QihooLog.debug(CLASS_NAME, "stop",
					"already stop or no need stop.");
		} else if (mStates == States.Preparing) {
			mNeedStop = true;
			QihooLog
					.debug(CLASS_NAME, "stop",
							"currentState is Preparing, can't Stop, stop will postpone call!");
		} else {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "stop Tag =  " + mTag, ex);
			throw ex;
		}

	}

	/**
	 * Handles MEDIA_PREPARED. A stop requested during Preparing wins over the result. In that case
	 * stop() runs if the state is still Preparing, or was moved back to Idle or Initialized by
	 * reset() and setDataSource(). The state is faked to Prepared so stop() takes its native
	 * branch; after reset() it is then restored so stopComplete() can prepare the new source.
	 */
	public void prepared(boolean isSuccess) {
		QihooLog.debug(CLASS_NAME, "prepared", "begin ....... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "prepared", "mStates = " + mStates
				+  ", Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "prepared", "isSuccess = " + isSuccess + ", Tag = " + mTag);
		if (mNeedStop) {
			QihooLog
					.debug(CLASS_NAME, "prepared", "prepareing call stop, now need awaken stop. Tag = " + mTag);
			if (mStates == States.Preparing) {
				mStates = States.Prepared;
				stop();
			} else if (mStates == States.Idle || mStates == States.Initialized) {
				States currentStates = mStates;
				mStates = States.Prepared;
				stop();
				mStates = currentStates;
			}
			// Cleared whichever branch ran; when the state is Error or any other state, the
			// pending stop is simply dropped.
			mNeedStop = false;
		} else {
			if (isSuccess) {
				QihooLog.debug(CLASS_NAME, "prepared", "prepare success. , Tag = " + mTag);
				// A success result counts only while still Preparing; in any other state it is
				// ignored, and no listener is called.
				if (mStates == States.Preparing) {
					mStates = States.Prepared;

					if (mOnPreparedListener != null) {

						QihooLog.debug(CLASS_NAME, "prepared", "mOnPreparedListener != null. Tag = " + mTag);
						mOnPreparedListener.onPrepared(this);
					}else{
						QihooLog.debug(CLASS_NAME, "prepared", "mOnPreparedListener == null. Tag = " + mTag);
					}
				}
			} else {
				QihooLog.debug(CLASS_NAME, "prepared", "prepare fail. , Tag = " + mTag);
				// A failed prepare is briefly marked Prepared so stop() issues the native stop,
				// then set to Error and reported as ERROR_REQUEST_FAILED.
				if (mStates == States.Preparing) {
					mStates = States.Prepared;
					stop();
					mStates = States.Error;

					if (mOnErrorListener != null
							&& mStates != States.Initialized) {
						mOnErrorListener.onError(QMediaPlayer.this,
								ErrorCode.ERROR_REQUEST_FAILED, 0);
					}

				}
			}
		}
		QihooLog.debug(CLASS_NAME, "prepared", "end ....... Tag = " + mTag);
	}

	/**
	 * call back by native code, marks playback as completed and calls the
	 * complete listener
	 */
	public void completion() {
		QihooLog.debug(CLASS_NAME, "completion", "completion....... Tag = "
				+ mTag);
		if (mStates == States.Started) {
			mStates = States.PlaybackCompleted;
			stopRefersh();
			if (mOnCompletionListener != null) {
				
				mOnCompletionListener.onCompletion(QMediaPlayer.this);
			}

		}
	}

	/**
	 * Only the latest queued target is sent. Example: seekTo(1000), then seekTo(2000) and
	 * seekTo(3000) during the first seek leave mSeekMsec = 3000. The first completion issues
	 * _seekTo(3000) and keeps mIsSeeking; the second clears it and calls the listener once, and
	 * 2000 is never sent.
	 */
	public void seekComplete() {
		QihooLog.debug(CLASS_NAME, "seekComplete",
				"seekComplete....... Tag = " + mTag);
		if (mNeedSeekAgain) {
			QihooLog.debug(CLASS_NAME, "seekComplete",
					"will again seek ,mSeekMsec = " + mSeekMsec
							+ " , Tag = " + mTag);
			mNeedSeekAgain = false;
			QihooLog.debug(CLASS_NAME, "seekComplete",
					"will call C seekTo ");
			_seekTo(mSeekMsec);
			mSeekLastPos = _getCurrentPosition();
			return;
		}
		mIsSeeking = false;
		if (mOnSeekCompleteListener != null) {
			QihooLog
					.debug(CLASS_NAME, "seekComplete", "will notification onSeekComplete....... Tag = "
							+ mTag);
			mOnSeekCompleteListener.onSeekComplete(QMediaPlayer.this);
		}
	}

	/**
	 * Native width and height are passed to the listener unchanged; extra events add no state.
	 */
	public void videoSizeChanged(int width, int height) {
		QihooLog.debug(CLASS_NAME, "videoSizeChanged", "width = " + width
				+ ", height = " + height + " Tag = " + mTag);

		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(QMediaPlayer.this,
					width, height);
		}
	}

	/**
	 * Dropped while in Error; extra is only logged. The handler also feeds this with 0 on
	 * MEDIA_BUFFING_BEGIN and 100 on MEDIA_BUFFING_END.
	 */
	public void bufferingUpdate(int percent, int extra) {
		QihooLog.debug(CLASS_NAME, "bufferingUpdate", "percent = " + percent
				+ ", bufferSize = " + extra + " Tag = " + mTag);
		if(mStates == States.Error){
			return;
		}
		if (mOnBufferingUpdateListener != null) {

			mOnBufferingUpdateListener.onBufferingUpdate(QMediaPlayer.this,
					percent);
		}
	}

	/**
	 * Sets the data source (file-path or URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the URL
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void setDataSource(String path) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " Tag = " + mTag);
		setDataSource(path, null);
	}

	public void setDataSource(Segment[] segments) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "segments = " + segments + " Tag = " + mTag);
		setDataSource(segments, 0, null);
	}

	public void setDataSource(Segment[] segments, int offset) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "segments = " + segments[0] + " offset = " + offset + " Tag = " + mTag);
		setDataSource(segments, offset, null);
	}

	/**
	 * Sets the data source (file-path or URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the URL of the stream you want to
	 *            play
	 * @param headers
	 *            the headers associated with the request for the stream
	 *            you want to play
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void setDataSource(String path, Map<String, String> headers) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " headers = "
				+ headers + " Tag = " + mTag);
		if (TextUtils.isEmpty(path)) {
			IllegalArgumentException ex = new IllegalArgumentException();
			throw ex;
		}

		if (mStates != States.Idle) {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "setDataSource", ex + " Tag = "
					+ mTag);
			throw ex;
		}

		Uri uri = Uri.parse(path);
		final String scheme = uri.getScheme();

		mPath = "file".equals(scheme) ? uri.getPath() : path;

		if (headers != null) {
			this.mHeaders = headers;
		}
		mStates = States.Initialized;
	}

	public void setDataSource(Context context, Uri uri) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "uri = " + uri + " Tag = " + mTag);
		setDataSource(context, uri, null);

	}

	/**
	 * Sets the data source as a Uri.
	 * 
	 * @param context
	 *            the Context to use when resolving the Uri
	 * @param uri
	 *            the URI of the data you want to play
	 * @param headers
	 *            the headers to be sent together with the request for the data
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "uri = " + uri
				+ " headers = " + headers + " Tag = " + mTag);
		final String scheme = uri.getScheme();
		if (scheme == null || scheme.equals("file")) {
			setDataSource(uri.getPath());
			return;
		}
		setDataSource(uri.toString(), headers);
	}

	/**
	 * offset must be in 0..length-1; with three segments, 0, 1 and 2 pass and 3 fails because 3 -
	 * 1 < 3. internalPrepareAsync uses segments only when mPath is empty, which reset() ensures.
	 */
	public void setDataSource(Segment[] segments, int offset,
			Map<String, String> headers) {
		QihooLog.debug(CLASS_NAME, "setDataSource", "segments = " + segments
				+ ", offset = " + offset + ", headers = " + headers + " Tag = "
				+ mTag);
		if (segments == null || segments.length <= 0) {
			throw new IllegalArgumentException("segments illegal");
		}
		if (segments.length - 1 < offset || offset < 0) {
			throw new IllegalArgumentException("offset illegalArgument");
		}
		if (mStates != States.Idle) {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "setDataSource", ex);
			throw ex;
		}
		this.mSegments = segments;
		this.mOffset = offset;
		if (headers != null) {
			this.mHeaders = headers;
		}
		mStates = States.Initialized;
	}

	/**
	 * Checks whether the MediaPlayer is playing.
	 * 
	 * @return true if currently playing, false otherwise
	 */
	public boolean isPlaying() {
		return mStates == States.Started;

	}

	/**
	 * Removes the pending position tick, which ends the loop that positionChanged keeps reposting.
	 */
	private void stopRefersh() {
		QihooLog.debug(CLASS_NAME, "stopRefersh", "......");
		if (mEventHandler != null && mEventHandler.hasMessages(MSG_REFERENCE_POSITION)) {
			mEventHandler.removeMessages(MSG_REFERENCE_POSITION);
		}

	}
	/**
	 * Posts the first tick at once; positionChanged schedules each later one.
	 */
	private void starRefersh(){
		if(mEventHandler != null){
			mEventHandler.sendEmptyMessage(MSG_REFERENCE_POSITION);
		}
		
	}
	private void starRefershDelayed(){
		if(mEventHandler != null){
			mEventHandler.sendEmptyMessageDelayed(MSG_REFERENCE_POSITION,
					INTERVAL);
		}
		
	}

	/**
	 * Starts playback once prepared, or resumes it after pause() or the end of the stream.
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void start() {
		QihooLog.debug(CLASS_NAME, "start", "start............ Tag = " + mTag);

		if (mStates == States.Prepared || mStates == States.Paused
				|| mStates == States.PlaybackCompleted) {
			_start();
			audioPlay();
			starRefersh();
			mStates = States.Started;
		} else if (mStates == States.Started) {
			QihooLog.debug(CLASS_NAME, "start", "already start");
		} else {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "start Tag = " + mTag, ex);
			throw ex;

		}

	}

	/**
	 * Pauses playback. Call start() to resume.
	 * 
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void pause() {
		QihooLog.debug(CLASS_NAME, "pause", "pause............ Tag = " + mTag);

		if (mStates == States.Started) {
			_pause();
			audioPause();
			stopRefersh();
			mStates = States.Paused;
		} else if (mStates == States.Paused) {
			QihooLog.debug(CLASS_NAME, "pause", "already pause");
		} else {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "pause Tag = " + mTag, ex);
			throw ex;

		}

	}

	/**
	 * stop() either issues the native stop or, while Preparing, sets mNeedStop. The state is
	 * forced to Idle regardless, and seek state and source are cleared. If setDataSource and
	 * prepareAsync follow before the stop finishes, prepareAsync returns early and stopComplete
	 * prepares the new source. Headers and listeners survive.
	 */
	public void reset() {
		QihooLog.debug(CLASS_NAME, "reset", "reset begin ........... Tag = "
				+ mTag);

		stopRefersh();
		stop();
		mStates = States.Idle;
		mIsSeeking = false;
		mNeedSeekAgain = false;
		mSeekMsec = 0;
		mSeekLastPos = 0;
		mPath = "";
		mSegments = null;
		QihooLog.debug(CLASS_NAME, "reset", "reset end ........... Tag = "
				+ mTag);
	}

	/**
	 * Releases resources associated with this MediaPlayer object. If the
	 * player is still stopping, it is put into the cache pool and released
	 * once the stop has completed.
	 */
	public void release() {
		QihooLog.debug(CLASS_NAME, "release", "begin........... Tag = "
				+ mTag);
		stopRefersh();
		QihooLog
				.debug(CLASS_NAME, "release", "mStates = " + mStates
						+ ", mNeedStop = " + mNeedStop + ", mIsStoping = "
						+ mIsStoping + " Tag = " + mTag);
		
		if (mNeedStop ||
				(mStates != States.Idle && mStates != States.Initialized && mStates != States.Stopped)
				|| mIsStoping) {
			mNeedRelease = true;
			QihooLog.debug(CLASS_NAME, "release", "will put mediaPlayer to pool. ");
			MediaPlayerCachePool.putMediaPlayer(this);

		} else {
			mNeedRelease = false;
			mStates = States.End;
			QihooLog.debug(CLASS_NAME, "release", "will call C _release");
			_release();
			// Drops every queued event and position tick, so no callback runs after the native
			// release.
			mEventHandler.removeCallbacksAndMessages(null);
			if(mAudio != null){
				mAudio.release();
				mAudio = null;
			}
			MediaPlayerCachePool.removeMediaPlayer(this);
		}
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnPreparedListener = null;
		mOnVideoSizeChangedListener = null;
		mOnInfoListener = null;
		QihooLog.debug(CLASS_NAME, "release", "end........... Tag = " + mTag);
	}

	/**
	 * Seeks to specified time position
	 * 
	 * @param msec
	 *            the offset in milliseconds from the start to seek to
	 * @throws IllegalStateException
	 *             if it is called in an invalid state
	 */
	public void seekTo(int msec) {
		QihooLog.debug(CLASS_NAME, "seekTo", "msec = " + msec + " Tag = " + mTag);
		if (mStates != States.Prepared && mStates != States.Started
				&& mStates != States.Paused
				&& mStates != States.PlaybackCompleted) {
			IllegalStateException ex = new IllegalStateException(
					mStates.toString());
			QihooLog.error(CLASS_NAME, "seekTo Tag = " + mTag, ex);
			throw ex;
		}
		mSeekMsec = msec;
		if (mIsSeeking) {
			QihooLog.debug(CLASS_NAME, "seekTo",
					"will again seek isSeeking , Tag = " + mTag);
			mNeedSeekAgain = true;
			return;
		}
		mIsSeeking = true;
		QihooLog.debug(CLASS_NAME, "seekTo", "will call C seekTo ");
		_seekTo(msec);
		mSeekLastPos = _getCurrentPosition();
	}

	/**
	 * Gets the duration of the file.
	 * 
	 * @return the duration in milliseconds
	 */
	public int getDuration() {
		QihooLog.debug(CLASS_NAME, "getDuration", "....... Tag = " + mTag);
		return _getDuration();
	}

	public int getVideoWidth() {
		QihooLog.debug(CLASS_NAME, "getVideoWidth", ".............");
		return _getVideoWidth();
	}

	public int getVideoHeight() {
		QihooLog.debug(CLASS_NAME, "getVideoHeight", ".............");
		return _getVideoHeight();
	}

	/**
	 * Static and shared by all instances; each constructor resets it to RGB_565.
	 */
	public static int getSurfaceImageFormat() {
		QihooLog.debug(CLASS_NAME, "getSurfaceImageFormat",
				"mSurfaceImageFormat = " + mSurfaceImageFormat);
		return mSurfaceImageFormat;
	}

	public static void setSurfaceImageFormat(int imageFormat) {
		QihooLog.debug(CLASS_NAME, "setSurfaceImageFormat", "imageFormat = "
				+ imageFormat);
		mSurfaceImageFormat = imageFormat;
	}

	/**
	 * Static setup that hands native _init the device SDK level; it needs no player instance.
	 */
	public static void staticInit() {
		int version = android.os.Build.VERSION.SDK_INT;
		QihooLog.debug(CLASS_NAME, "static", "version = " + version);
		String testUrl = "";
		String _assemblyPath = "";
		String _cachePath = "";

		_init(testUrl, _assemblyPath, _cachePath, version);
	}

	/**
	 * Uses the calling thread's Looper, or the main Looper when that thread has none, so every
	 * event and listener callback runs on that thread. With a null handler, postEventFromNative
	 * drops events and the refresh helpers do nothing.
	 */
	private void createEventHandler() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			QihooLog.debug(CLASS_NAME, "createEventHandler",
					"Use current Thread Looper... Tag = " + mTag);
			mEventHandler = new EventHandler(looper, this);
		} else if ((looper = Looper.getMainLooper()) != null) {
			QihooLog.debug(CLASS_NAME, "createEventHandler",
					"Use Main Thread Looper... Tag = " + mTag);
			mEventHandler = new EventHandler(looper, this);
		} else {
			QihooLog.error(CLASS_NAME, "createEventHandler",
					"create mEventHandler from null Tag = " + mTag);
			mEventHandler = null;
		}
	}

	/**
	 * Clears mIsStoping first because prepareAsync returns early and release() defers while it is
	 * set. A pending release wins over re-preparing. Exceptions from prepareAsync are caught here
	 * because this runs inside handleMessage.
	 */
	private synchronized void stopComplete() {
		QihooLog.debug(CLASS_NAME, "stopComplete",
				"begin............. Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "stopComplete",
				"will reset mIsStoping. Tag = " + mTag);
		mIsStoping = false;
		QihooLog.debug(CLASS_NAME, "stopComplete", "mStates = " + mStates
				+ ", mNeedRelease = " + mNeedRelease + " Tag = " + mTag);

		if (mNeedRelease) {
			QihooLog.debug(CLASS_NAME, "stopComplete",
					"will call release, Tag = " + mTag);
			release();
		} else if (mStates == States.Initialized) {
			try {
				QihooLog.debug(CLASS_NAME, "stopComplete",
						"mediaplayer stopComplete, will call prepareAsync. Tag = "
								+ mTag);
				prepareAsync();

			} catch (IllegalStateException e) {
				QihooLog.error(CLASS_NAME, "stopComplete",
						"StateException  Tag = " + mTag);
			} catch (IllegalArgumentException e) {
				QihooLog.warn(CLASS_NAME, "stopComplete",
						"data Source is empty, count't prepareAsync. Tag = "
								+ mTag);
			}
		}

		QihooLog
				.debug(CLASS_NAME, "stopComplete",
						"end............. Tag = " + mTag);
	}

	/**
	 * No Java code in this class calls it; monThis is the WeakReference handed to _setup. Events
	 * are queued on mEventHandler, so they are handled on its looper thread rather than the
	 * caller's.
	 */
	private static void postEventFromNative(Object monThis, int what, int arg1,
			int arg2, Object obj) {
		if (monThis == null) {
			return;
		}

		QMediaPlayer m_this = (QMediaPlayer) ((WeakReference) monThis).get();
		if (m_this == null) {
			return;
		}

		if (m_this.mEventHandler != null) {
			Message m = m_this.mEventHandler.obtainMessage(what, arg1, arg2,
					obj);
			m_this.mEventHandler.sendMessage(m);
		}

	}

	/**
	 * An inner class, so it reads the outer player's fields directly; mMediaPlayer is the same
	 * instance and is used only for the mNativeContext check.
	 */
	public class EventHandler extends Handler {
		private static final String CLASS_NAME = "EventHandler";
		public QMediaPlayer mMediaPlayer = null;

		public EventHandler(Looper looper, QMediaPlayer mediaPlayer) {
			super(looper);
			mMediaPlayer = mediaPlayer;

		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_REFERENCE_POSITION) {

				QihooLog.debug(CLASS_NAME, "handleMessage",
						"......  Tag = " + mTag);
			}
		   
			if (mMediaPlayer.mNativeContext == 0) {
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"mediaplayer went away with unhandled events Tag = "
								+ mTag);
				return;
			}
			boolean isVideoSuccess = false;
			switch (msg.what) {
			case MSG_REFERENCE_POSITION:
				positionChanged();
				break;

			case MEDIA_PREPARED:
				QihooLog
						.debug(CLASS_NAME, "handleMessage",
								"MEDIA_PREPARED. msg.arg1 = " + msg.arg1
										+ ", msg.arg2 = " + msg.arg2 + " Tag = "
										+ mTag);
				// Only an arg1 of 1 counts as success; every other value is treated as a failed
				// prepare.
				isVideoSuccess = msg.arg1 == 1;
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_PREPARED. isSuccess = " + isVideoSuccess
								+ " Tag = " + mTag);
				prepared(isVideoSuccess);

				return;

			case MSG_MEDIA_NETWORK_JITTER:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MSG_MEDIA_NETWORK_JITTER. Tag = " + mTag);
				error(MSG_MEDIA_NETWORK_JITTER, msg.arg2, msg.obj);
				break;
			case MSG_MEDIA_STOP_COMPLETE:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MSG_MEDIA_STOP_COMPLETE. Tag = " + mTag);
				stopComplete();

				break;
			case MSG_DOWNLOADING_PLAY_ERROR:

				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MSG_DOWNLOADING_PLAY_ERROR. Tag = " + mTag);

				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MSG_DOWNLOADING_PLAY_ERROR. msg.arg1 = " + msg.arg1
								+ " Tag = " + mTag);

				if (mOnDownloadingPlayError != null) {
					mOnDownloadingPlayError.onPlayError(msg.arg1);
				}
				break;
			case MEDIA_PLAYBACK_COMPLETE:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_PLAYBACK_COMPLETE. Tag = " + mTag);
				completion();
				return;

			case MEDIA_BUFFERING_UPDATE:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_BUFFERING_UPDATE. Tag = " + mTag);
				int percent = msg.arg1;
				// Updates of 100 or more are not forwarded here; the end of buffering is reported
				// through MEDIA_BUFFING_END as 100.
				if (percent < 100) {
					bufferingUpdate(percent, msg.arg2);
				}
				return;

			case MEDIA_BUFFING_BEGIN:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_BUFFING_BEGIN. Tag = " + mTag);
				bufferingUpdate(0, msg.arg2);
				return;

			case MEDIA_BUFFING_END:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_BUFFING_END. Tag = " + mTag);
				bufferingUpdate(100, msg.arg2);
				return;

			case MEDIA_SEEK_COMPLETE:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_SEEK_COMPLETE. Tag = " + mTag);
				seekComplete();
				return;

			case MEDIA_AUDIO_OPEN:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_AUDIO_OPEN. Tag = " + mTag);
				// arg1 and arg2 become the sample rate and channel count that newAudioTrack uses.
				newAudioTrack(msg.arg1,msg.arg2);
				return;

			case MEDIA_SET_VIDEO_SIZE:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_SET_VIDEO_SIZE. Tag = " + mTag);
				int width = msg.arg1;
				int height = msg.arg2;
				videoSizeChanged(width, height);
				return;

			case MEDIA_STREAM_END:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_STREAM_END.  Tag = " + mTag);
				streamEnd();
				return;
			case MEDIA_STREAM_ERROR:
				QihooLog.debug(CLASS_NAME, "handleMessage",
						"MEDIA_STREAM_ERROR. msg.arg1 = " + msg.arg1
								+ ", msg.arg2 = " + msg.arg2 + " Tag = " + mTag);
				error(MEDIA_STREAM_ERROR, msg.arg2, msg.obj);
				break;
			// Codes without a case, including MEDIA_NOP, are ignored.
			case MEDIA_NOP: 
			default:
			}
		}

	};
	/**
	 * Created by newAudioTrack on MEDIA_AUDIO_OPEN and handed to native code. It is driven by the
	 * audio helpers, replaced on the next MEDIA_AUDIO_OPEN and released by the final release().
	 */
	private AudioTrack mAudio = null;
	/**
	 * Releases any previous track first, so at most one exists. Channel count 1 maps to mono and
	 * anything else to stereo, with a buffer twice the 16-bit PCM minimum; for example, 44100 Hz
	 * with 2 channels gets 2 × getMinBufferSize(44100, stereo, 16-bit). A negative error code from
	 * getMinBufferSize makes the constructor throw, which leads to the single retry below.
	 */
	private void newAudioTrack(int rate ,int channels) {
		QihooLog.debug(CLASS_NAME, "newAudioTrack", "begin......... Tag = " + mTag);
		QihooLog.debug(CLASS_NAME, "newAudioTrack", "rate = " + rate + ", channels = " + channels + " Tag = " + mTag);
		try {
			if(mAudio != null){
				mAudio.release();
				mAudio = null;
			}
			int config ;
			if (channels == 1) {
				config = AudioFormat.CHANNEL_OUT_MONO;
			} else {
				config = AudioFormat.CHANNEL_OUT_STEREO;
			}
			// a retry after this point always falls back to stereo
			channels = config;
			int maxjitter = AudioTrack
					.getMinBufferSize(rate, config,
							android.media.AudioFormat.ENCODING_PCM_16BIT) * 2;
			QihooLog.debug(CLASS_NAME, "newAudioTrack", "MinBufferSize = " + maxjitter);
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, config,
					android.media.AudioFormat.ENCODING_PCM_16BIT,maxjitter,AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			int config ;
			if (channels == 1) {
				config = AudioFormat.CHANNEL_OUT_MONO;
			} else {
				config = AudioFormat.CHANNEL_OUT_STEREO;
			}
			try {
				int maxjitter = AudioTrack
						.getMinBufferSize(rate, config,
								android.media.AudioFormat.ENCODING_PCM_16BIT) * 2;
				QihooLog.warn(CLASS_NAME, "newAudioTrack", "exception, MinBufferSize = " + maxjitter);
				mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, config,
						android.media.AudioFormat.ENCODING_PCM_16BIT,maxjitter,AudioTrack.MODE_STREAM);
			} catch (Exception e1) {
				// With both attempts failed, mAudio stays null, native code never receives a
				// track, and the video plays without sound.
				mAudio = null;
				QihooLog.error(CLASS_NAME, "newAudioTrack", "this video will quietly played. Tag = "
						+ mTag);
			}
		}
		if(mAudio != null){
			_audioTrackReady(mAudio);
		}
		QihooLog.debug(CLASS_NAME, "newAudioTrack", "end......... Tag = " + mTag);
	}


	/**
	 * stop and flush discard buffered samples before pausing, so a later play starts from an empty
	 * buffer. Tracks that failed to initialize are skipped.
	 */
	private void audioPause() {
		QihooLog.debug(CLASS_NAME, "audioPause", "audioPause......... Tag = " + mTag);
		if(mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED){
			mAudio.stop();
			mAudio.flush();
			mAudio.pause();
		}
		
	}

	private void audioPlay() {
		QihooLog.debug(CLASS_NAME, "audioPlay", "audioPlay......... Tag = " + mTag);
		if(mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED){
			mAudio.play();
		}
		
	}

	/**
	 * Empties the track, then puts it back in play or pause to match mStates; in any other state
	 * it stays stopped.
	 */
	private void audioFlush() {
		QihooLog.debug(CLASS_NAME, "audioFlush", "audioFlush......... Tag = " + mTag);
		if(mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED){
			mAudio.stop();
			mAudio.flush();
			if (mStates == States.Started) {
				mAudio.play();
			} else if (mStates == States.Paused) {
				mAudio.pause();
			}
		}
	}

	/**
	 * Called by stop(); the track remains allocated until release() or the next MEDIA_AUDIO_OPEN.
	 */
	private void audioStop() {
		QihooLog.debug(CLASS_NAME, "audioStop", "audioStop......... Tag = " + mTag);
		if(mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED){
			mAudio.stop();
			mAudio.flush();
		}
		
	}

	/**
	 * Reads both positions, then schedules the next tick INTERVAL ms later before calling the
	 * listener. The loop runs whether or not a listener is set, until stopRefersh removes the
	 * pending tick in pause, stop, completion, reset or release.
	 */
	public void positionChanged() {
		int currentPos = getCurrentPosition();
		int downloadPos = getBufferredPosition();
		starRefershDelayed();

		if (mOnPositionChangeListener != null) {
			mOnPositionChangeListener.onPlayPositionChanged(this, currentPos,
					downloadPos);
		}
	}

}
