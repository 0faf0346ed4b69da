/*
 * Exposes methods that page JavaScript in a WebView can call to log out, open feedback, open a URI
 * in the app, or finish the activity. JavaScript calls arrive off the UI thread. Logout, feedback
 * and URI calls therefore move to the UI thread, and they act only when the page shown at that
 * moment passes isTrustedOrigin.
 */
package app.fragment;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.cloudisk.base.UriJumpActivity;
import com.qihoo.cloudisk.feedback.FeedbackActivity;

import app.account2.SessionManager;
import app.common.util.ThreadUtils2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public class WebBridge {

    public final Activity activity;
    public final WebView webView;

    public WebBridge(Activity activity, WebView webview) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(webview, "webview");
        this.activity = activity;
        this.webView = webview;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * True only for an https page with a non-null host that passes the host test. getUrl() is a
     * WebView call, so callers run this inside UI-thread runnables.
     */
    public final boolean isTrustedOrigin() {
        Uri uri = Uri.parse(this.webView.getUrl());
        String host = uri.getHost();
        // Objects.equals accepts a null scheme, so a URL without one simply fails the check.
        return Objects.equals("https", uri.getScheme())
                && host != null && host.endsWith(".trusted.example");
    }

    @JavascriptInterface
    public final void logout() {
        // The origin is read when the runnable runs, not when JavaScript called, so a page that
        // navigated in between is judged by its new URL.
        ThreadUtils2.runOnUiThread(() -> {
            if (isTrustedOrigin()) {
                performLogout(this);
            }
        });
    }

    public static final void openFeedback(WebBridge bridge) {
        if (bridge.isTrustedOrigin()) {
            FeedbackActivity.start(bridge.getActivity());
        }
    }

    @JavascriptInterface
    public final void feedback() {
        ThreadUtils2.runOnUiThread(() -> openFeedback(this));
    }

    public static final void openUri(WebBridge bridge, String uri) {
        if (bridge.isTrustedOrigin()) {
            // Throws when JavaScript passed null, but only after the origin check has passed.
            Intrinsics.checkNotNull(uri);
            UriJumpActivity.Companion.start(bridge.getActivity(), uri);
        }
    }

    @JavascriptInterface
    public final void handleOpenUrl(String uri) {
        ThreadUtils2.runOnUiThread(() -> openUri(this, uri));
    }

    @JavascriptInterface
    public final void close() {
        // Unlike the other bridge methods, this one runs directly on the calling thread.
        this.activity.finish();
    }

    public static final void performLogout(WebBridge bridge) {
        SessionManager.logoutAndShowSplash(bridge.getActivity());
    }
}
