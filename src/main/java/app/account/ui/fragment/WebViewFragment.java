/*
 * Hosts a WebView page for the presenter, with a header title, loading indicator and back button.
 * Each createView switches the window to resize with the keyboard and rebuilds the header, and
 * restoreSoftInputMode is the only place that switches it back to not resizing. Both the back
 * button and goBack go through the activity's back handling, and isRetained returns false.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.WebContainerActions;
import accounts.ui.header.HeaderBar;
import com.qihoo360.accounts.ui.base.p.WebViewPresenter;

@PresenterBinding(WebViewPresenter.class)
public class WebViewFragment extends BasePage implements WebContainerActions {

    private View rootView;
    private String title;
    private HeaderBar topBarHelper;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception from the window call is printed and view creation continues.
        try {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_webview, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Unlike the other pages, title and header are set on every call, including reuse. A new
        // HeaderBar is built each time and loading is shown again.
        title = savedInstanceState.getString("title");
        initTopBar(savedInstanceState);

        return rootView;
    }

    private void initTopBar(Bundle savedInstanceState) {
        rootView.findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        topBarHelper = new HeaderBar(this, rootView, savedInstanceState);
        topBarHelper.setTitle(title);
        // The loading indicator stays visible until the presenter calls hideLoading.
        topBarHelper.showLoading();
    }

    @Override
    public boolean isRetained() {
        return false;
    }

    @Override
    public WebView getWebView() {
        // Looked up on each call rather than stored in a field.
        return (WebView) rootView.findViewById(R.id.web_view);
    }

    @Override
    public void setTitle(String title) {
        topBarHelper.setTitle(title);
    }

    @Override
    public void hideLoading() {
        topBarHelper.hideLoading();
    }

    @Override
    public void goBack() {
        activity.onBackPressed();
    }

    @Override
    public void showLoading() {
        topBarHelper.showLoading();
    }

    @Override
    public void restoreSoftInputMode() {
        // As in createView, a failure is only printed.
        try {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
