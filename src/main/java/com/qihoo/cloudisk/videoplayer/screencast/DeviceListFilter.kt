/*
 * Rx filter predicate that lets a device list through only when it is non-null and holds at least
 * one device.
 */
package com.qihoo.cloudisk.videoplayer.screencast

import rx.functions.Func1

internal object DeviceListFilter : Func1<List<DlnaDevice>?, Boolean> {
    override fun call(list: List<DlnaDevice>?): Boolean {
        return hasDevices(list)
    }

    fun hasDevices(devices: List<DlnaDevice>?) = devices != null && devices.isNotEmpty()
}
