package com.qihoo.livecloud.projectionscreen.api;

/**
 * user must impl this interface witch can get 设置url、开始播放、暂停播放、停止、设置静音、音量、定位回调from sdk.
 */
public interface QHVCOnPScreenListener {


    /**
     * 回调url post是否成功.invoke when setAVTransportURI . so you can do startPlay
     * on tv if the callback errorcode is 0 .
     *
     * @param errorCode
     * @param uuid
     */
    void onSetAVTransportURIResult(int errorCode, String uuid);

    /**
     * Each *Result callback passes through the native errorCode for that action unchanged.
     */
    void onPlayResult(int errorCode, String uuid);

    void onPauseResult(int errorCode, String uuid);

    void onStopResult(int errorCode, String uuid);

    void onSetMuteResult(int errorCode, String uuid);

    void onSetVolumeResult(int errorCode, String uuid);

    void onSeekResult(int errorCode, String uuid);

    /**
     * transportState is a QHVCPScreenConstant.TransportState value, or -1 for an empty or
     * unrecognised state string.
     */
    void onTransportState(String uuid, int transportState);

    /**
     * The duration is forwarded as the renderer's raw string, unparsed.
     */
    void onDuration(String uuid, String duration);

    /**
     * The position is forwarded as the renderer's raw string, unparsed.
     */
    void onProgressChange(String uuid, String currentPosition);


    /**
     * @param errCode  =0有效，其他异常.
     * @param uuid
     * @param instance
     * @param volume
     */
    void onGetVolumeResult(int errCode, String uuid, String instance, int volume);

    /**
     * @param errCode =0有效，其他异常.
     * @param uuid
     * @param instance
     * @param isMute   true/false
     */
    void OnGetMuteResult(int errCode, String uuid, String instance, boolean isMute);
}
