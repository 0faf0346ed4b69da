/*
 * Verifies the safe box's current password in two chained requests. The typed text is first
 * encoded through the model, then the encoded string is checked, and the two travel on together as
 * a ModifyResult. A positive answer opens the new-password screen with that encoded string and
 * closes the current one; a negative answer with a message shows the message. The view's loading
 * dialog wraps the whole chain, and each request is held in one CompositeSubscription that stop()
 * clears.
 */
package app.safebox.modify;

import app.common.util.StringUtil2;
import app.net.api.BasicServerException;
import app.net.api.ServerResponseException;
import safebox.info.SafeBoxInfo;

import com.qihoo.cloudisk.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ModifyPwdPresenterImpl implements ModifyPwdPresenter2 {

    private ModifyPwdView view;
    private PwdModifyModel model;
    /**
     * Collects each submit's subscription so stop() can cancel them all at once; clear() rather
     * than unsubscribe() leaves the composite usable for later submits.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    public ModifyPwdPresenterImpl(ModifyPwdView view, PwdModifyModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void submitOldPwd(final String pwd) {
        subscriptions.add(model.fetchSalt(pwd)
                .flatMap(new Func1<String, Observable<ModifyResult>>() {
                    @Override
                    public Observable<ModifyResult> call(final String s) {
                        // The map keeps s alongside the verify result because the subscriber needs
                        // the encoded string, not the typed one, to open the setup screen.
                        return model.verifyOldPwd(s).map(new Func1<SafeBoxInfo, ModifyResult>() {
                            @Override
                            public ModifyResult call(SafeBoxInfo safeBoxInfo) {
                                return new ModifyResult(safeBoxInfo, s);
                            }
                        });
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Both loading hooks sit before observeOn, so they run on the threads
                        // where subscription and termination happen; doOnTerminate fires on
                        // completion and on error alike, so the dialog closes whichever way the
                        // chain ends.
                        view.showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModifyResult>() {
                    @Override
                    public void call(ModifyResult safeBoxInfo) {
                        // Three outcomes: hasPassword true means the password was verified, so
                        // setup opens and this screen finishes; false with a non-empty getPhone
                        // shows that text; false with an empty one shows nothing beyond the dialog
                        // closing.
                        if (safeBoxInfo.result.getHasPassword()) {
                            // 成功，打开修改密码页面
                            view.openSetupPwd(safeBoxInfo.pwd);
                            view.finish();
                        } else if (!StringUtil2.isEmpty(safeBoxInfo.result.getPhone())){
                            // 失败
                            view.showError(safeBoxInfo.result.getPhone());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Server exceptions show their own message only when it is non-empty; any
                        // other throwable, for example an IOException, shows the generic
                        // network_unKnow toast.
                        if (throwable instanceof BasicServerException) {
                            throwable.printStackTrace();
                            ServerResponseException ex = (BasicServerException) throwable;
                            if (!StringUtil2.isEmpty(ex.getErrorMessage())) {
                                view.showError(ex.getErrorMessage());
                            }
                        } else {
                            throwable.printStackTrace();
                            view.showToast(R.string.network_unKnow, 2);
                        }
                    }
                }));
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Unsubscribes any pending chain so neither the loading hooks nor the result callbacks
        // reach the view after the fragment is destroyed.
        subscriptions.clear();
    }

    /**
     * Pairs the verify response with the encoded password that produced it; as a non-static inner
     * class, each instance also holds a reference to the presenter.
     */
    private class ModifyResult {
        SafeBoxInfo result;
        String pwd;
        private ModifyResult(SafeBoxInfo result, String pwd) {
            this.result = result;
            this.pwd = pwd;
        }
    }
}
