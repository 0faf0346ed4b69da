/*
 * Static helpers that let a caller drive the native library download and load itself. The caller
 * passes a listener to start the DownloadManager, checks whether the library for a fixed version
 * string exists, and loads it. Null arguments throw IllegalArgumentException.
 */
package com.qihoo.qplayer;

import android.content.Context;

import app.download.manager2.DownloadListener;
import app.download.manager2.DownloadManager;

import com.qihoo.qplayer.utils.LibLoadUtil;
import com.qihoo.qplayer.utils.LibUtils;

/**
 * 下载so 的资源类<br>
 */
public class MediaPlayerTools {
    
    /**
     * 下载so
     *
     * @param mContext the m context
     * @param mListener the m listener
     */
    public static void downloadSo(Context mContext, DownloadListener mListener) {
        if (null == mContext || null == mListener) {
            throw new IllegalArgumentException();
        }
        
        DownloadManager manager = DownloadManager.getInstance();
        // The listener is set before start so that callbacks from this download reach it.
        manager.setListener(mListener);
        manager.start(mContext);
    }

    /**
     * 是否需要下载Library
     *
     * @return true, if the library needs downloading
     */
    public static boolean needDownloadSo(Context mContext) {
        if (null == mContext) {
            throw new IllegalArgumentException();
        }
        return !LibUtils.isLibraryExist(mContext, "4.6.3");
    }

    /**
     * 加载Library
     */
    public static boolean loadLib(Context mContext) {
        if (null == mContext) {
            throw new IllegalArgumentException("context param Illegal");
        }
        
        // A load is tried only when the library is present, but the result always comes from
        // LibUtils.isLibraryLoaded, so a library loaded earlier still yields true.
        if (LibUtils.isLibraryExist(mContext, "4.6.3")) {
            LibLoadUtil.loadLib();
        }
        
        return LibUtils.isLibraryLoaded();
    }
    
    /**
     * 获取当前手机是否支持该MediaPlayer
     * @return true if it support，otherwise false
     */
    public static boolean isSupport() {
        return LibUtils.isSupport();
    }
}
