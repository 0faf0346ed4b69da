/*
 * Holds process-wide scan settings in static fields. init loads the native library first, then
 * stores the cache directory, page limit and resource provider. setLogEnabled only forwards the
 * flag to Logger2.
 */
package com.cybezo.cv;

import android.content.Context;

import com.cybezo.cv.util.Logger2;
import com.cybezo.opencv.NativeLoader;

/**
 * 扫描的一些初始化配置
 * 如最大扫描图的数量，自定义的资源提供者等
 */
public class CvConfig {
    public static String cacheDir;//缓存目录
    public static int maxPageCount = 10;//最大拍摄页数

    /**
     * Read by ScanManager.getResId; an id of 0 or less from it falls back to a bundled string.
     */
    public static ResProvider resProvider;

    public static void init(Context appContext, String cacheDir, int maxPageCount, ResProvider resProvider) {
        NativeLoader.loadLibrary();
        CvConfig.cacheDir = cacheDir;
        CvConfig.maxPageCount = maxPageCount;
        CvConfig.resProvider = resProvider;
    }

    /**
     * 设置显示或者不显示log
     *
     * @param shown true　显示log, false 不显示log
     */
    public static void setLogEnabled(boolean shown) {
        Logger2.setEnabled(shown);
    }
}
