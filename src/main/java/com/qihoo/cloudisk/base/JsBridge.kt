/*
 * Exposes app actions to WebView scripts through @JavascriptInterface methods, which run off the
 * UI thread. handleOpenUrl and feedback post to the UI thread and act only if the WebView's
 * current page passes isTrustedOrigin.
 */
package com.qihoo.cloudisk.base

import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.qihoo.cloudisk.feedback.FeedbackActivity
import com.qihoo.cloudisk.utils.ThreadUtils

open class JsBridge(private val activity: Activity, private val webView: WebView) {

  fun getActivity(): Activity {
    return activity
  }

  @JavascriptInterface
  fun handleOpenUrl(url: String?) {
    ThreadUtils.runOnUiThread(object : Runnable {
      override fun run() {
        // The check runs inside the runnable, so it reads the URL current when the UI thread
        // executes it.
        if (isTrustedOrigin()) {
          UriJumpActivity.open(getActivity(), url!!)
        }
      }
    })
  }

  @JavascriptInterface
  fun feedback() {
    ThreadUtils.runOnUiThread(object : Runnable {
      override fun run() {
        if (isTrustedOrigin()) {
          FeedbackActivity.start9(activity)
        }
      }
    })
  }

  // 关闭当前页面
  @JavascriptInterface
  fun close() {
    activity.finish()
  }

  // 是否是受信任的来源
  private fun isTrustedOrigin(): Boolean {
    val uri = Uri.parse(webView.url)
    val host = uri.host
    return "https" == uri.scheme && host != null && host.endsWith(".disk.example")
  }
}
