/*
 * Defers loading the player's native library until preparation. prepareAsync asks the
 * DownloadManager whether the library is missing. If it is, a download starts and its listener
 * loads the library on success; if not, the library is loaded at once. Once loaded, the native
 * player is set up a single time and the inherited preparation runs, while failures reach the
 * error listener with code 4. A generation counter is bumped on each download start and by release
 * and reset, so a success callback from an earlier download does nothing. release, reset and stop
 * reach the parent only when the library is loaded, and otherwise log a warning.
 */
package com.qihoo.qplayer;

import android.content.Context;

import app.download.DownloadTask;
import app.download.manager2.DownloadListener;
import app.download.manager2.DownloadManager;

import com.qihoo.qplayer.utils.LibLoadUtil;
import com.qihoo.qplayer.utils.LibUtils;
import com.qihoo.qplayer.utils.QihooLog;

import java.lang.ref.WeakReference;

/**
 * {@link QMediaPlayer} 的动态加载类<br>
 */
public class DynamicLoadMediaPlayer extends QihooMediaPlayer {
    private static final String CLASS_NAME = "DynamicLoadMediaPlayer";
    
    /**
     * Stays true until the first successful load calls setUp, so the native setup runs once per
     * instance even if prepareAsync is called again.
     */
    private boolean mNeedNew = true;
    
    /**
     * Counts download starts plus release and reset calls; volatile so a bump made by release or
     * reset is seen by the check in the download listener.
     */
    private volatile int mDownloadGeneration = 0;
	
    /**
     * Instantiates a new dynamic load media player.
     */
    public DynamicLoadMediaPlayer(Context mContext) {
        super(mContext, null);
    }
    
    /**
     * 下载so
     */
    private void downloadSo(Context mContext){
        // Captures this request's generation. For example, if release runs after the download
        // starts, the counter goes from 1 to 2, and the later success callback sees 1 != 2 and
        // returns without loading.
        final int generation = ++mDownloadGeneration;
        DownloadManager.getInstance().setListener(new DownloadListener() {
            @Override
            public void onDownloadSucess(DownloadTask task) {
                QihooLog.debug(CLASS_NAME, "onDownloadSucess", " ..........");
                if (generation != mDownloadGeneration) {
                    return;
                }
                try {
                    loadLib();
                } catch (Exception e) {
                    mStates = States.Error;
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onError(DynamicLoadMediaPlayer.this, 4, 0);
                    }
                }
            }
            
            @Override
            public void onDownloadSizeChanged(DownloadTask task) {
            }
            
            @Override
            public void onDownloadFailed(DownloadTask task) {
                QihooLog.debug(CLASS_NAME, "onDownloadFailed", " ..........");
                // Reports code 4 without changing mStates.
                if (null != mOnErrorListener) {
                    mOnErrorListener.onError(DynamicLoadMediaPlayer.this, 4, 0);
                }
            }
        });
        
        DownloadManager.getInstance().start(mContext);
    }
    
    /**
     * 加载so
     */
    private void loadLib(){
        LibLoadUtil.loadLib();
        // The load is checked by asking LibUtils afterwards; if the library is still not loaded,
        // only the error listener is told and no preparation starts.
        if (LibUtils.isLibraryLoaded()) {
            if (mNeedNew) {
                mNeedNew = false;
                setUp();
            }
            // Calls the parent's preparation directly, because this class's own prepareAsync would
            // check again for a download.
            super.prepareAsync();
        } else {
            if (null != mOnErrorListener) {
                mOnErrorListener.onError(this, 4, 0);
            }
        }
    }
    
	@Override
	public void prepareAsync() {
	    QihooLog.debug(CLASS_NAME, "prepareAsync", "begin ..........");
	    
	    boolean needDownloadSo = DownloadManager.getInstance().isLibraryMissing(mContext);
	    
	    if (needDownloadSo) {
	        QihooLog.debug(CLASS_NAME, "prepareAsync", "needDownloadSo : true");
	        downloadSo(mContext);
	    } else {
	        QihooLog.debug(CLASS_NAME, "prepareAsync", "needDownloadSo: false");
	        loadLib();
	    }
	    
		QihooLog.debug(CLASS_NAME, "prepareAsync", "end ..........");
	}

	@Override
	public void release() {
	    QihooLog.debug(CLASS_NAME, "release", " ..........");
	    mDownloadGeneration++;
	    // Without a loaded library the parent release is skipped; the counter bump above still
	    // makes a pending download's success callback return early.
	    if (LibUtils.isLibraryLoaded()) {
            super.release();
        } else {
            QihooLog.warn(CLASS_NAME, "release", "library for player not loaded");
        }
	}

	@Override
	public void reset() {
	    QihooLog.debug(CLASS_NAME, "reset", " ..........");
	    mDownloadGeneration++;
        // Same guard as release: the parent reset runs only with the library loaded, and the
        // counter bump applies either way.
        if (LibUtils.isLibraryLoaded()) {
            super.reset();
        } else {
            QihooLog.warn(CLASS_NAME, "reset", "library for player not loaded");
        }
	}

	@Override
	public void stop() {
	    QihooLog.debug(CLASS_NAME, "stop", " ..........");
        if (LibUtils.isLibraryLoaded()) {
            super.stop();
        } else {
            QihooLog.warn(CLASS_NAME, "stop", "library for player not loaded");
        }
	}
	
    /**
     * Turns on GL rendering, then passes native setup a weak reference to this player and the
     * app's lib directory built from the package name; libs stays null when there is no context.
     */
    public void setUp(){
        QihooLog.debug(CLASS_NAME, "setUp", "being..........");
        
        // 要求用GL绘制
        enableOpenGL(true);
        
        QihooLog.debug(CLASS_NAME, "setUp", "will call c _setUp ..........");
        
        String libs = null;
        if (null != mContext) {
            libs = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/lib/";
        }
        
        _setup(new WeakReference<QihooMediaPlayer>(this), libs);
        
        QihooLog.debug(CLASS_NAME, "setUp", "end..........");
    }
}
