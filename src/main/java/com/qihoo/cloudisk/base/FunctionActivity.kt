/*
 * Handles a deep-link URI from the launching intent and finishes at once without showing anything.
 * The last path segment picks the action, and query parameters supply the share fields passed to
 * WxShareHelper.shareMiniProgram. The two actions differ only in the second argument, 1 or 2. Any
 * other segment does nothing.
 */
package com.qihoo.cloudisk.base

import android.net.Uri
import android.os.Bundle
import com.qihoo.cloudisk.share.WxShareHelper

class FunctionActivity: BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The non-null assertion means a launch with no intent data throws before any handling.
    val data = intent.data!!
    handleDeepLink(data)
    // finish runs after the share call is made.
    finish()
  }

  private fun handleDeepLink(uri: Uri) {
    val handler = uri.lastPathSegment

    val title = uri.getQueryParameter("title")
    val desc = uri.getQueryParameter("desc")
    // A missing or non-integer "type" returns early for both actions, for example "type=abc".
    val type = uri.getQueryParameter("type")?.toIntOrNull() ?: return

    // 解析缩略图url
    val imageUrl = uri.getQueryParameter("image_url")

    when (handler) {
      // 分享小程序
      "share_mini_program" -> {
        val path = uri.getQueryParameter("path")
        val hd_user_name = uri.getQueryParameter("user_name")
        val web_page_url = uri.getQueryParameter("web_page_url")
        // An absent parameter defaults to true. Otherwise toBoolean is true only for "true"
        // ignoring case, so "yes" gives false.
        val with_ticket = uri.getQueryParameter("with_ticket")?.toBoolean() ?: true
        WxShareHelper(this).shareMiniProgram(
          this,
          1,
          hd_user_name,
          type,
          path,
          title,
          desc,
          imageUrl,
          web_page_url,
          with_ticket
        )
      }
      // 跳转到小程序
      "launch_mini_program" -> {
        val path = uri.getQueryParameter("path")
        val hd_user_name = uri.getQueryParameter("user_name")
        val web_page_url = uri.getQueryParameter("web_page_url")
        val with_ticket = uri.getQueryParameter("with_ticket")?.toBoolean() ?: true
        WxShareHelper(this).shareMiniProgram(
          this,
          2,
          hd_user_name,
          type,
          path,
          title,
          desc,
          imageUrl,
          web_page_url,
          with_ticket
        )
      }
    }
  }
}
