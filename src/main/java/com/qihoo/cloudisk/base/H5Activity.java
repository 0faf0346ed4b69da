/*
 * A browser screen that exposes a WebBridge to page scripts under the name JsInterface once its
 * web view exists. Companion.start opens only https links that have a host, and ignores null or
 * any other links.
 */
package com.qihoo.cloudisk.base;

import android.content.Context;
import android.net.Uri;

import com.qihoo.cloudisk.widget.BrowserWebView;

import app.fragment.WebBridge;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

/**
 * H5界面, 支持桥接
 */
public class H5Activity extends BrowserActivity {
    public static final H5Activity.Companion Companion = new H5Activity.Companion(null);

    public WebBridge createJsBridge() {
        BrowserWebView webView = this.webView;
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        return new WebBridge(this, webView);
    }

    @Override
    public void onWebViewCreated(BrowserWebView webView) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        super.onWebViewCreated(webView);
        // Registered after the superclass setup, so each created web view gets a fresh bridge
        // bound to this activity and that view.
        webView.addJavascriptInterface(this.createJsBridge(), "JsInterface");
    }

    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context, String url) {
            if (url == null) { return; }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!Objects.equals("https", uri.getScheme()) || host == null) { return; }
            BrowserActivity.startBrowserActivity(context, url, "",
                    new ArrayList<>(), H5Activity.class, false);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
