/*
 * Bridges the QHVCScreenCast projection SDK to RxJava. Device and playback callbacks from the two
 * listener classes are turned into events on one shared PublishSubject, and the public methods
 * send commands to the SDK and return observables filtered to one event type. Because the subject
 * keeps nothing, a caller only sees events sent after it subscribes. The `*AndWait` methods
 * therefore connect their result before sending the command. `startListening` (or
 * `observeDeviceList`, which calls it) has to run before any callbacks arrive.
 */
package dlna.screencast

import com.qihoo.cloudisk.App
import app.common.util.Analytics
import com.qihoo.cloudisk.videoplayer.screencast.DlnaDevice
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent as DlnaCallback
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.DevicesFound as DeviceListChange
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Toggled as MuteResult
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.PositionChanged as ProgressChange
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Seeking as SeekResult
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Progress as SetMuteResult
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.VolumeChanged as SetVolumeResult
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.ErrorOccurred as TransportStatePaused
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Buffering as TransportStatePlayed
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Playing as TransportStatePlaying
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Stopped as TransportStateStopped
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.Paused as TransportStateTransitioning
import com.qihoo.cloudisk.videoplayer.screencast.ScreenCastEvent.ChannelSwitched as VolumeResult
import com.qihoo.livecloud.projectionscreen.QHVCScreenCast
import com.qihoo.livecloud.projectionscreen.api.QHVCDevicesListener
import com.qihoo.livecloud.projectionscreen.api.QHVCOnPScreenListener
import rx.Observable
import rx.subjects.PublishSubject

object DlnaController {

    class DeviceListener : QHVCDevicesListener {

        /**
         * Builds a new snapshot from the SDK's current table and appends the added device without
         * checking whether that uuid is already in the snapshot. It then publishes the whole list,
         * not just the one change.
         */
        override fun onDeviceAdded(uuid: String, name: String) {
            val devices = deviceList2()
            devices.add(DlnaDevice(uuid, name))
            deviceActionSubject.onNext(DeviceListChange(devices.toList()))
        }

        /**
         * Rebuilds the list from the SDK table without the removed uuid. If that leaves no
         * devices, `observeDeviceList` drops the empty list, so subscribers are not told that the
         * last device is gone.
         */
        override fun onDeviceRemoved(uuid: String, name: String) {
            // the removed device is matched by its uuid
            val devices = screenCast.devicesTable.filterNotNull()
                .filterNot { it.uuid == uuid }
                .map { DlnaDevice(it.uuid, it.name) }
                .toMutableList()
                .toList()
            deviceActionSubject.onNext(DeviceListChange(devices))
        }
    }

    class ScreenCastListener : QHVCOnPScreenListener {
        override fun OnGetMuteResult(result: Int, uuid: String, channel: String, mute: Boolean) {
            deviceActionSubject.onNext(MuteResult(result, mute))
        }

        override fun onDuration(uuid: String, currentMediaDuration: String) {
        }

        override fun onGetVolumeResult(result: Int, uuid: String, channel: String, volume: Int) {
            deviceActionSubject.onNext(VolumeResult(result, channel, volume))
        }

        override fun onPauseResult(result: Int, uuid: String) {
            deviceActionSubject.onNext(TransportStatePaused(result))
        }

        /**
         * A result of 0 counts as success. It emits `TransportStatePlayed` and then
         * `TransportStatePlaying`, which also completes any pending `awaitPlaying`. Any other code
         * emits only `TransportStatePlayed` and logs a failure analytics event.
         */
        override fun onPlayResult(result: Int, uuid: String) {
            deviceActionSubject.onNext(TransportStatePlayed(result))
            if (result == 0) {
                deviceActionSubject.onNext(TransportStatePlaying())
            } else {
                Analytics.logEvent(App.getInstance(), "screen_cast_failed")
            }
        }

        override fun onProgressChange(uuid: String, relativeTimePosition: String) {
            deviceActionSubject.onNext(ProgressChange(relativeTimePosition))
        }

        override fun onSeekResult(result: Int, uuid: String) {
            deviceActionSubject.onNext(SeekResult(result))
        }

        override fun onSetAVTransportURIResult(result: Int, uuid: String) {
        }

        override fun onSetMuteResult(result: Int, uuid: String) {
            deviceActionSubject.onNext(SetMuteResult(result))
        }

        override fun onSetVolumeResult(result: Int, uuid: String) {
            deviceActionSubject.onNext(SetVolumeResult(result))
        }

        /**
         * Tears down the SDK session whatever the result code is, and emits no event.
         * `awaitStopped` therefore depends on `onTransportState` reporting state 3 rather than on
         * this callback.
         */
        override fun onStopResult(result: Int, uuid: String) {
            screenCast.stop()
            screenCast.destroy()
        }

        /**
         * Maps the SDK's numeric state to an event. For example, 2 emits `TransportStatePlaying`.
         * Values other than 1, 2 and 3 are ignored.
         */
        override fun onTransportState(uuid: String, state: Int) {
            when (state) {
                1 -> deviceActionSubject.onNext(TransportStateTransitioning())
                2 -> deviceActionSubject.onNext(TransportStatePlaying())
                3 -> deviceActionSubject.onNext(TransportStateStopped())
            }
        }
    }


    private var screenCast: QHVCScreenCast = QHVCScreenCast.getInstance()
    /**
     * Shared event bus for every callback. It is a PublishSubject, so an event sent while nobody
     * is subscribed is lost.
     */
    private val deviceActionSubject = PublishSubject.create<DlnaCallback>()


    private fun isDeviceListChange(event: DlnaCallback) = event is DeviceListChange

    /**
     * Unchecked cast: it throws on any other event type, so it is only used after the matching
     * `is` filter. The same holds for the other `as…` accessors below.
     */
    private val DlnaCallback.listOfChange get() = (this as DeviceListChange).list

    private fun isProgressChange(event: DlnaCallback) = event is ProgressChange

    private val DlnaCallback.relativeTimePosition get() = (this as ProgressChange).relativeTimePosition

    private fun String.parseDuration() = parseDurationFromString(this)

    private fun isTransportStatePlaying(event: DlnaCallback) = event is TransportStatePlaying

    private val DlnaCallback.asTransportStatePlaying get() = this as TransportStatePlaying


    private fun isTransportStateStopped(event: DlnaCallback) = event is TransportStateStopped

    private val DlnaCallback.asTransportStateStopped get() = this as TransportStateStopped

    private fun isTransportStatePlayed(event: DlnaCallback) = event is TransportStatePlayed

    private val DlnaCallback.asTransportStatePlayed get() = this as TransportStatePlayed


    private fun isTransportStatePaused(event: DlnaCallback) = event is TransportStatePaused

    private val DlnaCallback.asTransportStatePaused get() = this as TransportStatePaused


    /**
     * Does nothing when the uuid is empty. Otherwise the device must be chosen before the URI is
     * set and playback started, because the later calls act on the chosen device.
     */
    fun play(uuid: String, url: String) {
        if (uuid.isNotEmpty()) {
            screenCast.chooseDevice(uuid)
            screenCast.setAVTransportURI(url, "")
            screenCast.startPlay()
        }
    }

    /**
     * Subscribes and connects before calling `pausePlay`. A reply that arrives before the caller
     * subscribes is then still held and replayed, instead of being lost on the subject. `first()`
     * ends the stream after the first matching event.
     */
    fun pauseAndWait(): Observable<TransportStatePaused> {

        val result = deviceActionSubject.filter { isTransportStatePaused(it) }
            .first()
            .map { it.asTransportStatePaused }
            .replay()
        result.connect()
        screenCast.pausePlay()
        return result
    }

    fun stop() {
        screenCast.stopPlay()
    }

    fun startListening() {
        screenCast.start(DeviceListener(), ScreenCastListener())
    }

    /**
     * Same ordering as `pauseAndWait`: connect first, then `startPlay`. The replay keeps the
     * single `TransportStatePlayed` from `onPlayResult`.
     */
    fun playAndWait(): Observable<TransportStatePlayed> {
        val result = deviceActionSubject.filter { isTransportStatePlayed(it) }
            .first()
            .map { it.asTransportStatePlayed }
            .replay()
        result.connect()
        screenCast.startPlay()
        return result
    }

    /**
     * Returns an empty list when the SDK table is null and skips null entries. The result is
     * mutable so `onDeviceAdded` can append to it.
     */
    private fun deviceList2(): MutableList<DlnaDevice> {
        val raw = screenCast.devicesTable ?: return mutableListOf<DlnaDevice>()
        val deviceList = raw.filterNotNull()
        return deviceList.map { info -> DlnaDevice(info.uuid, info.name) }
            .toList()
            .toMutableList()
    }

    /**
     * Calls `startListening` on every call, registering new listeners with the SDK each time. It
     * emits the current table first, then each later change, and filters out every empty list.
     */
    fun observeDeviceList(): Observable<List<DlnaDevice>> {

        startListening()
        return deviceActionSubject.filter { isDeviceListChange(it) }
            .map { it.listOfChange }
            .startWith(deviceList2())
            .filter { it.isNotEmpty() }

    }

    /**
     * Each `ProgressChange` string is parsed to an Int. The result type is nullable, so a null
     * parse result is passed on to subscribers.
     */
    fun observeProgress(): Observable<Int?> {
        return deviceActionSubject.filter { isProgressChange(it) }
            .map { it.relativeTimePosition }
            .map { it.parseDuration() }
    }

    /**
     * Cold stream with no command sent. It completes on the first `TransportStatePlaying` after
     * subscription, whether that comes from `onPlayResult` or from transport state 2.
     */
    fun awaitPlaying(): Observable<TransportStatePlaying> =
        deviceActionSubject.filter { isTransportStatePlaying(it) }
            .first()
            .map { it.asTransportStatePlaying }

    /**
     * Completes on the first `TransportStateStopped`, which only comes from transport state 3.
     */
    fun awaitStopped(): Observable<TransportStateStopped> =
        deviceActionSubject.filter { isTransportStateStopped(it) }
            .first()
            .map { it.asTransportStateStopped }


}
