/*
 * Keeps the in-memory WeltatroUser built from SessionStorage at construction and applies login,
 * token, user and company updates to it. Each update requires a session and changes memory only;
 * nothing here writes back to storage.
 */
package app.account;

import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.TokenInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

public class SessionManager {

    public WeltatroUser session;
    public final SessionStorage store;

    public SessionManager(SessionStorage store) {
        this.store = store;

        reloadSession();
    }

    /**
     * Guards every update. SessionStorage.loadSession always returns an object, so this throws
     * only after setSession(null).
     */
    public final void requireSession() {
        if (session == null) {
            throw new NullPointerException();
        }
    }

    public WeltatroUser getSession() {
        return session;
    }

    /**
     *  重新读取Session
     */
    public void reloadSession() {
        session = store.loadSession();
    }

    /**
     * QID相同且新的登录信息没有uc_name时，沿用原有的uc_name。
     */
    public final void mergeLoginInfo(BaseLoginInfo loginInfo) {
        BaseLoginInfo baseLoginInfo = session.getBaseLoginInfo();

        if (null == baseLoginInfo) {
            return;
        }

        // Example: stored qid A with ucName X, and new info for qid A with no ucName, gets X. A
        // different qid or a non-null ucName is left unchanged.
        if (baseLoginInfo.getQid().equals(loginInfo.getQid()) && loginInfo.getUcName() == null) {
            loginInfo.setUcName(baseLoginInfo.getUcName());
        }
    }

    /**
     * 登录
     */
    public void login(BaseLoginInfo info) {
        requireSession();
        mergeLoginInfo(info);
        session.setBaseLoginInfo(info);
    }

    public void updateCompany(EnterpriseInfo enterpriseInfo) {
        requireSession();
        session.setEnterpriseDetail(enterpriseInfo);
    }

    public void updateToken(TokenInfo result) {
        requireSession();
        // The token's enterprise id is copied into the login info so both carry the same eid. A
        // null token skips that step and clears the session's token.
        if (result != null && session.getBaseLoginInfo() != null) {
            session.getBaseLoginInfo().setEid(result.enterpriseId);
        }
        session.setLoginInfo(result);
    }

    public void updateUser(UserDetail result) {
        requireSession();
        session.setUserDetail(result);
    }

    public void setSession(WeltatroUser session) {
        this.session = session;
    }
}
