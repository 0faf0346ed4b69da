/*
 * Browser screen whose page can log the user out: a JsInterface is registered under the name
 * "QuestionsWebViewJsInterface" so page script can call its logout method.
 */
package com.qihoo.cloudisk.config;

import android.webkit.JavascriptInterface;

import com.qihoo.cloudisk.base.BrowserActivity;
import com.qihoo.cloudisk.widget.BrowserWebView;

import app.account2.SessionManager;

public class QuestionsWebViewActivity extends BrowserActivity {

    @Override
    public void onWebViewCreated(BrowserWebView browserWebView) {
        super.onWebViewCreated(browserWebView);
        // Registered after super so the base class has finished setting up the WebView first.
        browserWebView.addJavascriptInterface(new JsInterface(), "QuestionsWebViewJsInterface");
    }

    public class JsInterface {

        /**
         * The annotation is what makes this method callable from page JavaScript.
         */
        @JavascriptInterface
        public void logout() {
            SessionManager.logoutAndShowSplash(QuestionsWebViewActivity.this);
        }

    }

}
