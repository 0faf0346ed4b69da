/*
 * Wraps callback-based safe box client calls as RxJava observables for the screen that opens the
 * safe box. Each call is made inside Observable.create, so every subscription sends a fresh
 * request. A success callback becomes one onNext followed by onCompleted, and a failure becomes an
 * ApiException error. The status lookup differs: it turns two known failure codes into ordinary
 * status values, so subscribers see an error only for other codes. VIP state comes from the
 * account manager, not the client.
 */
package com.qihoo.cloudisk.function.safebox.open;

import weltatro.account.model.VipStatus;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.sdk.core.safebox.api.SafeBoxClient;
import com.qihoo.cloudisk.sdk.net.ApiException;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.BooleanModel;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class SafeBoxOpenRepository implements SafeBoxOpenContract.SafeBoxOpenModel {

    private final SafeBoxClient safeBoxClient;
    private final AccountManager accountManager;

    public SafeBoxOpenRepository(SafeBoxClient safeBoxClient, AccountManager accountManager) {
        this.safeBoxClient = safeBoxClient;
        this.accountManager = accountManager;
    }

    /**
     * if has not set password yet, final emit status(false, false)
     * if has NOT open yet, final emit status(false, true)
     * if has already opened, final emit status(true, true)
     */
    @Override
    public Observable<SafeBoxStatus> getSafeBoxStatus() {
        return Observable.create(new Action1<Emitter<SafeBoxStatus>>() {
            @Override
            public void call(Emitter<SafeBoxStatus> emitter) {
                // The request goes through the client singleton. Any success callback, whatever
                // boolean it carries, is read as password set and box opened.
                SafeBoxClient.getInstance().isSetPass(new ResultCallback<BooleanModel>() {
                    @Override
                    public void onSuccess(BooleanModel result) {
                        emitter.onNext(new SafeBoxStatus(true, true));
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        // 安全箱未设置密码
                        if (errorCode == 31100) {
                            // Both known codes complete the stream normally, so callers tell the
                            // three states apart by the two flags of the single emitted
                            // SafeBoxStatus, not by error handling.
                            emitter.onNext(new SafeBoxStatus(false, false));
                            emitter.onCompleted();
                            // 安全箱未开启
                        } else if (errorCode == 31300) {
                            emitter.onNext(new SafeBoxStatus(false, true));
                            emitter.onCompleted();
                        } else {
                            // Any other code surfaces as an ApiException carrying the original
                            // code and message, so callers can still inspect getCode().
                            emitter.onError(new ApiException(errorCode, errorMsg));
                        }
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * unlock safe box
     */
    @Override
    public Observable<Boolean> unlockSafeBox() {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                // 解锁安全箱
                SafeBoxClient.getInstance().openSafeBox(new ResultCallback<BooleanModel>() {
                    @Override
                    public void onSuccess(BooleanModel result) {
                        // The server's boolean is passed through here, so a successful call can
                        // still emit false.
                        emitter.onNext(result.data);
                        emitter.onCompleted();
                    }

                    @Override
                    public boolean onFailure(int errorCode, String errorMsg) {
                        emitter.onError(new ApiException(errorCode, errorMsg));
                        return true;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<VipStatus> getVipState() {
        // Observable.just takes a ready value, so the VIP state is read once when this method is
        // called, not at subscription; a later subscriber sees that earlier value.
        return Observable.just(accountManager.getVipState());
    }
}
