package com.qihoo.livecloud.projectionscreen.api;

/**
 * user must impl this interface to be notified from sdk when a device is added or removed.
 */
public interface QHVCDevicesListener {


    /**
     * The uuid passed here is the value chooseDevice() expects.
     */
    void onDeviceAdded(String uuid, String friendlyName);

    /**
     * 设备被移除
     *
     * @param uuid
     * @param friendlyName
     */
    void onDeviceRemoved(String uuid, String friendlyName);
}
