/*
 * Fetches user detail and enterprise detail from the account client, saves each result through
 * AccountSaver, and tells a callback when they are in. loadAll issues both requests without
 * waiting for either. It uses the userReady and companyReady flags to report success only after
 * both have arrived, while fetchUser and fetchCompany do a single fetch each. The stopped flag set
 * by stop() makes new calls throw and silences the callbacks of requests already sent. The
 * constructor also copies stored login info into the client when the client has none.
 */
package app.account;

import account.net.AccountClient;
import account.net.ResultCallback;

import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

public class SessionLoader {

    public final AccountClient repository;
    /**
     * Set when loadAll's user request succeeds. Together with companyReady it gates notifyIfReady,
     * and both are cleared on any error or completion.
     */
    public boolean userReady;
    public boolean companyReady;
    public boolean stopped;
    public final AccountSaver store;
    public final SessionManager sessionManager;

    public SessionLoader(AccountClient repository, AccountSaver store, SessionManager sessionManager) {
        this.repository = repository;
        this.store = store;
        this.sessionManager = sessionManager;
        syncToken();
    }

    /**
     * Fires only once both flags are set, and clears them first so the same loadAll cannot report
     * twice. The callback gets SessionManager's session, not the fetched objects.
     */
    public final void notifyIfReady(ResultCallback<WeltatroUser> callback) {
        if (userReady && companyReady) {
            resetFlags();
            if (callback != null) {
                callback.onSuccess(sessionManager.getSession());
            }
        }
    }

    /**
     * Fetches enterprise details alone. A result is saved even when there is no callback, and
     * after stop() neither saving nor forwarding happens.
     */
    public void fetchCompany(final ResultCallback<EnterpriseInfo> callback) {
        if (stopped) {
            throw new IllegalStateException("stopped");
        }
        repository.fetchEnterpriseDetail(new ResultCallback<EnterpriseInfo>() {
            @Override
            public void onError(int code, String message) {
                if (stopped) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(EnterpriseInfo data) {
                if (stopped) {
                    return;
                }
                store.saveEnterpriseInfo(data);
                if (callback == null) {
                    return;
                }
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Same pattern as fetchCompany, for user details: errors are only forwarded and never stored.
     */
    public void fetchUser(final ResultCallback<UserDetail> callback) {
        if (stopped) {
            throw new IllegalStateException("stopped");
        }
        repository.fetchUserDetail(new ResultCallback<UserDetail>() {
            @Override
            public void onError(int code, String message) {
                if (stopped) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(UserDetail data) {
                if (stopped) {
                    return;
                }
                store.saveUserDetail(data);
                if (callback == null) {
                    return;
                }
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Example: user details arrive first, so userReady becomes true and nothing fires; when
     * enterprise details arrive, both flags are true, they are reset, and the callback gets
     * onSuccess once. If either request fails, the flags are cleared, so the other request's later
     * success cannot complete the load. Each failing request sends its own onError, so the
     * callback can see up to two errors.
     */
    public void loadAll(final ResultCallback<WeltatroUser> callback) {
        if (stopped) {
            throw new IllegalStateException("stopped");
        }
        // Clears leftovers from an earlier load that failed or never finished before starting a
        // new one.
        resetFlags();
        repository.fetchUserDetail(new ResultCallback<UserDetail>() {
            @Override
            public void onError(int code, String message) {
                resetFlags();
                if (stopped) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(UserDetail data) {
                if (stopped) {
                    return;
                }
                userReady = true;
                store.saveUserDetail(data);
                notifyIfReady(callback);
            }
        });

        repository.fetchEnterpriseDetail(new ResultCallback<EnterpriseInfo>() {
            @Override
            public void onError(int code, String message) {
                resetFlags();
                if (stopped) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(EnterpriseInfo data) {
                if (stopped) {
                    return;
                }
                companyReady = true;
                store.saveEnterpriseInfo(data);
                notifyIfReady(callback);
            }
        });

    }

    public final void resetFlags() {
        companyReady = userReady = false;
    }

    /**
     * Fills the client's login info from the loaded session only when the client has none; an
     * existing client session is left as it is.
     */
    public final void syncToken() {
        if (repository.getSession() == null && sessionManager.getSession() != null) {
            repository.setBaseLoginInfo(sessionManager.getSession().getBaseLoginInfo());
        }
    }

    /**
     * Later fetch calls throw, and responses from requests already sent are ignored.
     */
    public void stop() {
        resetFlags();
        stopped = true;
    }

}
