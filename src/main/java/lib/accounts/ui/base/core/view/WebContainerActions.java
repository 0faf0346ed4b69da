package lib.accounts.ui.base.core.view;

import android.webkit.WebView;

/**
 * Wraps a WebView with URL loading, back navigation and a progress indicator.
 */
public interface WebContainerActions {
    WebView getWebView();

    void showProgress();

    void loadUrl(String str);

    void hideProgress();

    void goBack();
}
