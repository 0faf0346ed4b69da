/*
 * Wraps a native DLNA control point loaded from pscreen-platinum-jni. The constructor obtains a
 * native handle and a one-thread executor, startUPnP registers device and state callbacks, and the
 * command methods queue native calls on that executor. Because the executor has a single thread,
 * commands run one at a time, in the order they were issued, off the caller's thread. Native
 * events arrive through an MRStateListener built in startUPnP, which logs each event and
 * translates state-variable names and action ids into QHVCOnPScreenListener calls. After destroy
 * drains the queue, any later command runs on the caller's thread.
 */
package com.qihoo.livecloud.projectionscreen.dlna.platinum.jni;

import android.text.TextUtils;

import com.qihoo.livecloud.projectionscreen.api.QHVCOnPScreenListener;
import com.qihoo.livecloud.projectionscreen.api.QHVCPScreenConstant;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.listener.DevicesListener;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.listener.MRStateListener;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.model.DmrDeviceModel;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.model.MRStateVariables;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.utils.ScreenCastLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UPnP {
    /**
     * Handle returned by _init and passed back to _start and _stop; the other native calls take no
     * handle.
     */
    private final long cSelf;

    private ExecutorService mExecutor = null;

    public UPnP() {
        cSelf = _init();
        if (mExecutor == null) {
            // A single worker thread keeps, for example, a setRendererAVTransportURI call ahead of
            // a later startPlay.
            mExecutor = Executors.newFixedThreadPool(1);
        }
    }

    public void destroy() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do destroy..");

        // shutdown refuses new tasks but lets queued ones finish, and awaitTermination with this
        // very large timeout waits until they have.
        if (mExecutor != null) {
            mExecutor.shutdown();
            try {
                mExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                // An interruption while waiting is only printed, and the executor is still
                // dropped.
                e.printStackTrace();
            }

            // With the field null, asyncExecute falls back to running commands synchronously on
            // the caller's thread.
            mExecutor = null;
        }
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do destroy end ...");
    }

    private void asyncExecute(Runnable runnable) {
        // A null runnable is ignored rather than queued.
        if (null != runnable) {
            if (mExecutor != null) {
                mExecutor.execute(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Builds the bridge from native events to the listener, starts the native stack with the
     * handle, and returns the native result unchanged. A null pScreenListener is allowed, and
     * events are then only logged.
     */
    public int startUPnP(final DevicesListener listener, final QHVCOnPScreenListener pScreenListener) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do startUPnp..");
        MRStateListener stateListener = new MRStateListener() {

            @Override
            public void OnMRStateVariablesChanged(MRStateVariables[] mrInfos) {

                // A single batch may carry several variables; null entries are skipped.
                if (mrInfos != null) {
                    for (MRStateVariables oneMR : mrInfos) {
                        if (oneMR != null) {
                            ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast,OnMRStateVariablesChanged, uuid: " + oneMR.getUuid() + ", serviceID: " + oneMR.getServiceID()
                                    + ", stateName: " + oneMR.getStateName() + ", value: " + oneMR.getValue());
                            if (null != pScreenListener) {
                                // Only three names are forwarded. TransportState is mapped to an
                                // int by getTransportState, while RelativeTimePosition and
                                // CurrentMediaDuration pass through as raw strings. AVTransportURI
                                // and any other name are only logged.
                                switch (oneMR.getStateName()) {
                                    case QHVCPScreenConstant.DMRActionName.TransportState:
                                        pScreenListener.onTransportState(oneMR.getUuid(), getTransportState(oneMR.getValue()));
                                        break;
                                    case QHVCPScreenConstant.DMRActionName.RelativeTimePosition:
                                        pScreenListener.onProgressChange(oneMR.getUuid(), oneMR.getValue());
                                        break;
                                    case QHVCPScreenConstant.DMRActionName.CurrentMediaDuration:
                                        pScreenListener.onDuration(oneMR.getUuid(), oneMR.getValue());
                                        break;
                                    case QHVCPScreenConstant.DMRActionName.AVTransportURI:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void OnCommonResult(int actionId, int errorCode, String uuid) {
                ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast,OnCommonResult, type: " + actionId + ", errCode: " + errorCode + ", uuid : " + uuid);
                if (null != pScreenListener) {
                    switch (actionId) {
                        case QHVCPScreenConstant.CallBackType.ON_SET_AVTRANSPORT_URI:
                            pScreenListener.onSetAVTransportURIResult(errorCode, uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_PLAY:
                            pScreenListener.onPlayResult(errorCode, uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_PAUSE:
                            pScreenListener.onPauseResult(errorCode, uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_STOP:
                            pScreenListener.onStopResult(errorCode, uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_SET_MUTE:
                            pScreenListener.onSetMuteResult(errorCode,uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_SET_VOLUME:
                            pScreenListener.onSetVolumeResult(errorCode,uuid);
                            break;
                        case QHVCPScreenConstant.CallBackType.ON_SEEKTO:
                            pScreenListener.onSeekResult(errorCode, uuid);
                            break;
                    }
                }
            }

            @Override
            public void OnGetMuteResult(int errCode, String uuid, String instance, boolean isMute) {
                ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, OnGetMuteResult, errCode: " + errCode + ", uuid : " + uuid + ", channel: " + instance + ", isMute: " + isMute);
                if (null != pScreenListener) {
                    pScreenListener.OnGetMuteResult(errCode, uuid, instance, isMute);
                }
            }

            @Override
            public void OnGetVolumeResult(int errCode, String uuid, String instance, int volume) {
                ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, OnGetVolumeResult, errCode: " + errCode + ", uuid : " + uuid + ", channel: " + instance + ", volume: " + volume);
                if (null != pScreenListener) {
                    pScreenListener.onGetVolumeResult(errCode, uuid, instance, volume);
                }
            }

        };

        return _start(cSelf, listener, stateListener);
    }

    public void chooseDMR(final String uuid) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do chooseDMR. uuid: " + uuid);

        // A null or empty uuid is rejected before queuing, so no native call is made.
        if (TextUtils.isEmpty(uuid)) {
            ScreenCastLogger.e("LiveCloud_screencast", "chooseDMR failed, uuid is null..");
            return;
        }

        asyncExecute(new Runnable() {
            public void run() {
                choose_dmr(uuid);
            }
        });
    }

    public void setRendererAVTransportURI(final String uri, final String uriMetaData) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do setRendererAVTransportURI. uri: " + uri);

        // A null or empty URI returns without a native call, so no onSetAVTransportURIResult
        // follows.
        if (TextUtils.isEmpty(uri)) {
            ScreenCastLogger.e("LiveCloud_screencast", "chooseDMR failed, uuid is null..");
            return;
        }
        // Null or empty metadata reaches the native side as an empty string.
        String metad = "";
        if(!TextUtils.isEmpty(uriMetaData)){
            metad = uriMetaData;
        }

        {
            // A final copy is needed because the anonymous runnable captures it.
            final String metataData = metad;
            asyncExecute(new Runnable() {
                public void run() {
                    set_renderer_avtransport_uri(uri,metataData);
                }
            });
        }
    }

    /**
     * Returns at once; the outcome arrives later through OnCommonResult with ON_PLAY.
     */
    public void startPlay() {
        ScreenCastLogger.i("LiveCloud_screencast","LiveCloud_screencast, do startPlay..");
        asyncExecute(new Runnable() {
            public void run() {
                set_dmr_play();
            }
        });
    }

    /**
     * The outcome arrives later through OnCommonResult with ON_STOP.
     */
    public void stopPlay() {
        ScreenCastLogger.i("LiveCloud_screencast","LiveCloud_screencast, do stopPlay..");
        asyncExecute(new Runnable() {
            public void run() {
                set_dmr_stop();
            }
        });
    }

    public void pausePlay() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do pausePlay..");
        asyncExecute(new Runnable() {
            public void run() {
                set_dmr_pause();
            }
        });
    }

    /**
     * The value is passed through unchecked; the outcome arrives through OnCommonResult with
     * ON_SET_VOLUME.
     */
    public void setVolume(final int volume) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do setVolume. volume: " + volume);
        asyncExecute(new Runnable() {
            public void run() {
                set_dmr_volume(volume);
            }
        });
    }

    /**
     * Returns nothing; the volume arrives later through OnGetVolumeResult.
     */
    public void getVolume() {
        ScreenCastLogger.i("LiveCloud_screencast","LiveCloud_screencast, do getVolume.. ");
        asyncExecute(new Runnable() {
            public void run() {
                get_dmr_volume();
            }
        });
    }

    public void muteAudio(final boolean muted) {
        ScreenCastLogger.i("LiveCloud_screencast","LiveCloud_screencast, do muteAudio. muted: "+muted);
        asyncExecute(new Runnable() {
            public void run() {
                // The native side takes an int flag, so true becomes 1 and false becomes 0.
                set_dmr_mute(muted ? 1 : 0);
            }
        });
    }

    /**
     * The answer arrives later through OnGetMuteResult.
     */
    public void getIsMuteAudio() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do getIsMuteAudio. ");
        asyncExecute(new Runnable() {
            public void run() {
                get_dmr_ismute();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the queued commands.
     */
    public DmrDeviceModel[] getMdrNameTable() {
        return get_mdr_name_table();
    }

    /**
     * relTime is passed through as given; the outcome arrives through OnCommonResult with
     * ON_SEEKTO.
     */
    public void seekTo(final String relTime) {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do seekTo. relTime: " + relTime);
        asyncExecute(new Runnable() {
            public void run() {
                set_dmr_seekto(relTime);
            }
        });
    }

    /**
     * Uses exact, case-sensitive matching: "PLAYING" gives 2, and null, empty or any other string
     * gives -1.
     */
    private int getTransportState(String state) {
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("TRANSITIONING")) {
                return QHVCPScreenConstant.TransportState.TRANSITIONING;
            } else if (state.equals("PLAYING")) {
                return QHVCPScreenConstant.TransportState.PLAYING;
            } else if (state.equals("STOPPED")) {
                return QHVCPScreenConstant.TransportState.STOPPED;
            }
        }
        return -1;
    }

    public int stopUPnp() {
        ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do stopUPnp..");
        // _stop runs on a new thread rather than the executor, so it neither waits for queued
        // commands nor blocks the caller.
        new Thread() {
            public void run() {
                _stop(cSelf);
                ScreenCastLogger.i("LiveCloud_screencast", "LiveCloud_screencast, do stopUPnp over in new Thread..");
            }
        }.start();
        // Always returns 0, because the native stop result is not collected.
        return 0;
    }

    private native static long _init();
    private native static int _start(long cSelf, DevicesListener listener, MRStateListener stateListener);
    private native static int _stop(long cSelf);
    private native static void choose_dmr(String uuid);
    private native static void set_renderer_avtransport_uri(String uri, String uriMetaData);
    private native static void set_dmr_play();
    private native static void set_dmr_stop();
    private native static void set_dmr_pause();
    private native static void get_dmr_volume();
    private native static void set_dmr_volume(int value);
    private native static void set_dmr_mute(int volume);
    private native static void get_dmr_ismute();
    private native static void set_dmr_seekto(String reltime);
    private native static DmrDeviceModel[] get_mdr_name_table();

    static {
        // Runs when the class is initialized, before the constructor can call _init.
        System.loadLibrary("pscreen-platinum-jni");
    }
}
