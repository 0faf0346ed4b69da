/*
 * A browser screen that exposes a JsBridge to page scripts under the name "JsInterface". Its
 * companion launcher opens only https URLs that have a host.
 */
package com.qihoo.cloudisk.base

import android.content.Context
import android.net.Uri
import com.qihoo.cloudisk.widget.BrowserWebView

open class H5Activity: BrowserActivity() {
  override fun onWebViewCreated(webView: BrowserWebView) {
    super.onWebViewCreated(webView)
    webView.addJavascriptInterface(initViews(), "JsInterface")
  }

  /**
   * Subclasses override this to supply a different bridge.
   */
  open fun initViews(): JsBridge {
    return JsBridge(this, mWebView)
  }

  companion object {

    fun openInBrowser(context: Context?, url: String?) {
      val target = url ?: return
      val uri = Uri.parse(target)
      val host = uri.host
      if ("https" == uri.scheme && host != null) {
        BrowserActivity.launchWithCookies(context, target, "", ArrayList(), H5Activity::class.java, false)
      }
    }
  }
}
