/*
 * Optional listener that SurfaceManager notifies after it handles surface creation, change and
 * destruction.
 */
package com.qihoo.qplayer.receiver;

/**
 * @note 面板生命周期接口。
 */
public interface ISurfaceHolderCallBackReceiver {


    public void onSurfaceCreated();

    public void onSurfaceChanged();

    public void onSurfaceDestroyed();
}
