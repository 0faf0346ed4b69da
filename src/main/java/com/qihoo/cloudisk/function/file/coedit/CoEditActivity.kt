/*
 * Shows a node in an online-editing web page hosted by H5Activity. onCreate reads the node passed
 * by start, loads the edit URL, turns off refresh, reports stats, shows a loading dialog and adds
 * an info icon that opens FileInfoDialog. The page calls back through EditBridge to fetch editing
 * parameters as JSON and to show or hide the loading dialog. onLoadError also dismisses the
 * dialog, so a failed load does not leave it up.
 */
package com.qihoo.cloudisk.function.file.coedit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.account.AccountManager
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.util.Analytics
import app.common.util.EventRouter
import app.file.dialog.FileInfoDialog
import app.fragment.WebBridge
import app.manager.GlobalManager
import app.ui.dialog.CurrentDialog
import com.google.gson.JsonObject
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.H5Activity

class CoEditActivity : H5Activity() {

    /**
     * Assigned from the "node" extra in onCreate; the bridge reads it to build the editing
     * parameters.
     */
    private lateinit var node: NodeModel

    private val editUrl = "https://drive.example/mindex/onlineEdit"

    override fun onLoadError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onLoadError(view, errorCode, description, failingUrl)
        CurrentDialog.dismissCurrent()
    }

    override fun createJsBridge(): WebBridge? = EditBridge()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        node = intent.getSerializableExtra("node") as NodeModel
        // Loaded only after node is assigned, since the page's bridge calls read it.
        changeUrl(editUrl)
        refreshLayout.setEnabled(false)
        EventRouter.Companion.report(EventRouter.StatsEvent.EditFile)

        // Stays up until the page calls hideLoading or the load fails.
        CurrentDialog.showLoading(this)
        Analytics.onEvent(this, "show_edit_page")
        // setRightImage clears the right area before adding the icon.
        titleBar.setRightImage(R.drawable.ic_info) {
            FileInfoDialog(this, node).show()
        }
    }

    override fun shouldHideProgress(): Boolean {
        return true
    }

    override fun shouldDisableRefresh(): Boolean {
        return true
    }

    companion object {
        /**
         * True only when the current user's wpsEditStatus is exactly 1; no user, or no detail, gives
         * false.
         */
        fun isWpsEnabled(): Boolean = AccountManager.getInstance().getCurrentUser()?.userDetail?.wpsEditStatus == 1
        fun start(context: Context, nodeModel: NodeModel) {
            val intent = Intent(context, CoEditActivity::class.java)
            intent.putExtra("node", nodeModel)
            intent.putExtra("key.title", nodeModel.getFileName())
            context.startActivity(intent)
        }
    }

    /**
     * WebView runs JavascriptInterface methods off the main thread, which is why the dialog calls
     * are wrapped in runOnUiThread.
     */
    inner class EditBridge : WebBridge(this@CoEditActivity, webView) {

        @JavascriptInterface
        fun getWpsCoEditParams(): String {
            val token = AccountManager.getInstance().getCurrentUser()?.loginInfo?.token
            val uid = AccountManager.getInstance().getCurrentUser()?.qid
            val jsonObject = JsonObject()
            jsonObject.addProperty("nid", node.nid)
            jsonObject.addProperty("path", node.filePath)
            jsonObject.addProperty("name", node.getFileName())
            if (!TextUtils.isEmpty(GlobalManager.getInstance().getUserValue())) {
                jsonObject.addProperty("safe_key", GlobalManager.getInstance().getUserValue())
            }
            if (node.isShare()) {
                jsonObject.addProperty("owner_qid", node.ownerQid)
            }
            //这里不是是否设置保险箱 而是当前文件是否在保险箱文件夹里面
            jsonObject.addProperty("is_safe", if (node.isSafeBoxNode) "1" else "0")
            // With no current user the token is null, and Gson writes it as JSON null.
            jsonObject.addProperty("token", token)
            return jsonObject.toString()
        }

        @JavascriptInterface
        fun showLoading() {
            runOnUiThread { CurrentDialog.showLoading(this@CoEditActivity) }
        }


        @JavascriptInterface
        fun hideLoading() {
            runOnUiThread { CurrentDialog.dismissCurrent() }
        }
    }
}
