package app.user;

import app.account.AccountManager;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;

/**
 * The signed-in user's settings (their UserDetail), read from the account session.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when nobody is signed in or the user has no detail yet.
     */
    public UserDetail getSettings() {
        WeltatroUser user = AccountManager.getInstance().getCurrentUser();
        return user == null ? null : user.getUserDetail();
    }
}
