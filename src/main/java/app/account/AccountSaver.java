/*
 * Applies each session update twice, first to the in-memory SessionManager and then to
 * SessionStorage, so both stay in step; once stopped, every save returns without writing.
 */
package app.account;

import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

public class AccountSaver {

    public final SessionManager store;
    public final SessionStorage prefs;

    public boolean stopped;

    public AccountSaver(SessionManager store, SessionStorage preferences) {
        this.store = store;
        prefs = preferences;
    }

    /**
     * There is no restart; AccountManager.reset stops the saver and drops it, and the next getter
     * builds a new one.
     */
    public void stop() {
        stopped = true;
    }

    public void saveLoginInfo(BaseLoginInfo loginInfo) {
        if (stopped) {
            return;
        }

        store.login(loginInfo);
        prefs.saveLoginInfo(loginInfo);
    }

    public void saveEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        if (stopped) {
            return;
        }

        store.updateCompany(enterpriseInfo);
        prefs.saveCompany(enterpriseInfo);
    }

    public void saveTokenInfo(TokenInfo tokenInfo) {
        if (stopped) {
            return;
        }

        store.updateToken(tokenInfo);
        prefs.saveToken(tokenInfo);
    }

    public void saveUserDetail(UserDetail userDetail) {
        if (stopped) {
            return;
        }

        store.updateUser(userDetail);
        prefs.saveUser(userDetail);
    }

    /**
     * A null user clears the session in both places, as AccountManager.reset does.
     */
    public void saveUser(WeltatroUser user) {
        if (stopped) {
            return;
        }
        store.setSession(user);
        prefs.saveSession(user);
    }
}
