/*
 * Presenter contract for the safe-box check, adding nothing beyond Lifecycle.
 */
package app.safebox.state;

import app.mvp.status.Lifecycle;

public interface SafeBoxPresenter extends Lifecycle {
}
