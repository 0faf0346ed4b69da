/*
 * Base LoginFlowHandler that handles no navigation, is never the default and is supported.
 * Subclasses provide createCallback.
 */
package lib.accounts.ui.base.core.view;

import android.os.Bundle;

import d.k.a.f.q.presenter.BasePresenter;

public abstract class DefaultFlowHandler implements LoginFlowHandler {
    @Override
    public boolean handleNavigation(String nav, BasePresenter presenter, Bundle args) {
        return false;
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    /**
     * Subclasses override this to report that the flow is unavailable.
     */
    @Override
    public boolean isSupported() {
        return true;
    }
}
