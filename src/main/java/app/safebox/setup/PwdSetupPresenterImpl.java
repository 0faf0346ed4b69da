/*
 * Validates a new password pair, hashes it and sends it through the model call chosen by mode,
 * then reports the outcome to the view. submit rejects bad entries with a toast before any request
 * is made. An accepted password is hashed and then routed to verifyPwdPair, setupPwd or resetPwd.
 * oldPwd must be set through setOldPwd before a mode-2 submit, and start() only picks the title.
 */
package app.safebox.setup;

import app.common.util.RxUtils;
import app.common.util.StringUtil2;
import safebox.info.SafeBoxInfo;

import com.qihoo.cloudisk.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PwdSetupPresenterImpl implements PwdSetupPresenter {

    private final PwdSetupView view;
    private final PwdSetupModel model;

    // 0 sets up a new password, 2 modifies it with the old one
    private int mode;
    // can be null
    private String oldPwd;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public PwdSetupPresenterImpl(PwdSetupView view, PwdSetupModel model, int mode) {
        this.view = view;
        this.model = model;
        this.mode = mode;
    }
    @Override
    public void submit(String pwd, String pwdAgain) {
        // Both entries must be 6 to 20 characters inclusive: "abc12" (5 characters) or a
        // 21-character entry gets the length toast, while "abc123" goes on to the equality check.
        if (pwd.length() < 6 || pwdAgain.length() < 6
                || pwd.length() > 20 || pwdAgain.length() > 20) {
            view.showToast(R.string.safe_box_pwd_length_invalid, 3);
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            view.showToast(R.string.safe_box_pwd_not_same, 3);
            return;
        }
        // The same-character check looks only at pwd, which is enough because pwdAgain equals it
        // by this point; for example, "aaaaaa" passes length and equality and stops here when
        // isAllSameChar reports it.
        if (StringUtil2.isAllSameChar(pwd)) {
            view.showToast(R.string.pwd_all_same_char_warn, 3);
            return;
        }

        Subscription sub = Observable.just(pwd)
                .flatMap(new Func1<String, Observable<String>>() {
                    // hash pwd
                    @Override
                    public Observable<String> call(String s) {
                        return model.hashPwd(s);
                    }
                })
                .flatMap(new Func1<String, Observable<SafeBoxInfo>>() {
                    // submit hashed password according to mode
                    @Override
                    public Observable<SafeBoxInfo> call(final String pwd) {
                        // Routing by mode: 2 sends the old and new hashes together, 1 calls
                        // setupPwd, and every other value, 0 included, calls resetPwd.
                        if (mode == 2) {
                            if (oldPwd == null) {
                                // An exception thrown inside flatMap reaches the subscriber as an
                                // error and goes to RxUtils.defaultErrorHandler, so no request is
                                // sent.
                                throw new IllegalStateException("old md5 is null");
                            }
                            return model.verifyPwdPair(oldPwd, pwd);
                        } else if (mode == 1){
                            return model.setupPwd(pwd);
                        } else {
                            return model.resetPwd(pwd);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the thread submit was called on; the button stays
                        // disabled until doOnTerminate, which sits after observeOn and so runs on
                        // the main thread on both completion and error.
                        view.showLoading(true);
                        view.setSubmitEnabled(false);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.showLoading(false);
                        view.setSubmitEnabled(true);
                    }
                })
                .subscribe(new Action1<SafeBoxInfo>() {
                    @Override
                    public void call(SafeBoxInfo result) {
                        // Three outcomes: success closes the screen; failure with a non-empty
                        // getPhone shows that text; failure without one shows the generic
                        // not-finished toast.
                        if (result.getHasPassword()) {
                            view.onSetupSuccess();
                        } else if (!StringUtil2.isEmpty(result.getPhone()))  {
                            view.showError(result.getPhone());
                        } else {
                            view.showToast(R.string.safe_box_pwd_set_not_finish, 3);
                        }
                    }
                }, RxUtils.defaultErrorHandler());
        subscriptions.add(sub);
    }

    @Override
    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    @Override
    public void start() {
        // Only mode 0 gets the setup title; every other mode, 1 included, shows the modify title.
        if (mode == 0) {
            view.setTitleRes(R.string.safe_box_setup_pwd);
        } else {
            view.setTitleRes(R.string.safe_box_modify_pwd);
        }
    }
}
