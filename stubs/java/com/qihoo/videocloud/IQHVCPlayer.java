// Stand-in for the video cloud player SDK (not available): the listener types the app's player code uses.
package com.qihoo.videocloud;

public interface IQHVCPlayer {
    /** onInfo codes: first frame rendered, surface may render again, surface paused. */
    int INFO_FIRST_FRAME = 2001;
    int INFO_RENDER = 2010;
    int INFO_PAUSE_SURFACE = 2014;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(int errno, int arg1, int arg2);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface onProgressChangeListener {
        /** The length before the time played, as the app's listener (VideoPlayerPresenter) reads them. */
        void onProgressChange(int framePts, int duration, int position);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int currentSpeed, int averageSpeed);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int progress);

        void onBufferingStop(int handle);
    }
}
