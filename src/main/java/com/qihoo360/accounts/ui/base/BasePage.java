/*
 * Base for pages hosted in an AppViewActivity. Subclasses build their view in createView.
 * Navigation requests go through an optional PageNavigator, while finish goes straight to the
 * activity. The page also holds flags the host can read (first, covered, full-page, back enabled),
 * plus a key and an index that together form its id. Navigate calls are dropped until setNavigator
 * supplies a non-null navigator, and finish needs setActivity first.
 */
package com.qihoo360.accounts.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePage {

	protected PageNavigator navigator;

	protected AppViewActivity activity;

	private boolean first = false;

	private boolean beCovered = true;

	/**
	 * 是否是全屏页面
	 */
	private boolean fullPage = true;

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle args);

	public void setNavigator(PageNavigator navigator) {
		this.navigator = navigator;
	}

	public void navigate(String key, Bundle args, boolean fullPage) {
		if (navigator != null) {
			navigator.openPageWithCover(key, args, fullPage);
		}
	}

	public void navigate(String key, Bundle args) {
		// The two-argument form always opens the page as not full-page.
		navigate(key, args, false);
	}

	public void navigateForResult(String key, Bundle args, int resultCode) {
		if (navigator != null) {
			navigator.openPage(key, args, resultCode);
		}
	}

	public void finish() {
		// Unlike navigate, there is no null check here, so calling this before setActivity throws
		// NullPointerException.
		activity.goBack();
	}

	/**
	 * Does nothing by default; subclasses override it.
	 */
	public void onBackPressed() {

	}

	public void setActivity(AppViewActivity activity) {
		this.activity = activity;
	}

	public AppViewActivity getActivity() {
		return activity;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	int index;
	String key;

	String getPageId() {
		// Joins key and index, so key "login" with index 2 gives "login:2".
		return key + ":" + index;
	}

	private boolean backEnabled = true;

	/**
	 * False leaves the back press to the page's own onBackPressed.
	 */
	public void setBackEnabled(boolean backEnabled) {
		this.backEnabled = backEnabled;
	}

	public boolean canGoBack() {
		return backEnabled;
	}

	/** Pages shown for a passive (host-started) log-in answer true; the others keep this default. */
	public boolean isPassiveMode() {
		return false;
	}

	/** A page that handles the back press itself answers true; the others keep this default. */
	public boolean isInterceptBack() {
		return false;
	}

	public String getKey2() {
		return key;
	}

	public boolean isBeCovered() {
		return beCovered;
	}
	public void setBeCovered(boolean beCovered) {
		this.beCovered = beCovered;
	}
	public void setFullPage(boolean fullPage) {
		this.fullPage = fullPage;
	}
	public boolean isFullPage() {
		return fullPage;
	}
}
