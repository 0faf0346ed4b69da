/*
 * Repository backed by the safe box API and the account manager. encodePassword hashes the input
 * with DigestUtils.md5Hex on the computation scheduler. verifyPassword adapts the callback-based
 * password check into an Observable. getBindPhone reads the account settings and emits their image
 * URL.
 */
package safebox.pwd.verify;

import app.cloud.client.feature.account.AccountManager;
import app.common.dialog.DigestUtils;
import app.net.api.BasicServerException;
import app.net.api.ResultCallback;
import cloud.cyvizo.api.SafeBoxManager;
import cloud.cyvizo.model.PassCheckResponse;
import safebox.info.SafeBoxInfo;
import weltatro.account.model.UserDetail;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SafeBoxPwdRepositoryImpl implements SafeBoxPwdRepository
{
    public final SafeBoxManager fileApi;
    public final AccountManager userRepo;

    public SafeBoxPwdRepositoryImpl(SafeBoxManager fileApi, AccountManager userRepo)
    {
        this.fileApi = fileApi;
        this.userRepo = userRepo;
    }

    @Override
    public Observable<SafeBoxInfo> verifyPassword(final String pwdMD5)
    {
        // Each subscription makes one checkPassword call. A server failure becomes a
        // BasicServerException carrying its code and message, and a success emits one SafeBoxInfo
        // and then completes. LATEST backpressure keeps only the newest item if the subscriber
        // lags.
        return Observable.create(new Action1<Emitter<SafeBoxInfo>>()
        {
            @Override
            public void call(final Emitter<SafeBoxInfo> emitter)
            {
                fileApi.checkPassword(pwdMD5, new ResultCallback<PassCheckResponse>()
                {
                    @Override
                    public boolean onFailure(int errorCode, String errorMessage)
                    {
                        emitter.onError(new BasicServerException(errorCode, errorMessage));
                        return true;
                    }

                    @Override
                    public void onSuccess(PassCheckResponse data)
                    {
                        // isPass becomes the first constructor argument and the server message the
                        // second, in both branches.
                        if (data.isPass())
                        {
                            emitter.onNext(new SafeBoxInfo(true, data.getMessage()));
                        } else
                        {
                            emitter.onNext(new SafeBoxInfo(false, data.getMessage()));
                        }
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<String> encodePassword(String password) {
        // Hashing runs on the computation scheduler, so in the presenter's chain the later
        // verifyPassword subscription also starts on that thread.
        return Observable.just(password)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return DigestUtils.md5Hex(s);
                    }
                }).subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<String> getBindPhone()
    {
        // Settings are read when the stream is subscribed, not when it is created. Null settings
        // are filtered out, so the stream then completes without emitting and showAvatar is never
        // called.
        return Observable.just(userRepo)
                .map(new Func1<AccountManager, UserDetail>()
                {
                    @Override
                    public UserDetail call(AccountManager repository)
                    {
                        return repository.getSettings();
                    }
                })
                .filter(new Func1<UserDetail, Boolean>()
                {
                    @Override
                    public Boolean call(UserDetail detail)
                    {
                        return detail != null;
                    }
                })
                .map(new Func1<UserDetail, String>()
                {
                    @Override
                    public String call(UserDetail detail)
                    {
                        return detail.imageUrl;
                    }
                });
    }
}
