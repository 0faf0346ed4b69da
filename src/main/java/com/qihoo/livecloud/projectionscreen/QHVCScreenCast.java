/*
 * Exposes one shared entry point that forwards screen-cast commands to a single UPnP wrapper and
 * turns its device-change events into calls on the caller's QHVCDevicesListener. getInstance and
 * start create the wrapper lazily. Every command method checks for the wrapper through upnpExist
 * and only logs an error when it is absent. destroy releases the wrapper and clears the listener.
 * The expected call order is start, chooseDevice, setAVTransportURI, then the playback controls,
 * with results arriving on the QHVCOnPScreenListener passed to start.
 */
package com.qihoo.livecloud.projectionscreen;

import com.qihoo.livecloud.projectionscreen.api.QHVCDevicesListener;
import com.qihoo.livecloud.projectionscreen.api.QHVCOnPScreenListener;
import com.qihoo.livecloud.projectionscreen.api.QHVCPScreenConstant;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.jni.UPnP;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.listener.DevicesListener;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.model.DmrDeviceModel;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.utils.ScreenCastLogger;

/**
 * 单例模式.
 */

public class QHVCScreenCast {


    /**
     * Private so that the holder's instance is the only object of this class.
     */
    private QHVCScreenCast() {
    }

    /**
     * The instance is created when this nested class is first initialized, which the JVM does
     * exactly once, so no locking is needed.
     */
    public static class QHVCProjectionScreenHolder {
        private static QHVCScreenCast instance = new QHVCScreenCast();

        private QHVCProjectionScreenHolder() {
        }
    }

    /**
     * initUpnp runs on every call, so a getInstance after destroy builds a new UPnP wrapper.
     */
    public static QHVCScreenCast getInstance() {
        QHVCProjectionScreenHolder.instance.initUpnp();
        return QHVCProjectionScreenHolder.instance;
    }

    /**
     * Null before first use and after destroy; every command checks it before use.
     */
    private UPnP mUPnP;
    /**
     * Kept in a field rather than captured by the adapter, so clearing it in destroy also silences
     * the adapter created in start.
     */
    private QHVCDevicesListener mDevicesListener;

    private void initUpnp() {
        if (mUPnP == null) {
            mUPnP = new UPnP();
        }
    }

    private static final String VERSION = "2.0.7.18100801";

    public static String getVersion() {
        return "2.0.7.18100801";
    }


    public int start(QHVCDevicesListener devicesListener, final QHVCOnPScreenListener pScreenListener) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do start...");
        // Recreates the wrapper if destroy has run since the last getInstance.
        QHVCProjectionScreenHolder.instance.initUpnp();
        mDevicesListener = devicesListener;

        // Translates numeric event types into the two listener calls: eventType 1 gives
        // onDeviceAdded(uuid, friendlyName) and 2 gives onDeviceRemoved. DMS_ADDED, DMS_REMOVED
        // and any other value are ignored.
        DevicesListener listener = new DevicesListener() {
            @Override
            public void onDevicesChange(int eventType, String uuid, String friendlyName) {
                if (mDevicesListener != null) {
                    switch (eventType) {
                        case QHVCPScreenConstant.DeviceEvent.DMR_ADDED:
                            mDevicesListener.onDeviceAdded(uuid, friendlyName);
                            break;
                        case QHVCPScreenConstant.DeviceEvent.DMR_REMOVED:
                            mDevicesListener.onDeviceRemoved(uuid, friendlyName);
                            break;
                    }
                }

            }
        };
        // Returns the native start result, or -1 when no wrapper exists.
        return mUPnP != null ? mUPnP.startUPnP(listener, pScreenListener) : -1;
    }

    public void chooseDevice(String uuid) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do chooseDevice, uuid: " + uuid);
        if (upnpExist()) {
            mUPnP.chooseDMR(uuid);
        }
    }

    public void muteAudio(boolean isMute) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do muteAudio. mute: " + isMute);
        if (upnpExist()) {
            mUPnP.muteAudio(isMute);
        }
    }

    public void setAVTransportURI(String url, String metadata) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do setAVTransportURI, uri:" + url);
        if (upnpExist()) {
            mUPnP.setRendererAVTransportURI(url, metadata);
        }
    }

    public void startPlay() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do startPlay.");
        if (upnpExist()) {
            mUPnP.startPlay();
        }
    }

    public void pausePlay() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do pausePlay.");
        if (upnpExist()) {
            mUPnP.pausePlay();
        }
    }

    public void stopPlay() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do stopPlay.");
        if (upnpExist()) {
            mUPnP.stopPlay();
        }
    }

    public void setVolume(int volume) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do setVolume. volume: " + volume);
        if (upnpExist()) {
            mUPnP.setVolume(volume);
        }
    }

    public void getVolume() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do getVolume.");
        if (upnpExist()) {
            mUPnP.getVolume();
        }
    }

    public void seekTo(String relTime) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do seekTo, relTime: " + relTime);
        if (upnpExist()) {
            mUPnP.seekTo(relTime);
        }
    }

    public void getIsMute() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do getIsMute. ");
        if (upnpExist()) {
            mUPnP.getIsMuteAudio();
        }
    }

    public DmrDeviceModel[] getDevicesTable() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do getDevicesTable...");
        // Returns null rather than an empty array when no wrapper exists.
        return upnpExist() ? mUPnP.getMdrNameTable() : null;
    }

    public int stop() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do stop...");
        // Returns -1 without a wrapper; otherwise it returns the wrapper's result, which comes
        // back before the native stop has finished.
        return mUPnP != null ? mUPnP.stopUPnp() : -1;
    }

    public void destroy() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do destroy...");
        // Blocks until commands already queued on the wrapper have run, then drops the wrapper.
        if (mUPnP != null) {
            mUPnP.destroy();
            mUPnP = null;
        }
        mDevicesListener = null;
    }


    /**
     * When there is no wrapper this logs an error and returns false, and callers then skip their
     * command without any other signal.
     */
    private boolean upnpExist() {
        if (mUPnP == null) {
            ScreenCastLogger.e("LiveCloud_screencast", "LiveCloud_screencast, ERROR! upnp is null. Please start UPnP first. ");
            return false;
        }
        return true;
    }

}
