/*
 * Callbacks the hosting Activity supplies; fragments cast their Activity to this type to reach the
 * shared ScanManager.
 */
package com.cybezo.cv;

/**
 * 扫描页面所在的Activity应实现该接口,使灵活的置换不同的Fragment
 */
public interface ScanHost {
    ScanManager getScanManager();

    void showMessage(String message);

    void showProgress(boolean show, String message);

    /**
     * 生成PDF文件结束后返回
     *
     * @param path 返回生成的PDF文件路径，生成失败时为 null
     */
    void onPdfCreated(String path);

    void onError(Exception exception);
}
