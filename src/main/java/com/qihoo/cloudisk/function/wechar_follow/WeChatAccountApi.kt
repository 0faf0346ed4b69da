/*
 * Singleton Retrofit client whose getQrUrl posts qid and eid as form fields. It passes the reply
 * through the shared result transformer, which yields QrUrlData.
 */
package com.qihoo.cloudisk.function.wechar_follow

import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.RxApiBase
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor
import retrofit2.http.POST
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import rx.Observable

object WeChatAccountApi : RetrofitApi() {

    init {
        init("https://api.clouddisk.example/", HostInterceptor())
    }

    /**
     * Declared after the init block, so the base host and interceptor are set before the proxy is
     * created, because Kotlin runs initializers in source order.
     */
    private val mService = createProxiedService(WxService::class.java)

    @JvmStatic
    fun <T : Any> resultTransformer(c: Class<T>) = RxApiBase.getResultTransformer(c)

    fun getQrUrl(qid:String,eid:String): Observable<QrUrlData> {
        return mService.getQrUrl(qid,eid)
                .compose(resultTransformer(QrUrlData::class.java))
    }


    private interface WxService{
        @POST("intf.php?method=Wx.getQrUrl")
        @FormUrlEncoded
        fun getQrUrl(@Field("qid")qid:String,@Field("eid")eid:String):Observable<QrUrlData>
    }

}
