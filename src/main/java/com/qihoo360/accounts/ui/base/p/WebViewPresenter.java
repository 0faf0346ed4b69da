package com.qihoo360.accounts.ui.base.p;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import d.k.a.f.q.presenter.BasePresenter;
import lib.accounts.ui.base.core.view.WebContainerActions;
import sdk.account.core.ui.base.util.WebArgs;

/**
 * The account web page's presenter: it loads the page's address (WebArgs.URL) in the page's
 * WebView, shows the loading indicator while a page loads, takes the loaded page's title when the
 * arguments gave none, and puts the window's soft-input mode back when the page goes away.
 */
public class WebViewPresenter extends BasePresenter<WebContainerActions> {

    public String url;
    public boolean titleGiven;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null || view == null) {
            return;
        }
        url = savedInstanceState.getString(WebArgs.URL);
        titleGiven = !TextUtils.isEmpty(savedInstanceState.getString(WebArgs.TITLE));
        WebView webView = view.getWebView();
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView page, String address, Bitmap favicon) {
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView page, String address) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (!titleGiven && !TextUtils.isEmpty(page.getTitle())) {
                    view.setTitle(page.getTitle());
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view.restoreSoftInputMode();
        }
        super.onDestroy();
    }
}
