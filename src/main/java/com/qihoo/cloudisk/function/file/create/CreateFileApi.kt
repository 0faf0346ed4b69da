/*
 * Sends a form-encoded POST that asks the server to create a new file and delivers the returned
 * node to a callback. The init block sets the base host with a HostInterceptor and builds the
 * private Retrofit service proxy once. createFile goes through that proxy and hands the resulting
 * Observable to RetrofitApi.subscribeWithCallback.
 */
package com.qihoo.cloudisk.function.file.create

import com.qihoo.cloudisk.sdk.net.ResultCallback
import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable
import rx.Subscription

object CreateFileApi : RetrofitApi() {
    private val api: CreateFileApiService

    init {
        init("https://api.clouddisk.example/", HostInterceptor())
        api = createProxiedService(CreateFileApiService::class.java)
    }

    /**
     * Passes straight through to RetrofitApi.subscribeWithCallback and adds no scheduling of its
     * own.
     */
    fun <T> subscribeOnIoObserveOnMain(observable: Observable<T>, listener: ResultCallback<T>): Subscription {
        return RetrofitApi.subscribeWithCallback(observable, listener)
    }

    /**
     * The path argument is sent as the fname form field, and the Subscription from the helper is
     * not kept here.
     */
    fun createFile(qid: String, eid: String, path: String, listener: ResultCallback<NodeModel>) {
        subscribeOnIoObserveOnMain(api.newFile(qid, eid, path), listener)
    }

    private interface CreateFileApiService {
        @FormUrlEncoded
        @POST("intf.php?method=Wps.newFile")
        fun newFile(
                @Field("qid") qid: String,
                @Field("eid") eid: String,
                @Field("fname") fileName: String
        ): Observable<NodeModel>
    }
}
