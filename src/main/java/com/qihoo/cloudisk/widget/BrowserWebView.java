/*
 * Configures a SafeWebView for in-app browsing and lets callers load a list of cookies for a url.
 * Both constructors apply the settings once, and setCookies writes through the shared
 * CookieManager and then syncs with CookieSyncManager.
 */
package com.qihoo.cloudisk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.qihoo.cloudisk.webkit.SafeWebView;

import java.util.List;
import java.util.Locale;

public class BrowserWebView extends SafeWebView {

	public BrowserWebView(Context context) {
		super(context);
		setupSettings();
	}

	public BrowserWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupSettings();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void setupSettings() {
		WebSettings settings = getSettings();
		// Appends a fixed token to the platform's default user agent with no separator in between.
		settings.setUserAgentString(settings.getUserAgentString()
				+ "android.weltatro");
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.OFF);
		clearCache(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB limit.
		settings.setAppCacheMaxSize(1024L * 1024L * 8);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}

	public void setCookies(final String url, final List<String> cookies,
			boolean removeOldCookies) {
		try {
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (removeOldCookies) {
				cookieManager.removeAllCookie();
			}
			if (cookies != null && !cookies.isEmpty()) {
				for (String cookie : cookies) {
					// The suffix test runs on the whole url, lower-cased with the default locale.
					// For example, a url ending in "a.storage.example" turns cookie "k=v" into
					// "k=v;path=/;domain=storage.example;", while a url with a path after the host
					// keeps the cookie as given.
					if (url.toLowerCase(Locale.getDefault())
							.endsWith(".storage.example")) {
						cookie += ";path=/;domain=storage.example;";
					}
					cookieManager.setCookie(url, cookie);
				}
			}
			CookieSyncManager.getInstance().sync();
		} catch (Throwable t) {
			// Any failure, such as a null url with a non-empty cookie list, is printed and the
			// method returns without rethrowing.
			t.printStackTrace();
		}
	}
}
