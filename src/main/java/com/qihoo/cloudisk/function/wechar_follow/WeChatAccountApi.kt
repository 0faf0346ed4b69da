package com.qihoo.cloudisk.function.wechar_follow

import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.RxApiBase
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor
import com.qihoo.cloudisk.sdk.net.support.retrofit2.http.ApiMethod
import com.qihoo.cloudisk.sdk.net.support.retrofit2.http.FormEncoded
import com.qihoo.cloudisk.sdk.net.support.retrofit2.http.Query
import rx.Observable

/**
 * A singleton whose base URL and host interceptor are set once, on first access.
 */
object WeChatAccountApi : RetrofitApi() {

    init {
        init("https://api.clouddisk.example/", HostInterceptor())
    }

    /**
     * Declared after init, so the base URL is already set when the proxied service is created.
     */
    private val mService = createProxiedService(WxService::class.java)

    @JvmStatic
    fun <T : Any> resultTransformer(c: Class<T>) = RxApiBase.getResultTransformer(c)

    /**
     * Sends qid and eid as query parameters to Wx.getQrUrl.
     */
    fun getQrUrl(qid:String,eid:String): Observable<QrUrlData> {
        return mService.getQrUrl(qid,eid)
                .compose(resultTransformer(QrUrlData::class.java))
    }


    private interface WxService{
        @ApiMethod(value = "intf.php?method=Wx.getQrUrl")
        @FormEncoded
        fun getQrUrl(@Query("qid")qid:String,@Query("eid")eid:String):Observable<QrUrlData>
    }

}
