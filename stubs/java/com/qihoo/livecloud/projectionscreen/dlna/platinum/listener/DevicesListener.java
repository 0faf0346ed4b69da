// Stand-in for the DLNA (Platinum UPnP) library's device listener: the native library reports renderers coming and going through it.
package com.qihoo.livecloud.projectionscreen.dlna.platinum.listener;

public interface DevicesListener {
    /** eventType is a QHVCPScreenConstant.DeviceEvent value. */
    void onDevicesChange(int eventType, String uuid, String friendlyName);
}
