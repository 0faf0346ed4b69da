/*
 * Singleton gateway to the invite and coupon endpoints. Class initialization builds the Retrofit
 * client and the ApiService proxy once. Every public method null-checks its string arguments,
 * calls the matching ApiService method and composes the result with RxUtils.transformerFor for the
 * expected response class. Callers get back an Observable; Retrofit-backed Observables send the
 * request when subscribed, not when the method returns. The first use of the class pays for client
 * setup.
 */
package app.invite.model;

import app.invite.withdraw.WithdrawResult;
import app.net.api.RxUtils;
import app.net.api.DefaultApiClient;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import kotlin.jvm.internal.Intrinsics;

import rx.Observable;

public final class RedPacketRepository extends DefaultApiClient {
    /**
     * Declared before the static block. Static initializers run in textual order, so instance
     * already exists when the block calls initRetrofit on it.
     */
    public static final RedPacketRepository instance = new RedPacketRepository();
    public static final ApiService apiService;

    static {
        // Configures the client with the base URL and a RequestInterceptor before the proxy is
        // created on the next line.
        instance.initRetrofit("https://backend.example/", new RequestInterceptor());
        Object proxy = instance.createProxy(ApiService.class);
        // Throws if createProxy returned null, so setup fails during class initialization instead
        // of leaving apiService null.
        Intrinsics.checkNotNullExpressionValue(proxy, "getProxy(ApiService::class.java)");
        apiService = (ApiService) proxy;
    }

    // get coupons
    public final Observable<CouponList> getCouponList(String qid) {
        // Throws for a null qid before any request is built. The same pattern guards every string
        // argument in the methods below.
        Intrinsics.checkNotNullParameter(qid, "qid");
        Observable<CouponList> observable = apiService.getCouponList(qid)
                .compose(RxUtils.transformerFor(CouponList.class));
        // The message string only names the expression for the exception thrown if compose
        // returned null.
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.getCouponList(qid).compose(RxUtils.transformerFor(CouponList::class.java))");
        return observable;
    }
    // get configuration
    public final Observable<Config> getConfig() {
        // Takes no arguments, so this is the only method without a parameter check.
        Observable<Config> observable = apiService.getConfig()
                .compose(RxUtils.transformerFor(Config.class));
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.getConfig()\n                    .compose(RxUtils.transformerFor(Config::class.java))");
        return observable;
    }
    // get invite qr code
    public final Observable<QRCodeData> getInviteQrCode(String qid, String eid) {
        Intrinsics.checkNotNullParameter(qid, "qid");
        Intrinsics.checkNotNullParameter(eid, "eid");
        Observable<QRCodeData> observable = apiService.getInviteQRCode(qid, eid)
                .compose(RxUtils.transformerFor(QRCodeData.class));
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.getInviteQRCode(qid, eid).compose(RxUtils.transformerFor(QRCodeData::class.java))");
        return observable;
    }

    public final Observable<WithdrawHistory> getWithdrawHistory(String qid) {
        Intrinsics.checkNotNullParameter(qid, "qid");
        Observable<WithdrawHistory> observable = apiService.getWithdrawHistory(qid)
                .compose(RxUtils.transformerFor(WithdrawHistory.class));
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.getWithdrawHistory(qid).compose(RxUtils.transformerFor(WithdrawHistory::class.java))");
        return observable;
    }

    /**
     * amount is a primitive int, so unlike the four string arguments it has no checkNotNullParameter call.
     */
    public final Observable<WithdrawResult> withdraw(String qid, String eid, String account_no, String account_name, int amount) {
        Intrinsics.checkNotNullParameter(qid, "qid");
        Intrinsics.checkNotNullParameter(eid, "eid");
        Intrinsics.checkNotNullParameter(account_no, "account_no");
        Intrinsics.checkNotNullParameter(account_name, "account_name");
        Observable<WithdrawResult> observable = apiService.withdraw(qid, eid, account_no, account_name, amount)
                .compose(RxUtils.transformerFor(WithdrawResult.class));
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.withdraw(qid, eid, account_no, account_name, amount)\n                    .compose(RxUtils.transformerFor(WithdrawResult::class.java))");
        return observable;
    }

    public final Observable<InviteAccountInfo> getAccountInfo(String qid) {
        Intrinsics.checkNotNullParameter(qid, "qid");
        Observable<InviteAccountInfo> observable = apiService.getAccountInfo(qid)
                .compose(RxUtils.transformerFor(InviteAccountInfo.class));
        Intrinsics.checkNotNullExpressionValue(observable, "apiService.getAccountInfo(qid).compose(RxUtils.transformerFor(InviteAccountInfo::class.java))");
        return observable;
    }

}
