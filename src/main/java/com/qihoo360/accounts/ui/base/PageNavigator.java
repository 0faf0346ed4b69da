/*
 * Lets a page ask its host to push a page, push one with a request code, or pop itself with a
 * result.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

public interface PageNavigator {

	/**
	 * 打开页面[push]
	 */
	void openPageWithCover(String key, Bundle args, boolean fullPage);

	/**
	 * 打开页面，并指定请求码
	 */
	void openPage(String key, Bundle args, int requestCode);

	/**
	 * 关闭当前页面[pop]
	 */
	void finishPage(int resultCode, Intent intent);

}
