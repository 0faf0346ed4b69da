package account.ui.helper;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

/**
 * The account host a dialog host hands a page on to: the full-screen host for a full page
 * ("qihoo_account_is_full_page"), the half-screen AddAccountActivity otherwise.
 */
public final class AddAccountActivityResolver {

    private AddAccountActivityResolver() {
    }

    public static Class<?> getAddAccountActivityClass(boolean fullPage) {
        return fullPage ? FullScreenAddAccountActivity.class : AddAccountActivity.class;
    }
}
