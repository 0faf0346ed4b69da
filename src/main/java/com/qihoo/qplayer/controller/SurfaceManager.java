/*
 * Attaches a player's display to a surface view's holder, but only once the surface size equals
 * the video size. The constructor registers the holder callback and the video size listener. A
 * size change records the video dimensions, passes them to the view and sets the holder's fixed
 * size. The surfaceChanged that follows then sees equal sizes, sets the display and, after a
 * destroy, restarts playback through the command receiver. On destroy the player is paused if
 * started, its display is detached and a restart is flagged. Both callbacks share the dimension
 * fields, the holder and that flag.
 */
package com.qihoo.qplayer.controller;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.receiver.ISurfaceCommandReceiver;
import com.qihoo.qplayer.receiver.ISurfaceHolderCallBackReceiver;
import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.qplayer.view.QihooSurfaceView;

/**
 * <p> 视频渲染管理类
 *
 * <p> 为控制提供视频显示服务，处理控件渲染与视频渲染之间的交互关系。
 */
public class SurfaceManager {

	
    public static final String CLASS_NAME = "SurfaceManager";
	private QMediaPlayer mMediaPlayer = null;
	private QihooSurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set by surfaceDestroyed when the library is loaded. Cleared by the next surfaceChanged whose
     * size matches the video, which restarts only a Paused or Prepared player.
     */
    private boolean mNeedRestart = false;
    private ISurfaceCommandReceiver mReceiver;
    private ISurfaceHolderCallBackReceiver mListener;
    
    public SurfaceManager(QihooSurfaceView mSurfaceView, QMediaPlayer mediaPlayer) {
    	this.mSurfaceView = mSurfaceView;
    	this.mMediaPlayer = mediaPlayer;
    	
        mSurfaceView.getHolder().setFormat(PixelFormat.RGB_565);
        // mCallback and mVideoSizeChangedListener are field initializers, so both already exist
        // when the constructor body registers them.
        mSurfaceView.getHolder().addCallback(mCallback);
        mSurfaceView.setFocusable(true);
        mSurfaceView.setFocusableInTouchMode(true);
        
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
    }
    
    /**
     * mReceiver is called without a null check in surfaceChanged and surfaceDestroyed, so it must
     * be set before either can reach its start or pause call.
     */
    public void setSurfaceCommandReceiver(ISurfaceCommandReceiver receiver) {
    	this.mReceiver = receiver;
    }
    
    /**
     * Optional; each callback checks it for null before notifying it, after doing its own work.
     */
    public void setSurfaceHolderListener(ISurfaceHolderCallBackReceiver listener) {
    	this.mListener = listener;
    }

    public SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
    	@Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            QihooLog.debug(CLASS_NAME, "mCallback", "surfaceChanged.....");
            QihooLog.debug(CLASS_NAME, "mCallback", "surfaceChanged, format = "+format);
            
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            QihooLog.debug(CLASS_NAME, "mCallback", "mSurfaceWidth="+mSurfaceWidth+", mSurfaceHeight="+mSurfaceHeight);
            QihooLog.debug(CLASS_NAME, "mCallback", "mVideoWidth="+mVideoWidth+", mVideoHeight="+mVideoHeight);
            // With either video dimension still zero, nothing happens here, not even the listener
            // notification.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                // For example, a 1280x720 video on a 1280x720 surface sets the display, while a
                // 1920x1080 surface skips it but still notifies the listener.
                boolean isValidState = (mVideoWidth == mSurfaceWidth && mVideoHeight == mSurfaceHeight);
                
				if (LibUtils.isLibraryLoaded() && isValidState) {
					QihooLog.debug(CLASS_NAME, "mCallback", "surfaceChanged, will call setDisplay!");
					mMediaPlayer.setDisplay(holder);
					// The flag is cleared first, so a destroy leads to at most one restart
					// attempt.
					if (mNeedRestart) {
						mNeedRestart = false;
						try {
							if (mMediaPlayer.getState() == QMediaPlayer.States.Paused
									|| mMediaPlayer.getState() == QMediaPlayer.States.Prepared) {
								QihooLog.debug(CLASS_NAME, "mCallback", "surfaceChanged, will call mediaPlayer start!");
								mReceiver.start();
							}
						} catch(IllegalStateException e) {
							QihooLog.error(CLASS_NAME, "mCallback", e);
						}
					}
				}
                if (mListener != null ) {
					mListener.onSurfaceChanged();
				}               
            } else {
            	QihooLog.debug(CLASS_NAME, "mCallback", "mVideoWidth or mVideoHeight is 0 !");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            QihooLog.debug(CLASS_NAME, "mCallback", "surfaceCreated.....");
            mSurfaceHolder = holder;
            // Applies the known video size to the new holder so the surface is resized to it and
            // the later surfaceChanged can find the sizes equal.
            if (mVideoWidth != 0 || mVideoHeight != 0) {
            	QihooLog.debug(CLASS_NAME, "mCallback", "surfaceCreated, will call setFixedSize");
                mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            }
            if (mListener != null ) {
     			mListener.onSurfaceCreated();
    		}  
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            QihooLog.debug(CLASS_NAME, "mCallback", "surfaceDestroyed......");
            // Zeroed surface sizes stop onVideoSizeChanged from matching a nonzero video size
            // against a surface that no longer exists.
            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
            mSurfaceHolder = null;
            
            if (LibUtils.isLibraryLoaded()) {
                mNeedRestart = true;
                // Only a Started player is paused; paused or prepared players are resumed by the
                // restart flag on the next matching surfaceChanged.
                if (mMediaPlayer.getState() == QMediaPlayer.States.Started) {
                	QihooLog.debug(CLASS_NAME, "mCallback", "surfaceDestroyed, will call mediaPlayer pause!");
                    mReceiver.pause();
                }
                QihooLog.debug(CLASS_NAME, "mCallback", "surfaceDestroyed, will call C detachDisplay!");
                mMediaPlayer.detachDisplay();
            }
            
            if (mListener != null ) {
     			mListener.onSurfaceDestroyed();
    		}  
        }
    };

    public QMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new QMediaPlayer.OnVideoSizeChangedListener() {
    	@Override
        public void onVideoSizeChanged(QMediaPlayer mp, int width, int height) {
            QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "......");
            mVideoWidth = width;
            mVideoHeight = height;
            
            // If the callback reports a zero in either dimension, both values are read back from
            // the player instead.
            if(mVideoWidth == 0 || mVideoHeight == 0) {
            	mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            }
            
            QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "Video size: " + mVideoWidth+"/"+mVideoHeight);
            // When the surface already has the video's size, no resize will follow, so the display
            // is set here directly and the view asked to lay out again.
            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
            	QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "will call setDisplay ! ");
            	mMediaPlayer.setDisplay(mSurfaceHolder);
                mSurfaceView.requestLayout();
            } else {
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                	mSurfaceView.setVideoDimension(mVideoWidth, mVideoHeight);
                }
                // setFixedSize needs a live holder; the resize it requests leads to
                // surfaceChanged, which then sets the display.
                if (mVideoWidth != 0 && mVideoHeight != 0 && mSurfaceHolder != null) {
                	QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "will call setFixedSize.");
                    mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
                } else {
                	if(mSurfaceHolder==null) QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "mSurfaceHolder is null");
                	else QihooLog.debug(CLASS_NAME, "onVideoSizeChanged", "mVideoWidth or mVideoHeight is 0.");
                }
            }
            
        }
    };
}
