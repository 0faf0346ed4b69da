/*
 * Presenter actions of the password screen; start and stop come from Lifecycle.
 */
package safebox.pwd.verify;

import app.mvp.status.Lifecycle;

public interface SafeBoxPwdPresenter extends Lifecycle {

    void submitPassword(String password);

    void onVisibilityChanged(boolean visible);
}
