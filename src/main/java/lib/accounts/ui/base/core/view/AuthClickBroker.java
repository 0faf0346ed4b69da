/*
 * Lets a view pass each click, as a login key plus its LoginFlowHandler, to a registered listener.
 */
package lib.accounts.ui.base.core.view;

public interface AuthClickBroker {
    void setAuthClickListener(AuthClickListener authClickListener);

    interface AuthClickListener {
        void onAuthClick(String loginKey, LoginFlowHandler loginFlowHandler);
    }
}
