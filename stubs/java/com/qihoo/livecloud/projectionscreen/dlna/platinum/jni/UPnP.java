// Stand-in for the native Platinum UPnP library and its JNI binding (libpscreen-platinum-jni is not in the tree):
// a plain renderer table instead of a network search. The renderers are the ones registered with addDevice
// (none by default); commands to the chosen renderer keep its state and answer through the listeners given
// to startUPnP from the library's own thread, a moment after the call (as a device on the network would).
package com.qihoo.livecloud.projectionscreen.dlna.platinum.jni;

import android.text.TextUtils;

import com.qihoo.livecloud.projectionscreen.api.QHVCOnPScreenListener;
import com.qihoo.livecloud.projectionscreen.api.QHVCPScreenConstant;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.listener.DevicesListener;
import com.qihoo.livecloud.projectionscreen.dlna.platinum.model.DmrDeviceModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UPnP {
    /** UPnP AVTransport error 701: the transition is not available in the renderer's state. */
    private static final int TRANSITION_NOT_AVAILABLE = 701;
    /** No renderer chosen, or the chosen one is gone. */
    private static final int NO_RENDERER = -1;

    private static final Map<String, String> devices = new LinkedHashMap<>();
    private static volatile UPnP running;

    /** How long the network takes to carry a command to the renderer and its answer back. */
    private static final long ROUND_TRIP_MS = 200;
    /** How long renderers take to answer a search (the search asks them to answer within a second or more). */
    private static final long SEARCH_ANSWER_MS = 1000;

    private final ScheduledThreadPoolExecutor answers = new ScheduledThreadPoolExecutor(1);
    /** The renderers this search has reported so far: the device table. */
    private final Map<String, String> found = new LinkedHashMap<>();
    /** Renderers whose arrival is on its way to the listener (a search started twice announces them once). */
    private final java.util.Set<String> announcing = new java.util.HashSet<>();
    private volatile DevicesListener devicesListener;
    private volatile QHVCOnPScreenListener screenListener;
    private String chosen;
    private String uri;
    private String state = "NO_MEDIA_PRESENT";
    private String position = "00:00:00";
    private int volume = 50;
    private boolean mute;

    /** Makes a renderer visible on the network; a started search reports it. */
    public static synchronized void addDevice(String uuid, String name) {
        devices.put(uuid, name);
        if (running != null) {
            running.reportDevice(QHVCPScreenConstant.DeviceEvent.DMR_ADDED, uuid, name, ROUND_TRIP_MS);
        }
    }

    /** Takes a renderer off the network; a started search reports it. */
    public static synchronized void removeDevice(String uuid) {
        String name = devices.remove(uuid);
        if (name != null && running != null) {
            running.reportDevice(QHVCPScreenConstant.DeviceEvent.DMR_REMOVED, uuid, name, ROUND_TRIP_MS);
        }
    }

    public void destroy() {
        answers.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        answers.shutdown();
    }

    public int startUPnP(DevicesListener listener, QHVCOnPScreenListener pScreenListener) {
        synchronized (UPnP.class) {
            devicesListener = listener;
            screenListener = pScreenListener;
            running = this;
            // A renderer is announced once per search; starting again announces only new ones.
            for (Map.Entry<String, String> device : devices.entrySet()) {
                if (!found.containsKey(device.getKey()) && !announcing.contains(device.getKey())) {
                    reportDevice(QHVCPScreenConstant.DeviceEvent.DMR_ADDED, device.getKey(), device.getValue(),
                            SEARCH_ANSWER_MS);
                }
            }
        }
        return 0;
    }

    public int stopUPnp() {
        synchronized (UPnP.class) {
            if (running == this) {
                running = null;
            }
        }
        return 0;
    }

    public void chooseDMR(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            chosen = uuid;
        }
    }

    public void setRendererAVTransportURI(String uri, String uriMetaData) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (!hasRenderer()) {
            answer(QHVCPScreenConstant.CallBackType.ON_SET_AVTRANSPORT_URI, NO_RENDERER);
            return;
        }
        this.uri = uri;
        state = "STOPPED";
        position = "00:00:00";
        answer(QHVCPScreenConstant.CallBackType.ON_SET_AVTRANSPORT_URI, 0);
    }

    public void startPlay() {
        if (!hasRenderer()) {
            answer(QHVCPScreenConstant.CallBackType.ON_PLAY, NO_RENDERER);
        } else if (uri == null) {
            answer(QHVCPScreenConstant.CallBackType.ON_PLAY, TRANSITION_NOT_AVAILABLE);
        } else {
            state = "PLAYING";
            answer(QHVCPScreenConstant.CallBackType.ON_PLAY, 0);
            reportState(QHVCPScreenConstant.TransportState.PLAYING);
        }
    }

    public void pausePlay() {
        if (!hasRenderer()) {
            answer(QHVCPScreenConstant.CallBackType.ON_PAUSE, NO_RENDERER);
        } else if (!"PLAYING".equals(state)) {
            answer(QHVCPScreenConstant.CallBackType.ON_PAUSE, TRANSITION_NOT_AVAILABLE);
        } else {
            // PAUSED_PLAYBACK has no TransportState value: the binding passes it on as -1.
            state = "PAUSED_PLAYBACK";
            answer(QHVCPScreenConstant.CallBackType.ON_PAUSE, 0);
            reportState(-1);
        }
    }

    public void stopPlay() {
        if (!hasRenderer()) {
            answer(QHVCPScreenConstant.CallBackType.ON_STOP, NO_RENDERER);
            return;
        }
        state = "STOPPED";
        position = "00:00:00";
        reportState(QHVCPScreenConstant.TransportState.STOPPED);
        answer(QHVCPScreenConstant.CallBackType.ON_STOP, 0);
    }

    public void seekTo(final String relTime) {
        if (!hasRenderer() || uri == null || TextUtils.isEmpty(relTime)) {
            answer(QHVCPScreenConstant.CallBackType.ON_SEEKTO, hasRenderer() ? TRANSITION_NOT_AVAILABLE : NO_RENDERER);
            return;
        }
        position = relTime;
        answer(QHVCPScreenConstant.CallBackType.ON_SEEKTO, 0);
        final String uuid = chosen;
        post(new Runnable() {
            @Override
            public void run() {
                screenListener.onProgressChange(uuid, relTime);
            }
        });
    }

    public void setVolume(int volume) {
        if (hasRenderer()) {
            this.volume = volume;
        }
        answer(QHVCPScreenConstant.CallBackType.ON_SET_VOLUME, hasRenderer() ? 0 : NO_RENDERER);
    }

    public void getVolume() {
        final String uuid = chosen;
        final int result = hasRenderer() ? 0 : NO_RENDERER;
        final int value = volume;
        post(new Runnable() {
            @Override
            public void run() {
                screenListener.onGetVolumeResult(result, uuid, "Master", value);
            }
        });
    }

    public void muteAudio(boolean muted) {
        if (hasRenderer()) {
            mute = muted;
        }
        answer(QHVCPScreenConstant.CallBackType.ON_SET_MUTE, hasRenderer() ? 0 : NO_RENDERER);
    }

    public void getIsMuteAudio() {
        final String uuid = chosen;
        final int result = hasRenderer() ? 0 : NO_RENDERER;
        final boolean value = mute;
        post(new Runnable() {
            @Override
            public void run() {
                screenListener.OnGetMuteResult(result, uuid, "Master", value);
            }
        });
    }

    public DmrDeviceModel[] getMdrNameTable() {
        synchronized (UPnP.class) {
            DmrDeviceModel[] table = new DmrDeviceModel[found.size()];
            int i = 0;
            for (Map.Entry<String, String> device : found.entrySet()) {
                table[i++] = new DmrDeviceModel(device.getKey(), device.getValue());
            }
            return table;
        }
    }

    private boolean hasRenderer() {
        synchronized (UPnP.class) {
            return chosen != null && devices.containsKey(chosen);
        }
    }

    private void reportDevice(final int event, final String uuid, final String name, long delayMs) {
        if (event == QHVCPScreenConstant.DeviceEvent.DMR_ADDED) {
            announcing.add(uuid);
        }
        answers.schedule(new Runnable() {
            @Override
            public void run() {
                boolean reported = devicesListener != null && running == UPnP.this;
                if (reported) {
                    devicesListener.onDevicesChange(event, uuid, name);
                }
                synchronized (UPnP.class) {
                    announcing.remove(uuid);
                    // The table takes a renderer in once its arrival has been reported.
                    if (reported && event == QHVCPScreenConstant.DeviceEvent.DMR_ADDED) {
                        found.put(uuid, name);
                    } else if (reported) {
                        found.remove(uuid);
                    }
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void reportState(final int transportState) {
        final String uuid = chosen;
        post(new Runnable() {
            @Override
            public void run() {
                screenListener.onTransportState(uuid, transportState);
            }
        });
    }

    private void answer(final int action, final int errorCode) {
        final String uuid = chosen;
        post(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case QHVCPScreenConstant.CallBackType.ON_SET_AVTRANSPORT_URI:
                        screenListener.onSetAVTransportURIResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_PLAY:
                        screenListener.onPlayResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_PAUSE:
                        screenListener.onPauseResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_STOP:
                        screenListener.onStopResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_SET_MUTE:
                        screenListener.onSetMuteResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_SET_VOLUME:
                        screenListener.onSetVolumeResult(errorCode, uuid);
                        break;
                    case QHVCPScreenConstant.CallBackType.ON_SEEKTO:
                        screenListener.onSeekResult(errorCode, uuid);
                        break;
                }
            }
        });
    }

    /** Answers reach the screen listener only while this renderer search runs. */
    private void post(final Runnable answer) {
        answers.schedule(new Runnable() {
            @Override
            public void run() {
                if (screenListener != null && running == UPnP.this) {
                    answer.run();
                }
            }
        }, ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
    }
}
