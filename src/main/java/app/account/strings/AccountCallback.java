package app.account.strings;

import java.io.Serializable;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import app.net.model.TokenInfo;

/**
 * The account screen's host callback, handed to the pages in their arguments
 * ("qihoo_account_callback_listener"). Each method returns true when the host has handled the
 * event itself, so the page does not go on with its own handling.
 */
public interface AccountCallback extends Serializable {
    /** An error the page would otherwise show. */
    boolean onFailure(int errorType, int errorCode, String errorMessage);

    /** An error the page has already shown; the host is told of it. */
    boolean onNotify(int errorType, int errorCode, String errorMessage);

    /** A log-in or register that ended with the account's token. */
    boolean onLoginSuccess(AppViewActivity activity, TokenInfo tokenInfo);

    /** A log-in that ended after an extra verification step. */
    boolean onLoginVerified(AppViewActivity activity, TokenInfo tokenInfo);
}
