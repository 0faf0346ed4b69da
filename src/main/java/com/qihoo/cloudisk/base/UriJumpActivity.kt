/*
 * An activity that finishes as soon as it is created. The companion's open starts it, storing the
 * given url under the "uri" extra. JsBridge.handleOpenUrl reaches it through open.
 */
package com.qihoo.cloudisk.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

class UriJumpActivity : BaseActivity() {

  private val TAG = "UriJumpActivity"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    finish()
  }

  companion object {

    /**
     * 触发页面跳转
     */
    @JvmStatic
    fun open(context: Context, url: String) {
      val intent = Intent(context, UriJumpActivity::class.java)
      intent.putExtra("uri", url)
      context.startActivity(intent)
    }
  }
}
