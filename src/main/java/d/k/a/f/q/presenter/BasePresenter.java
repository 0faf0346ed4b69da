/*
 * Base presenter holding a view, an activity and a page navigator. Every navigation method
 * forwards to the PageNavigator and silently does nothing while no callback is set. The lifecycle
 * and back-handling methods are empty defaults that subclasses override.
 */
package d.k.a.f.q.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.PageNavigator;

import com.qihoo360.accounts.ui.base.AppViewActivity;

public abstract class BasePresenter<VIEW> {

    public VIEW view;

    public AppViewActivity activity;
    public PageNavigator callback;

    public void setView(VIEW view) {
        this.view = view;
    }

    /**
     * Leaves callback in place, so navigation calls still reach the navigator after the view and
     * activity are cleared.
     */
    public void clearViews() {
        this.view = null;
        this.activity = null;
    }

    public void setActivity(AppViewActivity activity) {
        this.activity = activity;
    }

    public void setCallback(PageNavigator callback) {
        this.callback = callback;
    }

    /**
     * Opens the page as a cover with root false.
     */
    public void navigateDefault(String tab, Bundle bundle) {
        navigateWithFlag(tab, bundle, false);
    }

    public void navigate(String key, Bundle data, int requestCode) {
        if (callback != null) {
            callback.openPage(key, data, requestCode);
        }
    }

    public void navigateWithFlag(String key, Bundle data, boolean root) {
        if (callback != null) {
            callback.openPageWithCover(key, data, root);
        }
    }

    /**
     * Opens the fixed web-view page key through the same openPage route that navigate uses.
     */
    public void openWebView(Bundle params, int requestCode) {
        if (callback != null) {
            callback.openPage("qihoo_account_web_view", params, requestCode);
        }
    }

    /**
     * By default back presses are not intercepted.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void onCreate(final Bundle savedInstanceState) {

    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }
}
