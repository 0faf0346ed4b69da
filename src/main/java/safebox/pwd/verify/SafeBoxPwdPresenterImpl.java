/*
 * Presenter for the safe box password screen: it hashes the typed password, checks it through the
 * repository and turns the outcome into view calls. All Rx work goes into one
 * CompositeSubscription, which start fills and stop clears. The last submitted password is kept,
 * so that a successful phone binding reported through onVisibilityChanged repeats the check.
 */
package safebox.pwd.verify;

import app.common.util.RxUtils;
import app.common.util.StringUtil2;
import app.net.api.BasicServerException;
import app.net.api.ServerResponseException;
import safebox.info.SafeBoxInfo;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SafeBoxPwdPresenterImpl implements SafeBoxPwdPresenter
{
    public final SafeBoxPwdView view;
    public final SafeBoxPwdRepository repository;
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public SafeBoxPwdPresenterImpl(SafeBoxPwdView view, SafeBoxPwdRepository repository)
    {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Last raw password passed to submitPassword. It stays null until the first submit, and until
     * then onVisibilityChanged does nothing.
     */
    public String pendingPassword;
    @Override
    public void submitPassword(String password)
    {
        pendingPassword = password;
        // The hash from encodePassword feeds verifyPassword. The submit button is disabled and the
        // loading dialog shown on subscribe, and both are restored when the check completes or
        // fails.
        Subscription submit = repository.encodePassword(password)
                .flatMap(new Func1<String, Observable<SafeBoxInfo>>() {
                    @Override
                    public Observable<SafeBoxInfo> call(String s) {
                        return repository.verifyPassword(s);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setSubmitEnabled(false);
                        view.showLoading(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        view.setSubmitEnabled(true);
                        view.showLoading(false);
                    }
                })
                .subscribe(new Action1<SafeBoxInfo>()
                {
                    @Override
                    public void call(SafeBoxInfo safeBoxInfo)
                    {
                        // A failed check with a non-empty phone value shows that value as a toast.
                        // A passing check opens the file list and closes this screen.
                        if (!safeBoxInfo.getHasPassword() && !StringUtil2.isEmpty(safeBoxInfo.getPhone()))
                            view.showToast(safeBoxInfo.getPhone());
                        if (safeBoxInfo.getHasPassword())
                        {
                            view.gotoSafeBoxFiles();
                            view.finish();
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // Only a BasicServerException is inspected. Code 31100 sends the user to
                        // bind a phone, and any non-empty server message is also shown.
                        if (throwable instanceof BasicServerException)
                        {
                            ServerResponseException e = (BasicServerException) throwable;
                            // no phone bound to the account yet
                            if (e.getCode() == 31100)
                                view.gotoBindPhone();
                            if (!StringUtil2.isEmpty(e.getErrorMessage()))
                            {
                                view.showToast(e.getErrorMessage());
                            }
                        }
                    }
                });
        // Added to the composite so that stop unsubscribes a check still in flight.
        subscriptions.add(submit);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Called with true when phone binding returned RESULT_OK, and then resubmits the stored
        // password.
        if (visible && pendingPassword != null) {
            submitPassword(pendingPassword);
        }
    }

    @Override
    public void start()
    {
        Subscription load = repository.getBindPhone()
                .subscribe(new Action1<String>()
                {
                    @Override
                    public void call(String s)
                    {
                        view.showAvatar(s);
                    }
                }, RxUtils.errorAction());
        subscriptions.add(load);
    }

    @Override
    public void stop()
    {
        // clear unsubscribes everything added so far and leaves the composite usable for a later
        // start.
        subscriptions.clear();
    }
}
