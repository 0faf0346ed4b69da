/*
 * Page navigator that hands each call straight to its AppViewActivity. Covered opens reset and
 * show the page, opens with a code show it, and finishing pops it with the result.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

public class ActivityPageNavigator implements PageNavigator {

	protected AppViewActivity activity;
	
	public ActivityPageNavigator(AppViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void openPageWithCover(String key, Bundle args, boolean fullPage) {
		activity.resetAndShowPage(key, args, fullPage);
	}
	
	@Override
	public void openPage(String key, Bundle args, int resultCode) {
		// The interface names this third argument requestCode; it is passed on as is.
		activity.showPage(key, args, resultCode);
	}

	@Override
	public void finishPage(int resultCode, Intent intent) {
		activity.popPageWithResult(resultCode, intent);
	}
}
