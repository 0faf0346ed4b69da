/*
 * Runs a two-stage login: it stores the login info, asks the account client for a token, and once
 * the token arrives loads user and company details through SessionLoader before reporting the
 * session held by SessionManager. Callers register ResultCallbacks that are collected while a
 * login is in flight, so concurrent callers share one request. Every callback added for a login is
 * dropped once that login succeeds or fails. The loggingIn and stopped flags are the shared state
 * that gates new requests, and stop() detaches all listeners.
 */
package app.account;

import account.net.AccountClient;
import account.net.ResponseException;
import account.net.ResultCallback;
import account.net.ServerException;

import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.WeltatroUser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 复合登录: 获取token后加载用户信息和企业信息
 */
public class LoginManager {

    /**
     * Callbacks that receive the outcome of the current login. dispatchSuccess and dispatchFailure
     * iterate this HashSet, so a callback must not add or remove listeners while being notified,
     * or the iteration throws ConcurrentModificationException.
     */
    public final Set<ResultCallback<WeltatroUser>> listeners;  // 登录时, 回调监听
    /**
     * Every callback added since the last finished login. clearPendingListeners removes these from
     * listeners, so a callback hears only the outcome of the login it joined.
     */
    public final Set<ResultCallback<WeltatroUser>> pendingListeners;
    public final AccountClient api;
    public final SessionManager sessionManager;
    public final SessionLoader tokenStore;

    /**
     * True from the moment a login request is sent until loadAll succeeds or a failure reaches
     * handleFailure. While it is true, further login calls with a callback only join the running
     * request.
     */
    public boolean loggingIn;
    public final AccountSaver store;
    public boolean stopped;

    public LoginManager(AccountClient api, AccountSaver store, SessionManager sessionManager, SessionLoader tokenStore) {
        this.api = api;
        this.store = store;
        this.sessionManager = sessionManager;
        this.tokenStore = tokenStore;
        listeners = new HashSet<ResultCallback<WeltatroUser>>();
        pendingListeners = new HashSet<ResultCallback<WeltatroUser>>();
    }

    /**
     * Null is ignored. A callback goes into both sets so it is notified now and removed
     * automatically when the login finishes; adding the same callback twice changes nothing
     * because both are sets.
     */
    public final void addListener(ResultCallback<WeltatroUser> listener) {
        if (listener == null) {
            return;
        }
        pendingListeners.add(listener);
        listeners.add(listener);
    }

    public final void checkLoginInfo(BaseLoginInfo loginInfo) {
        if (loginInfo == null || !loginInfo.isValid()) {
            throw new IllegalStateException("the BaseLoginInfo you provided is invalid");
        }
    }

    /**
     * Refuses to log a different qid in over a valid stored session, while the same qid or no
     * valid session passes. Example: stored qid A and new qid B throws; new qid A continues.
     */
    public final void checkSwitchUser(BaseLoginInfo info) {
        WeltatroUser session = sessionManager.getSession();
        if (session != null && session.getBaseLoginInfo() != null && session.getBaseLoginInfo().isValid()) {
            BaseLoginInfo oldInfo = session.getBaseLoginInfo();
            if (!info.getQid().equals(oldInfo.getQid())) {
                throw new IllegalStateException("before switch user please logout");
            }
        }
    }

    /**
     * 获取Token
     */
    public TokenInfo fetchToken() throws ResponseException, ServerException, IOException {
        if (stopped) {
            throw new IllegalStateException("stopped");
        }
        // Blocks until the client answers. A null token is returned to the caller without being
        // saved.
        TokenInfo tokenInfo = api.loginSync();
        if (tokenInfo != null) {
            store.saveTokenInfo(tokenInfo);
        }
        return tokenInfo;
    }

    /**
     * 登录
     * @param info
     * @param callback
     */
    public void login(BaseLoginInfo info, ResultCallback<WeltatroUser> callback) {
        loginInternal(info, callback, false);
    }

    /**
     *
     * @param info
     * @param callback
     * @param forChangingUser true 切换用户, 登录失败时恢复原登录信息
     */
    public final void loginInternal(BaseLoginInfo info, final ResultCallback<WeltatroUser> callback, final boolean forChangingUser) {
        checkLoginInfo(info);

        BaseLoginInfo oldInfo = null;
        // When switching users, the client's current info is captured for rollback and the qid
        // check is skipped. Otherwise, logging in as another qid without logging out throws.
        if (forChangingUser) {
            oldInfo = api.getSession();
        } else {
            checkSwitchUser(info);
        }

        final BaseLoginInfo oldLoginInfo = oldInfo;
        addListener(callback);

        // Only a non-null callback can join a running login. It was already added above, so the
        // running request's dispatch will reach it.
        if (loggingIn && callback != null) { // 正在登录, 直接返回
            return;
        }
        if (stopped) {
            throw new IllegalStateException("stopped");
        }
        // Info is saved and handed to the client before the token request is sent. The rollback on
        // a failed user switch below touches only the store.
        loggingIn = true;
        // save info, then get token
        store.saveLoginInfo(info);
        api.setBaseLoginInfo(info);
        api.login(new ResultCallback<TokenInfo>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                    // The caller's own callback is told directly and removed first, so
                    // handleFailure's dispatch to the remaining listeners does not call it a
                    // second time.
                    listeners.remove(callback);
                }
                // 切换用户失败, 恢复原登录信息
                if (forChangingUser && oldLoginInfo != null
                    && oldLoginInfo.isValid()) {
                    store.saveLoginInfo(oldLoginInfo);
                }
                handleFailure(code, message);
            }

            @Override
            public void onSuccess(TokenInfo data) {
                // After stop(), a late token is dropped without saving or notifying anyone.
                if (stopped) {
                    return;
                }
                store.saveTokenInfo(data);

                // get user info and company info
                tokenStore.loadAll(new ResultCallback<WeltatroUser>() {
                    @Override
                    public void onError(int code, String message) {
                        // A failure loading user or company details fails the whole login, even
                        // though the token is already saved.
                        handleFailure(code, message);
                    }

                    @Override
                    public void onSuccess(WeltatroUser data) {
                        loggingIn = false;
                        // Listeners get SessionManager's session rather than the loaded data
                        // object. After that, every callback from this login is detached.
                        dispatchSuccess(sessionManager.getSession());
                        clearPendingListeners();
                    }
                });
            }
        });
    }

    /**
     * 登录, 用于切换用户
     * @param info
     * @param callback
     */
    @Deprecated
    public void loginWithSwitch(BaseLoginInfo info, ResultCallback<WeltatroUser> callback) {
        loginInternal(info, callback, true);
    }

    public final void dispatchFailure(int code, String message) {
        if (listeners.size() == 0) {
            return;
        }
        for (ResultCallback<WeltatroUser> listener : listeners) {
            listener.onError(code, message);
        }
    }

    public final void dispatchSuccess(WeltatroUser data) {
        if (listeners.size() == 0) {
            return;
        }
        for (ResultCallback<WeltatroUser> listener : listeners) {
            listener.onSuccess(data);
        }
    }

    /**
     * Common end of every failed path: it resets the in-flight flag, notifies the listeners, then
     * detaches this login's callbacks.
     */
    public final void handleFailure(int code, String message) {
        loggingIn = false;
        dispatchFailure(code, message);
        clearPendingListeners();
    }

    /**
     * Removes only callbacks added through addListener. After clearing, pendingListeners is empty,
     * so a second call returns at once.
     */
    public final synchronized void clearPendingListeners() {
        if (pendingListeners.size() <= 0) {
            return;
        }
        listeners.removeAll(pendingListeners);
        pendingListeners.clear();
    }

    /**
     * remove all listeners to un-link external object
     */
    public void stop() {
        // Sets stopped first so an in-flight token response is ignored, then detaches every
        // listener. Later fetchToken calls throw, as do login calls that do not join a running
        // one.
        stopped = true;
        clearPendingListeners();
        if (listeners.size() > 0) {
            listeners.clear();
        }
    }
}
