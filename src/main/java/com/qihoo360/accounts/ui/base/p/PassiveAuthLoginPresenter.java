/*
 * Handles the user-info reply of the auto-complete-info auth login. It hides the auth dialog and
 * adds the session data to the extras kept from onCreate. It then opens one of three completion
 * pages, chosen by the missing-info type.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

public class PassiveAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    /**
     * The same Bundle passed to onCreate, not a copy, so onUserInfo writes into the page's extras.
     * It is null before onCreate.
     */
    public Bundle bundle;

    @Override
    public void onUserInfo(String sessionId, String authHelpUrl, boolean hasQEmail, String qEmailUrl, String needInfoType) {
        hideAuthDialog();

        bundle.putAll(CompleteUserInfoEnterPresenter.buildSubpageBundle(sessionId, authHelpUrl, hasQEmail, qEmailUrl));

        // The page to open depends on which info is still missing
        if (needInfoType.equalsIgnoreCase("0")) {
            // A type of "0" opens the user input page and "1" opens the email input page. Any
            // other value, such as "2", falls through to the enter-info page.
            navigateDefault("qihoo_account_complete_user_input", bundle);

        } else if (needInfoType.equalsIgnoreCase("1")) {
            navigateDefault("qihoo_account_complete_user_email_input", bundle);

        } else {
            navigateDefault("qihoo_account_complete_user_enter_info", bundle);

        }

    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // Kept after super.onCreate, so onUserInfo must not run before onCreate.
        bundle = extras;
    }
}
