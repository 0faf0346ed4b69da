/*
 * Exposes the invite and red packet endpoints as RxJava Observables. Each method calls the
 * matching RedPacketApi service method and composes the result with transformer, so the stream
 * emits the typed model. The service is built once, in the object's init block, and every call
 * shares that one proxy.
 */
package com.qihoo.cloudisk.function.invite.api

import com.qihoo.cloudisk.function.invite.withdraw.WithdrawResult
import com.qihoo.cloudisk.sdk.net.RetrofitApi
import com.qihoo.cloudisk.sdk.net.RxApiBase
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor
import rx.Observable

object InviteApi : RetrofitApi() {
    private val apiService: RedPacketApi

    /**
     * Delegates to RxApiBase.transformer with the target class; JvmStatic lets Java callers reach
     * it as a static method.
     */
    @JvmStatic
    fun <T : Any> transformer(cls: Class<T>): Observable.Transformer<Any, T> = RxApiBase.transformer(cls)

    /**
     * Runs once, on first access to the object. The base address and HostInterceptor are set up
     * first, then the service proxy is created. apiService is assigned here because it is a val
     * with no initialiser.
     */
    init {
        init("https://api.example/", HostInterceptor())
        apiService = createProxiedService(RedPacketApi::class.java)
    }

    fun getInviteQrCode(qid: String, eid: String): Observable<QRCodeData> {
        return apiService.getInviteInfo(qid, eid).compose(transformer(QRCodeData::class.java))
    }

    fun getCouponList(qid: String): Observable<CouponList> {
        return apiService.getRedPacketList(qid).compose(transformer(CouponList::class.java))
    }

    fun getAccountInfo(qid: String): Observable<InviteAccountInfo> {
        return apiService.getAccountInfo(qid).compose(transformer(InviteAccountInfo::class.java))
    }

    fun getWithdrawHistory(qid: String): Observable<WithdrawHistory> {
        return apiService.getWithdrawHistory(qid).compose(transformer(WithdrawHistory::class.java))
    }

    /**
     * Passes the account number, account name and amount through unchanged; amount is an Int here,
     * while the history models carry amounts as strings.
     */
    fun withdraw(qid: String, eid: String, account_no: String, account_name: String, amount: Int): Observable<WithdrawResult> {
        return apiService.withdraw(qid, eid, account_no, account_name, amount).compose(transformer(WithdrawResult::class.java))
    }

    fun getConfig():Observable<Config>{
        return apiService.getConfig().compose(transformer(Config::class.java))
    }


}
