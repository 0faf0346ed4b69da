/*
 * Sends the campaign requests: one fetches the configuration and one reports a user action. The
 * singleton sets its base URL and host interceptor once in init, then builds a proxied Retrofit
 * service that both public methods use. Each call composes the shared result transformer, typed to
 * the expected model.
 */
package com.qihoo.cloudisk.function.campaign

import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.RxApiBase
import com.qihoo.cloudisk.sdk.net.model.NetModel
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

object CampaignApi : RetrofitApi() {

    private val service: CampaignService

    init {
        init("https://api.storage.example/", HostInterceptor())
        // Must follow init(), because the proxied service is created from the configuration set
        // there.
        service = createProxiedService<CampaignService>(CampaignService::class.java)
    }

    fun getConfig(qid: String, eid: String): Observable<CampaignConfig> {
        return service.getConfig(qid, eid).compose(RxApiBase.getResultTransformer(CampaignConfig::class.java))
    }

    fun report(qid: String, eid: String, campaignId: String, s: String?): Observable<NetModel> {
        return service.report(qid, eid, campaignId, s).compose(RxApiBase.getResultTransformer(NetModel::class.java))
    }

    private interface CampaignService {
        @FormUrlEncoded
        @POST("intf.php?method=Activity.getConfig")
        fun getConfig(@Field("qid") qid: String, @Field("eid") eid: String): Observable<CampaignConfig>

        @FormUrlEncoded
        @POST("intf.php?method=Activity.report")
        fun report(@Field("qid") qid: String,
                   @Field("eid") eid: String,
                   @Field("id") id: String,
                   @Field("data") data: String?): Observable<NetModel>
    }
}
