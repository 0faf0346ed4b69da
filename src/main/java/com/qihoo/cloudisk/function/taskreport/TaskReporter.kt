/*
 * Singleton Retrofit client for task reports. Its init sets the base URL and host interceptor
 * before creating the proxied service.
 */
package com.qihoo.cloudisk.function.taskreport

import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.ResultCallback
import com.qihoo.cloudisk.sdk.net.model.NetModel
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor

object TaskReporter : RetrofitApi() {
    private val taskReportService: IntegralApi

    init {
        init("https://api.storage.example/", HostInterceptor())
        taskReportService = createProxiedService<IntegralApi>(IntegralApi::class.java)
    }

    /**
     * Passes seqId and devName to the service's reportIntegral call and hands the resulting
     * request to subscribeWithCallback with listener.
     */
    fun reportTask(seqId: Int, devName: String, listener: ResultCallback<NetModel>) {
        subscribeWithCallback(taskReportService.reportIntegral(seqId, devName), listener)
    }
}
