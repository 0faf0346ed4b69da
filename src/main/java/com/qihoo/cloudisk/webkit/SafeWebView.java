/*
 * Wraps the platform WebView so that on releases before Jelly Bean MR1, JavaScript interfaces and
 * clients go through a WebViewCompat object, and from that release on they go straight to the
 * platform. Each constructor runs initCompat. On Honeycomb and later, initCompat strips three
 * named built-in JavaScript interfaces. On older releases it also installs the compat object's own
 * clients. The overridden add, remove and set methods then choose their route by SDK level on
 * every call.
 */
package com.qihoo.cloudisk.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.webkit.compat.WebViewCompat;

public class SafeWebView extends WebView {
	/**
	 * Created only below Jelly Bean MR1; on newer releases this and both client fields stay null
	 * and no method here reads them.
	 */
	public WebViewCompat compat;
	public WebViewCompat.WebViewClientCompat webViewClient;
	public WebViewCompat.WebChromeClientCompat webChromeClient;

	public SafeWebView(Context context) {
		super(context);
		initCompat(context);
	}

	public SafeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCompat(context);
	}

	@Override
	public void addJavascriptInterface(Object javascriptinterface, String name) {
		if (hasJellyBeanMr1())
			super.addJavascriptInterface(javascriptinterface, name);
		else
			compat.addJavascriptInterface(javascriptinterface, name);
	}

	public final boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public final boolean hasJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public final void initCompat(Context context) {
		if (hasHoneycomb()) {
			// Calls super directly because the override would also reach compat, which is still
			// null at this point on releases before Jelly Bean MR1.
			super.removeJavascriptInterface("searchBoxJavaBridge_");
			super.removeJavascriptInterface("accessibility");
			super.removeJavascriptInterface("accessibilityTraversal");
		}

		if (!hasJellyBeanMr1()) {
			compat = new WebViewCompat();
			webViewClient = compat.getWebViewClient();
			webChromeClient = compat.getWebChromeClient();

			// Goes to super so the compat clients become the platform's clients; the public
			// setters below instead hand the caller's client to these wrappers.
			super.setWebViewClient(webViewClient);
			super.setWebChromeClient(webChromeClient);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void removeJavascriptInterface(String interfaceName) {
		if (hasHoneycomb())
			super.removeJavascriptInterface(interfaceName);
		if (!hasJellyBeanMr1()) {
			compat.removeJavascriptInterface(interfaceName);
		}
	}

	@Override
	public void setWebChromeClient(WebChromeClient webChromeClient) {
		if (hasJellyBeanMr1())
			super.setWebChromeClient(webChromeClient);
		else
			this.webChromeClient.setWebChromeClient(webChromeClient);
	}

	@Override
	public void setWebViewClient(WebViewClient webViewClient) {
		if (hasJellyBeanMr1())
			super.setWebViewClient(webViewClient);
		else
			this.webViewClient.setWebViewClient(webViewClient);
	}
}
