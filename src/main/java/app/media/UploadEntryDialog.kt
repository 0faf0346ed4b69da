/*
 * Presents a bottom-sheet menu whose entries start upload screens, folder creation, document
 * creation and scanning, all aimed at the folder in nodeModel. show() runs the gates, and
 * super.show() then builds the sheet through createContentView and onViewCreated.
 * createContentView ties the sheet's slide and collapse to the dialog's animation and dismissal.
 * onViewCreated keeps the root view for the later dismiss animation and routes every entry button
 * to onClick. Most entries run through runNodeAction, which puts the action behind a VipChecker
 * holding one VipExpiryStep; showCreateFileDialog asks for a name, creates the file and opens
 * CoEditActivity.
 */
package app.media

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.folder.CreateFolderActivity
import com.qihoo.cloudisk.function.file.coedit.CoEditActivity
import com.qihoo.cloudisk.upload.audio.UploadAudioActivity
import com.qihoo.cloudisk.upload.file.UploadFileActivity
import com.qihoo.cloudisk.upload.local.state.view.UploadActivity2
import com.qihoo.cloudisk.upload.video.UploadVideoActivity
import app.permission.PermissionHelper
import app.transfer.db.FileChecks
import app.net.api.ResultCallback
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.dialog.ToastUtils
import weltatro.account.model.UserDetail
import homepage.HomePageBinder
import app.cloud.client.feature.account.AccountManager
import app.file.ui.CreateDocDialog
import app.file.ui.FileUtils2
import app.file.create.CreateFileManager
import app.file.create.FileCategory
import app.ui.dialog.CustomDialog
import app.ui.dialog.DialogUtils
import app.common.util.Analytics
import app.common.util.ClickUtils
import app.common.util.SelectionDialog
import app.common.util.SizeFormatter
import app.common.util.ThreadUtils3
import action.VipChecker
import action.VipExpiryStep
import action.VoidAction

/**
 * Bottom-sheet menu of upload and create entries for the folder nodeModel. spaceType and
 * nodeModel.permission decide which entries are shown. show() opens it only after storage permission is
 * granted and FileChecks.hasContent passes.
 */
class UploadEntryDialog(context: Activity, private val spaceType: Int, private val nodeModel: NodeModel) :
    SelectionDialog(context), View.OnClickListener {

    /**
     * Set only in onViewCreated and read by dismiss(animation); as a lateinit property it throws
     * if that dismiss runs before the view is created.
     */
    private lateinit var mRootView: View

    /**
     * The when expressions here must cover every FileCategory value to compile, so a new category
     * needs both a title and an extension.
     */
    fun showCreateFileDialog(createFileType: FileCategory) {
        val context: Context =  this.context
        val createTitle: String = when (createFileType) {
            FileCategory.Doc -> context.getString(R.string.create_doc)
            FileCategory.Xls -> context.getString(R.string.create_xls)
            FileCategory.PPt -> context.getString(R.string.create_ppt)
        }
        // The first lambda handles the confirm button and the trailing lambda closes the dialog on
        // cancel; validation failures only toast, so the dialog stays open for another try.
        val dialog = DialogUtils.createRenameDialog(context, createTitle, "", createTitle, "确定", "取消",
            { dialog, which ->
                val renameDialog: CustomDialog = dialog as CustomDialog
                // Repeated quick taps are ignored so that one name does not cause createFile to
                // run twice.
                if (!ClickUtils.isFastClick()) {
                    val name = renameDialog.findViewById<EditText>(R.id.et_name).text.toString()
                    // Only a zero-length name is rejected here; a name made only of spaces is not
                    // empty and moves on to the character check.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showSuccessText(context, context.resources.getString(R.string.not_null))
                    } else {
                        if (FileUtils2.hasIllegalFileNameChars(name)) {
                            ToastUtils.showSuccessText(context, context.getString(R.string.contain_illegal_char) )
                        } else {
                            // 创建文件动作
                            val qid = AccountManager.getInstance().getEmail()
                            val eid = AccountManager.getInstance().getUserId()
                            // The category picks the extension: Doc gives .docx, Xls gives .xlsx
                            // and PPt gives .pptx.
                            var ext = when (createFileType) {
                                FileCategory.Doc -> ".docx"
                                FileCategory.Xls -> ".xlsx"
                                FileCategory.PPt -> ".pptx"
                            }
                            // The name is joined with no separator, so nodeModel.filePath must already
                            // end with any separator it needs; for example "a/" + "plan" + ".docx"
                            // gives "a/plan.docx".
                            val fileName = nodeModel.filePath + name + ext
                            // The account's email and user id are sent with the full path built
                            // above.
                            CreateFileManager.INSTANCE.createFile(qid, eid, fileName, object :
                                ResultCallback<NodeModel> {
                                override fun onFailure(code: Int, msg: String): Boolean {
                                    // The server message is shown as-is, and both dialogs stay
                                    // open.
                                    ToastUtils.showErrorText(context, msg)
                                    return true
                                }

                                // result is force-unwrapped inside the action, so a null success
                                // result throws only if the VIP check lets the action run.
                                override fun onSuccess(result: NodeModel?) {
                                    val checker = VipChecker(context)
                                    checker.append(VipExpiryStep())
                                    // Both dialogs are dismissed only inside the action, after
                                    // CoEditActivity starts; the fallback is null here, while
                                    // runNodeAction passes one that closes the menu.
                                    checker.startWithFallback({
                                        CoEditActivity.start(context, result!!)
                                        renameDialog.dismiss()
                                        this@UploadEntryDialog.dismiss()
                                    }, null)

                                }
                            });
                        }
                    }
                }
            }) { dialog, which -> dialog.dismiss() }
        // The dialog is shown first so that its content view exists when et_name is looked up
        // below.
        dialog.show()
        dialog.setOnDismissListener { dialog -> dialog.dismiss() }
        //让dialog自动弹出软键盘
        val text = dialog.findViewById<EditText>(R.id.et_name)
        showKeyboardDelayed(text)
    }

    /**
     * The one-step VipChecker runs action when the expiry check allows it; otherwise the fallback
     * closes this menu, so the user is not left on it.
     */
    private fun runNodeAction(action: VoidAction) {
        var checker = VipChecker(context)
        checker.append(VipExpiryStep())
        checker.startWithFallback(action, {
            this.dismiss()
        })
    }

    /**
     * The 200 ms delay gives the just-shown dialog time to attach and focus the field, because
     * showSoftInput has no effect on an unattached view.
     */
    private fun showKeyboardDelayed(text: EditText) {
        ThreadUtils3.postDelayed({
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    /**
     * The view is inflated with attachToRoot false. The sheet's behaviour is read from the
     * nestedScrollView's CoordinatorLayout params, so that view must be a direct child of a
     * CoordinatorLayout.
     */
    override fun createContentView(parentView: ViewGroup): View {
        val rootView: View = LayoutInflater.from(parentView.context)
            .inflate(R.layout.dialog_upload_entry, parentView, false)
        val nsvParams: CoordinatorLayout.LayoutParams = rootView.findViewById<View>(R.id.nestedScrollView)
            .getLayoutParams() as CoordinatorLayout.LayoutParams
        val behavior: CoordinatorLayout.Behavior<*>? = nsvParams.getBehavior()
        // If the layout sets no BottomSheetBehavior, the view is returned without drag handling.
        if (behavior is BottomSheetBehavior<*>) {
            val bb: BottomSheetBehavior<*> = behavior
            // With a peek height of 0 and hideable set, the collapsed state leaves nothing
            // visible, so reaching it is treated as a dismissal.
            bb.setPeekHeight(0)
            bb.setHideable(true)
            bb.setState(BottomSheetBehavior.STATE_EXPANDED)
            bb.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                   // The raw slide offset is passed on to setAnimationFraction while the user
                   // drags.
                   setAnimationFraction(slideOffset)
                }
            })
        }
        return rootView
    }

    /**
     * After the base dismiss, the header slides down by its own height. For example, a 120 px
     * header gets translationY 120, which moves it fully below its laid-out place.
     */
    override fun dismiss(animation: Boolean) {
        super.dismiss(animation)
        // Header 也从上往下滑出可见范围
        val ablView = mRootView.findViewById<View>(R.id.dropdown_view)
        val transY = ablView.height.toFloat()
        ablView.animate().translationY(transY)
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    /**
     * The root view is kept for dismiss, which animates the same dropdown_view out.
     */
    override fun onViewCreated(rootView: View) {
        this.mRootView = rootView

        // 获取ablView
        val ablView = rootView.findViewById<View>(R.id.dropdown_view)
        val timeView: TextView = rootView.findViewById(R.id.tv_volume_info)

        // With settings present, the line reads as formatted used size, a slash, then formatted
        // total. Without settings the text is cleared.
        val settings: UserDetail? = AccountManager.getInstance().getSettings()
        if (settings != null) {
            val usedSize: Long = settings.usedSize
            val totalSize: Long = settings.totalSize
            val volumeInfo: String = (SizeFormatter.formatFileSize(usedSize) + "/"
                    + SizeFormatter.formatFileSize(totalSize))
            timeView.setText(volumeInfo)
        } else {
            timeView.setText("")
        }

        // The header stays hidden until after layout, so it does not flash at its final place
        // before the slide-in starts.
        ablView.visibility = View.INVISIBLE


        // 等待视图渲染完成后再设置初始位置和高度
        rootView.post {
            val frameParams = holderView.layoutParams as FrameLayout.LayoutParams
            holderView.layoutParams = frameParams
            ablView.visibility = View.VISIBLE

            // Header 从下往上滑入可见范围
            val transY = ablView.height.toFloat()
            ablView.translationY = transY
            ablView.animate().translationY(0f).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }


        val btnAll: View = rootView.findViewById(R.id.all_file)
        val btnImage: View = rootView.findViewById(R.id.image_file)
        val btnAudio: View = rootView.findViewById(R.id.audio_file)
        val btnVideo: View = rootView.findViewById(R.id.video_file)
        val btnDocument: View = rootView.findViewById(R.id.document_file)
        val btnCreateFolder: View = rootView.findViewById(R.id.create_folder)
        val btnCreateDoc: View = rootView.findViewById(R.id.create_doc)
        val btnCreateScan: View = rootView.findViewById(R.id.scan)
        val tvCreateFolder: TextView = rootView.findViewById(R.id.tvCreateFolder)

        btnAll.setOnClickListener(this)
        btnImage.setOnClickListener(this)
        btnAudio.setOnClickListener(this)
        btnVideo.setOnClickListener(this)
        btnDocument.setOnClickListener(this)
        btnCreateFolder.setOnClickListener(this)
        btnCreateDoc.setOnClickListener(this)
        btnCreateScan.setOnClickListener(this)
        // When permission is 0, the folder entry goes INVISIBLE, which keeps its grid space, while
        // the document entry goes GONE and frees its space.
        btnCreateFolder.setVisibility(if (nodeModel.permission == 0) View.INVISIBLE else View.VISIBLE)
        btnCreateDoc.setVisibility(if (nodeModel.permission == 0) View.GONE else View.VISIBLE)

        // The label changes for shared nodes or spaceType 2 or 4, and the share wording is used
        // for spaceType 2 or 3. So spaceType 4 gets the plain label, and spaceType 3 gets the
        // share label only when the node is shared.
        if (nodeModel.isShare() || (spaceType == 2) || (spaceType == 4)) {
            val folderText: String = if ((spaceType == 2) ||
                (spaceType == 3)) context.getString(
                R.string.file_box_cate_new_folder_share
            ) else context.getString(
                R.string.file_box_cate_new_folder
            )
            tvCreateFolder.setText(folderText)
        }

        // For spaceType 2, 3 and 4, both branches hide the document entry and the scan entry. This
        // overrides the VISIBLE set above, whatever the permission.
        if (spaceType == 4) {
            btnCreateDoc.setVisibility(View.GONE)
            btnCreateScan.setVisibility(View.INVISIBLE)
        } else if ((spaceType == 2) || (spaceType == 3)) {
            btnCreateDoc.setVisibility(View.GONE)
            btnCreateScan.setVisibility(View.INVISIBLE)
        }

        rootView.findViewById<View>(R.id.layout_close).setOnClickListener {
            dismiss(true)
        }
    }

    /**
     * v is force-unwrapped, so a null view throws. Each upload entry starts its screen and then
     * dismisses the menu, both inside the VIP-gated action.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.all_file -> {
                runNodeAction {
                    UploadFileActivity.start(context, spaceType, nodeModel)
                    dismiss()
                }
            }
            // The folder screen gets 1000 as its last argument, passed through unchanged.
            R.id.create_folder -> runNodeAction {
                CreateFolderActivity.start(
                    context,
                    spaceType,
                    nodeModel,
                    1000
                )
                dismiss()
            }
            // The document and image entries share UploadActivity2 and differ only in the last
            // argument, 2 here and 1 below.
            R.id.document_file -> runNodeAction {
                UploadActivity2.start(
                    context,
                    spaceType,
                    nodeModel,
                    2
                );
                dismiss();
            }
            R.id.image_file -> runNodeAction {
                UploadActivity2.start(
                    context,
                    spaceType,
                    nodeModel,
                    1
                );
                dismiss();
            }
            R.id.audio_file -> runNodeAction {
                UploadAudioActivity.start(
                    context,
                    spaceType,
                    nodeModel
                );
                dismiss();
            }
            R.id.video_file -> runNodeAction {
                UploadVideoActivity.launch(
                    context,
                    spaceType,
                    nodeModel
                );
                dismiss()
            }
            // This entry skips the VIP gate. The menu closes with animation, and a separate
            // CreateDocDialog opens for the same space and node.
            R.id.create_doc ->{
                dismiss(true)
                var createDocDialog = CreateDocDialog(v.context as Activity, spaceType, nodeModel)
                createDocDialog.show()
            }
            R.id.create_ppt ->{
                runNodeAction({
                    showCreateFileDialog(FileCategory.PPt)
                })
                // The event is logged on every tap, outside the action handed to runNodeAction.
                Analytics.logEvent(context,"create_ppt")
            }
            R.id.create_xls ->{
                runNodeAction({
                    showCreateFileDialog(FileCategory.Xls)
                })
                Analytics.logEvent(context,"create_xls")
            }
            R.id.scan ->{
                runNodeAction({
                    // The menu closes without animation before the camera check, so the permission
                    // prompt or the scanner appears over the screen underneath.
                    dismiss(false)
                    val context = v.context
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        HomePageBinder.startScanAt(context, nodeModel.filePath)
                    } else {
                        // The view's context must be a FragmentActivity, or this cast throws.
                        // Scanning starts only if the first result is a grant, and an empty result
                        // array does nothing.
                        PermissionHelper().checkAndRequest(
                            context as FragmentActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            "扫描功能需要使用相机权限"
                        ) { _, results ->
                            if (results.isNotEmpty() && results.first() == PackageManager.PERMISSION_GRANTED) {
                                HomePageBinder.startScanAt(context, nodeModel.filePath)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun show() {
        // The cast requires the dialog to be built with a FragmentActivity, even though the
        // constructor accepts any Activity.
        val activity = context as FragmentActivity
        // Only READ is tested, but READ and WRITE are both requested. The result callback checks
        // the READ permission again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper().checkAndRequest(
                    activity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    "上传文件需要开启存储访问权限"
                ) { _, results ->
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // User granted permissions, proceed with the action
                        show()
                    }
                }
            return
        }
        // This check runs only once storage permission is held. When it fails, the toast is shown
        // and the sheet never opens.
        if (!FileChecks.hasContent(nodeModel)) {
            ToastUtils.showSuccessRes(activity, R.string.upload_no_permission)
            return
        }
        // The base show is reached only after both checks pass, and it builds the sheet through
        // createContentView and onViewCreated.
        super.show()
    }
}
