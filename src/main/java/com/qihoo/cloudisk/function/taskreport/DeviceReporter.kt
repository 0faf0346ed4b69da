/*
 * Reports the device model string as a task with sequence id 1, and ignores both success and
 * failure.
 */
package com.qihoo.cloudisk.function.taskreport

import android.os.Build
import com.qihoo.cloudisk.sdk.net.ResultCallback
import com.qihoo.cloudisk.sdk.net.model.NetModel

object DeviceReporter {
    fun reportDeviceModel() {
        TaskReporter.reportTask(1, Build.MODEL, DeviceReportListener())
    }

    private class DeviceReportListener : ResultCallback<NetModel> {
        override fun onSuccess(response: NetModel) {}

        /**
         * Returns false and takes no other action on failure.
         */
        override fun onFailure(request: Int, error: String): Boolean {
            return false
        }
    }
}
