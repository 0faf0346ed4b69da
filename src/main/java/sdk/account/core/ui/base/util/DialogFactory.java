package sdk.account.core.ui.base.util;

import lib.accounts.ui.base.core.view.DialogViewActions;

/**
 * Holds the class of the account screen's option dialogs (a message and a list of choices); the
 * account host sets it when it starts.
 */
public class DialogFactory {

    public static final DialogFactory INSTANCE = new DialogFactory();

    public Class<? extends DialogViewActions> providerClass;

    public static DialogFactory getInstance() {
        return INSTANCE;
    }

    public void setProviderClass(Class<? extends DialogViewActions> providerClass) {
        this.providerClass = providerClass;
    }
}
