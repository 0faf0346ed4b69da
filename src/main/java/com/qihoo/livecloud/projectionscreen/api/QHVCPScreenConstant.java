/*
 * Groups the integer and string codes shared between the native bridge in UPnP and the public
 * listeners.
 */
package com.qihoo.livecloud.projectionscreen.api;

/**
 * Constants for callback types, transport states, state variable names and device events.
 */
public class QHVCPScreenConstant {

    /**
     * State-variable names matched in UPnP's OnMRStateVariablesChanged.
     */
    public interface DMRActionName {

        public final static String CurrentMediaDuration = "CurrentMediaDuration";

        public final static String CurrentTrackDuration = "CurrentTrackDuration";

        public final static String RelativeTimePosition = "RelativeTimePosition";

        public final static String AVTransportURI = "AVTransportURI";

        public final static String TransportState = "TransportState";

    }

    /**
     * Action ids matched in OnCommonResult, with one listener method per id.
     */
    public interface CallBackType {
        public final static int ON_SET_AVTRANSPORT_URI = 1;
        public final static int ON_PLAY = 2;
        public final static int ON_PAUSE = 3;
        public final static int ON_STOP = 4;
        public final static int ON_SET_MUTE = 5;
        public final static int ON_SET_VOLUME = 6;
        public final static int ON_SEEKTO = 7;
    }

    /**
     * Produced by UPnP.getTransportState, which returns -1 for any other string.
     */
    public interface TransportState {
        public final static int TRANSITIONING = 1;
        public final static int PLAYING = 2;
        public final static int STOPPED = 3;
    }

    /**
     * Event types from native device discovery; QHVCScreenCast forwards only the two DMR events.
     */
    public interface DeviceEvent {
        public final static int DMR_ADDED = 1;
        public final static int DMR_REMOVED = 2;
        public final static int DMS_ADDED = 3;
        public final static int DMS_REMOVED = 4;
    }


}
