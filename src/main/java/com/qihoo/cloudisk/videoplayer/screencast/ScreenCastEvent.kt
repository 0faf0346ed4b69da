/*
 * A sealed set of events a screen-cast session can report, from found devices through playback
 * state changes. Only DevicesFound and PositionChanged expose their values as public properties.
 */
package com.qihoo.cloudisk.videoplayer.screencast

sealed class ScreenCastEvent{
    class DevicesFound(val list: List<DlnaDevice>): ScreenCastEvent()
    class Toggled(private val code: Int, private val enabled: Boolean): ScreenCastEvent()
    class ChannelSwitched(private val index: Int, private val channel: String, private val total: Int): ScreenCastEvent()
    class PositionChanged(val relativeTimePosition: String): ScreenCastEvent()
    /**
     * value here and in the next three events is a plain constructor parameter, not a stored
     * property.
     */
    class Progress(value: Int): ScreenCastEvent()
    class VolumeChanged(value: Int): ScreenCastEvent()
    class ErrorOccurred(value: Int): ScreenCastEvent()
    class Seeking(value: Int): ScreenCastEvent()
    class Buffering(value: Int): ScreenCastEvent()
    class Paused: ScreenCastEvent()
    class Playing: ScreenCastEvent()
    class Stopped: ScreenCastEvent()
}
