/*
 * Shows a document preview in the inherited web page by fetching a viewer URL for a node and
 * loading it, with a bottom action bar and an info button in the title bar. onCreate reads the
 * node and space type written by launch, sets up the status checker, bar and loading dialog,
 * starts the URL fetch and registers a download listener; onDestroy cancels the fetch and
 * unregisters the listener. A server error either hands off to the PDF preview or overlays a
 * fragment between the title bar and the bottom bar, while other errors show the error status
 * view. The bottom bar can swap in a new node, which replaces nodeModel and reloads the URL.
 */
package com.qihoo.cloudisk.function.preview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.core2.DisplayUtils
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.H5Activity
import app.cloud.client.feature.account.AccountManager
import app.file.ui.FileUtils2
import app.file.dialog.FileInfoDialog
import app.cloud.core.feature.preview.PreviewActionBar
import app.file.dialog.WpsPreviewApi
import cloud.telterix.net.TrendsApiClient
import com.qihoo.cloudisk.function.file.coedit.CoEditActivity
import app.sync.cache.TaskFileChecker
import app.download.manager.DownloadCache
import app.download.manager.DownloadJobInfo
import app.download.manager.DownloadManager2
import transport.listener.NoOpListener
import app.common.dialog.ToastUtils
import app.manager.GlobalManager
import app.net.api.ServerResponseException
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.util.Analytics
import app.common.util.FileLauncher
import com.qihoo.cloudisk.utils.extensions.addTo
import app.ui.dialog.CurrentDialog
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class WpsPreviewActivity : H5Activity() {
    /**
     * The default 1 is replaced in onCreate by the intent extra, or by Int.MIN_VALUE when the
     * extra is absent.
     */
    private var spaceType: Int = 1
    /**
     * The bottom bar callback reassigns this, so the download listener and the info dialog read
     * whichever node is current.
     */
    private lateinit var nodeModel: NodeModel
    private lateinit var downloadStatusHolder: TaskFileChecker
    private val subscriptions = CompositeSubscription()
    private lateinit var previewBottomBar: PreviewActionBar

    companion object {
        /**
         * These extra keys must match the ones onCreate reads, and the node is read back with
         * getSerializableExtra.
         */
        fun launch(context: Context, nodeModel: NodeModel, spaceType: Int) {
            val intent = Intent(context, WpsPreviewActivity::class.java)
            intent.putExtra("nodeModel", nodeModel)
            intent.putExtra("spaceType", spaceType)
            context.startActivity(intent)
        }
    }

    /**
     * This lookup runs on every call rather than being cached, so registration and removal each
     * resolve the manager from spaceType; a null result skips them.
     */
    fun getSpaceProvider(spaceType: Int): DownloadManager2? {
        return GlobalManager.getInstance().getSafeStoreByType(spaceType)
    }

    override fun shouldHideProgress(): Boolean {
        return true
    }

    override fun shouldDisableRefresh(): Boolean {
        return true
    }

    private val downloadListener = object : NoOpListener() {
        override fun onBegin(session: DownloadCache) {
            // Only statuses -3, -2 and 10000 do anything here; other values are ignored.
            val status = downloadStatusHolder.getStatus(nodeModel)
            when (status) {
                -3, -2, 10000 -> {
                    ToastUtils.showWarningText(this@WpsPreviewActivity, "下载完成")
                    val localPath = downloadStatusHolder.getAbsolutePath2(nodeModel)
                    val filePath = nodeModel.filePath
                    // Opens the local copy, passing along the server path, nid and owner qid of
                    // the current node.
                    FileLauncher.openFile(
                        this@WpsPreviewActivity,
                        localPath,
                        filePath,
                        nodeModel.nid,
                        nodeModel.ownerQid
                    )
                    // Space type 4 is left out of download trend reporting.
                    if (spaceType != 4) {
                        TrendsApiClient.getInstance().addDownloadTrends(
                            AccountManager.getInstance().qid,
                            AccountManager.getInstance().eid,
                            nodeModel
                        )
                    }
                }
            }

        }

        override fun onComplete() {
            ToastUtils.showInfoText(this@WpsPreviewActivity, "下载开始")
        }

        override fun onError(job: DownloadJobInfo, e: Throwable) {
            ToastUtils.showErrorText(this@WpsPreviewActivity, "下载失败")
        }

        // Stop and cancel give no feedback to the user.
        override fun onStop(job: DownloadJobInfo) {

        }

        override fun onCancel() {

        }
    }

    override fun canUpdateTitle(): Boolean {
        return false
    }

    /**
     * Truncates toward zero: 52.5 dp at density 1.5 is 78.75, which gives 78 px.
     */
    fun dipToPx(dpValue: Float): Int {
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics).toInt()
    }

    private fun loadPreviewUrl(node: NodeModel) {
        val qid = AccountManager.getInstance().qid
        val eid = AccountManager.getInstance().eid
        // This is null unless the node is shared, in which case the owner's qid is sent.
        val sharedId = node.ownerQid.takeIf { node.isShare() }

        // The checked flag goes to the server as "1" or "0".
        WpsPreviewApi.INSTANCE.fetchViewerUrl(
            qid,
            eid,
            node.filePath,
            sharedId,
            if (node.checked) "1" else "0"
        )
            .retry { retries: Int, throwable: Throwable -> shouldRetryFetchPreview(retries, throwable) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: PreviewUrlResult -> onUrlFetched(result) },
                { throwable: Throwable -> onFailed(node, throwable) },
                { onComplete() }
            )
            .addTo(subscriptions)
    }

    // Retries up to three times while the server answers with code 130006
    private fun shouldRetryFetchPreview(retriesLeft: Int, throwable: Throwable): Boolean {
        return retriesLeft < 3 && throwable is ServerResponseException && throwable.code == 130006
    }

    private fun onUrlFetched(result: PreviewUrlResult) {
        changeUrl(result.url)
    }

    private fun onFailed(node: NodeModel, throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is ServerResponseException) {
            // PDF is decided by the file name's extension, and the handoff also needs a logged-in
            // VIP account.
            if (FileUtils2.isExtensionInList(
                    FileUtils2.pdfExtension,
                    FileUtils2.getFileExtension(node.fileName)
                ) && AccountManager.getInstance().isLoggedIn && AccountManager.getInstance().isVipMember
            ) {
                finish()
                // Zero transition resources remove the exit animation, so the switch to the PDF
                // preview shows no animation.
                overridePendingTransition(0, 0)
                TrendsApiClient.addPreviewIfValid(node, spaceType)
                Analytics.onEvent(this, "preview.doc")
                PreviewPDFActivity.start(this, node, spaceType)
            } else {
                // A repeated failure, for example after the bar switches nodes, returns here
                // instead of stacking a second overlay when the preview fragment is already on
                // top.
                if (supportFragmentManager.fragments.size > 0 && supportFragmentManager.fragments.last() is PreviewFileFragment) {
                    return
                }
                val fragmentContainer = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // The title bar height is measured now, and the 52.5 dp bottom margin matches the
                // status view padding, so the overlay fills the space between the title bar and
                // the bottom bar.
                fragmentContainer.topMargin = titleBar.height
                fragmentContainer.bottomMargin =
                    DisplayUtils.dip2px(applicationContext, 52.5f)
                val layout = FrameLayout(this)
                // Opaque white covers the web content underneath.
                layout.setBackgroundColor(Color.WHITE)
                // The fixed id lets the fragment transaction find this container.
                layout.id = R.id.layout_holder_preview_file
                addContentView(layout, fragmentContainer)
                val previewFragment: Fragment = PreviewFileFragment()
                val bundle = Bundle()
                bundle.putInt("extras.SPACE_TYPE", spaceType)
                bundle.putSerializable("node_model", node)
                // The server's error message reaches the fragment as its "desc" argument.
                bundle.putString("desc", throwable.msg)
                previewFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                    .apply {
                        replace(R.id.layout_holder_preview_file, previewFragment)
                        // commitAllowingStateLoss avoids the exception a plain commit would throw
                        // if this callback arrives after the activity has saved its state.
                        commitAllowingStateLoss()
                    }
                // Closes the loading dialog shown in onCreate, because the overlay replaces it.
                CurrentDialog.dismissCurrent()
            }
        } else {
            showErrorLayout()
        }
    }

    /**
     * A successful fetch ends here and closes the loading dialog.
     */
    private fun onComplete() {
        CurrentDialog.dismissCurrent()
    }

    fun showErrorLayout() {
        CurrentDialog.dismissCurrent()
        statusView.showErrorWithIcon(
            R.drawable.cloud_status_error,
            getString(R.string.multi_status_err_msg)
        )
    }

    private fun showNodeInfo(view: View) {
        FileInfoDialog(this, nodeModel).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the bar finish flows it started with its own requests.
        previewBottomBar.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nodeModel = intent.getSerializableExtra("nodeModel") as NodeModel
        // A zero countSize hands off to the co-edit screen, but finish() does not leave onCreate,
        // so the setup below still runs for this instance.
        if (nodeModel.countSize == 0L) {
            finish()
            CoEditActivity.start(this, nodeModel)
        }
        spaceType = intent.getIntExtra("spaceType", Int.MIN_VALUE)
        downloadStatusHolder = TaskFileChecker(GlobalManager.getSession(), spaceType)
        updateTitle(nodeModel.fileName)
        val statusView = findViewById<View>(R.id.refresh_view)
        // The bottom padding reserves room for the 52.5 dp bar added below, so the status view's
        // content is not covered.
        statusView.setPadding(
            statusView.paddingLeft,
            statusView.paddingTop,
            statusView.paddingRight,
            dipToPx(52.5f)
        )

        // Choosing another node in the bar replaces nodeModel, retitles the page and fetches a new
        // preview URL.
        previewBottomBar = PreviewActionBar(this, nodeModel, spaceType) {
            nodeModel = it
            updateTitle(it.fileName)
            loadPreviewUrl(nodeModel)
        }
        val fileBarParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        fileBarParams.gravity = Gravity.BOTTOM
        addContentView(previewBottomBar, fileBarParams)

        // Clearing first leaves the info icon as the only right-hand button.
        titleBar.rightButton.removeAllViews()
        titleBar.addRightImageButton(R.drawable.ic_info) { showNodeInfo(it) }
        // The dialog stays up until onComplete, showErrorLayout or the overlay path dismisses it.
        CurrentDialog.showLoading(this)
        loadPreviewUrl(nodeModel)
        // The same listener object is registered in both roles, and onDestroy removes both with
        // the same lookup.
        getSpaceProvider(spaceType)?.addStateListener(downloadListener)
        getSpaceProvider(spaceType)?.addListener(downloadListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() unsubscribes any fetch still running, including one started from the bottom bar.
        subscriptions.clear()
        getSpaceProvider(spaceType)?.removeStateListener(downloadListener)
        getSpaceProvider(spaceType)?.removeListener(downloadListener)
    }
}
