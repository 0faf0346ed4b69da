package sdk.account.core.ui.base.util;

import lib.accounts.ui.base.core.view.DialogBuilderActions;

/**
 * Holds the class of the account screen's message dialogs (title, message and buttons); the account
 * host sets it when it starts.
 */
public class DialogManager {

    public static final DialogManager INSTANCE = new DialogManager();

    public Class<? extends DialogBuilderActions> infoClass;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void setInfoClass(Class<? extends DialogBuilderActions> infoClass) {
        this.infoClass = infoClass;
    }
}
