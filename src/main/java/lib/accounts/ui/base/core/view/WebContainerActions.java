package lib.accounts.ui.base.core.view;

import android.webkit.WebView;

/**
 * The account web page: its WebView, title bar and loading indicator, and the window's soft-input mode.
 */
public interface WebContainerActions {
    boolean isRetained();

    WebView getWebView();

    void setTitle(String title);

    void hideLoading();

    void goBack();

    void showLoading();

    void restoreSoftInputMode();
}
