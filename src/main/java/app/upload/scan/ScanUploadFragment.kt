package app.upload.scan

import android.content.Intent
import android.os.Bundle
import android.text.Selection
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.core2.ViewIdentifiers
import app.cloud.client.feature.account.AccountManager
import app.file.ui.FileUtils2
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.manager.GlobalManager
import app.common.dialog.ToastUtils
import app.common.util.Analytics
import app.scan.ui.BaseScanFragment
import d.e.util.SystemUtils
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.function.scan.ScanUploadActivity
import com.qihoo.cloudisk.upload.SelectUploadPathActivity
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout
import java.io.File

/**
 * Screen for naming a scanned file and picking a remote folder. On confirm, it renames the local
 * file to the chosen name with a .pdf extension and hands it to the upload manager.
 */
class ScanUploadFragment : BaseScanFragment() {

    /**
     * Remote destination folder passed to uploadFiles. onCreate seeds it from the host activity's
     * currentPath, and a folder-picker result replaces it. "/" means the root and is shown with a
     * fixed label instead of a folder name.
     */
    var targetPath = "/"

    private fun onPickDirClick(view: View) {
        SelectUploadPathActivity.startFromFragment(this, 1, NodeModel.ROOT_NODE)
    }

    /**
     * Trims the title field and rejects an empty name or one with illegal characters, showing a
     * toast in either case. Otherwise it renames the scan in its own directory and queues it. For
     * example, path /x/scan_1.jpg with typed name Bill becomes /x/Bill.pdf, which is uploaded to
     * targetPath.
     */
    private fun onUploadClick(path: String, view: View) {
        val name = requireView().findViewById<EditText>(ViewIdentifiers.etTitle)
            .text.toString().trim()
        val context = view.context
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showWithType(context, "文件名不能为空", 3)
            return
        } else if (FileUtils2.hasIllegalFileNameChars(name)) {
            ToastUtils.showWithType(context, context.getString(R.string.contain_illegal_char), 3)
            return
        }

        val ownerQid = AccountManager.getInstance().qid
        val originPathFile = File(path)
        val newPath = File(File(path).parentFile, name + ".pdf")
        // The upload list refers to the renamed file, so a failed rename stops here and the screen
        // stays open.
        if (!originPathFile.renameTo(newPath)) {
            ToastUtils.showWithType(context, "重命名失败", 3)
            return
        }
        val mFiles = listOf(newPath)
        val manager = GlobalManager.getInstance().getNetworkTaskByType(1)
        manager.uploadFiles(ownerQid, mFiles, targetPath)

        // Closes the host only after the upload is queued. If the fragment is detached, activity
        // is null and nothing closes.
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose request and result codes both equal 3000 is handled. Any other
        // result leaves targetPath unchanged.
        if (requestCode == 3000
            && resultCode == 3000
        ) {
            // Throws if the result carries no intent, or if the extra is missing or not a
            // NodeModel.
            val selectNode = data!!.getSerializableExtra("key.node.model") as NodeModel
            targetPath = selectNode.filePath
            if (targetPath == "/") {
                requireView().findViewById<TextView>(ViewIdentifiers.btnPickTargetDir).text = "我的文件"
            } else {
                requireView().findViewById<TextView>(ViewIdentifiers.btnPickTargetDir).text =
                    selectNode.fileName
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the fragment to be hosted by ScanUploadActivity. It runs before
        // onViewCreated, so the initial folder label reflects this path.
        targetPath = (activity as ScanUploadActivity).currentPath
        Analytics.logEvent(context, "scan_upload")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_start_upload_scan_file, container, false)
    }

    override fun onResume() {
        super.onResume()
        SystemUtils.clearFullscreenFlag(activity)
        SystemUtils.applyImmersiveUi(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleBarLayout = view.findViewById<TitleBarLayout>(R.id.title_bar_layout)

        // Without a "path" argument, setup stops here, leaving no title, no upload action and no
        // picker listener.
        val path = arguments?.getString("path") ?: return

        titleBarLayout.setTitle("上传扫描件")
        val title = File(path).name
        val etTitle = requireView().findViewById<EditText>(ViewIdentifiers.etTitle)
        // Keeps the text before the first dot, so scan.a.pdf becomes scan. The whole text is then
        // selected so typing replaces it.
        etTitle.setText(title.substringBefore("."))
        Selection.setSelection(etTitle.text, 0, etTitle.text.length)

        requireView().findViewById<TextView>(ViewIdentifiers.btnPickTargetDir).setOnClickListener {
            onPickDirClick(
                it,
            )
        }
        titleBarLayout.setRightText("上传") {
            onUploadClick(path, it)
        }
        if (targetPath == "/") {
            requireView().findViewById<TextView>(ViewIdentifiers.btnPickTargetDir).text = "我的文件"
        } else {
            // Shows only the last segment of a non-root targetPath.
            requireView().findViewById<TextView>(ViewIdentifiers.btnPickTargetDir).text =
                FileUtils2.getFileName(targetPath)
        }
    }
}
