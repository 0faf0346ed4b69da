/*
 * Lets the user name a new online document, spreadsheet or presentation, choose a target folder
 * and create it on the server, then opens the result for co-editing. The intent extras written by
 * start are read in onCreate. They give the file kind, the space type and a starting node, from
 * which the extension, the default title and the initial folder are derived. The Done key and the
 * title-bar text both call createFile. The folder button opens SelectUploadPathActivity, and its
 * result in onActivityResult replaces currentDir. createFile builds the full path, guards against
 * repeat submits with the submitting flag, and hands off to CreateFileManager.
 */
package com.qihoo.cloudisk.function.file

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Selection
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.cloud.client.feature.account.AccountManager
import app.common.dialog.ToastUtils
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.util.ThreadUtils3
import app.file.create.CreateFileManager
import com.qihoo.cloudisk.function.file.create.CreateFileType
import app.net.api.ResultCallback
import action.VipChecker
import action.VipExpiryStep
import app.ui.dialog.CurrentDialog
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import com.qihoo.cloudisk.function.file.coedit.CoEditActivity
import com.qihoo.cloudisk.upload.SelectUploadPathActivity
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout

class CreateOnlineDocActivity : BaseActivity() {

    /**
     * Set just before the create request and cleared in both callbacks, so further Done presses or
     * taps while a request is pending do nothing.
     */
    private var submitting: Boolean = false

    private lateinit var etTitle: EditText
    private lateinit var titleBarLayout: TitleBarLayout

    private lateinit var btnPickTargetDir: TextView
    /**
     * Folder prefix for the new file; it starts as the passed node's filePath and is replaced by
     * each folder picked.
     */
    private var currentDir: String = "/"

    private lateinit var nodeModel: NodeModel

    /**
     * Only the values 2 and 4 change behaviour here: both change the root label, and 2 also forces
     * a folder choice at the root.
     */
    private var spaceType = 1

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_online_doc)

        titleBarLayout = findViewById(R.id.title_bar)
        etTitle = findViewById<EditText>(R.id.etTitle)
        btnPickTargetDir = findViewById<TextView>(R.id.btnPickTargetDir)

        // The "value" extra carries CreateFileType.value; any unmatched value leaves both the
        // extension and the default name empty.
        val createFileType = intent.getIntExtra("value", 0)
        spaceType = intent.getIntExtra("spaceType", 1)
        // start always puts this extra, so the activity relies on being launched through it.
        nodeModel = intent.getSerializableExtra("nodeModel") as NodeModel
        currentDir = nodeModel.filePath

        val createFileExtension = when {
            createFileType == CreateFileType.Doc.value -> ".docx"
            createFileType == CreateFileType.Xls.value -> ".xlsx"
            createFileType == CreateFileType.PPt.value -> ".pptx"
            else -> ""
        }

        val defaultCreateFileName = when {
            createFileType == CreateFileType.Doc.value -> getString(R.string.create_doc)
            createFileType == CreateFileType.Xls.value -> getString(R.string.create_xls)
            createFileType == CreateFileType.PPt.value -> getString(R.string.create_ppt)
            else -> ""
        }
        titleBarLayout.setTitle(defaultCreateFileName)
        etTitle.setText(defaultCreateFileName)

        // Returning true for IME_ACTION_DONE consumes the key after submitting; other actions fall
        // through to default handling.
        etTitle.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createFile(v, createFileExtension)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        titleBarLayout.setRightText("创建") {
            createFile(it, createFileExtension)
        }
        // Selects the whole default title so the first keystroke replaces it.
        Selection.setSelection(etTitle.text, 0, etTitle.text.length)
        btnPickTargetDir.setOnClickListener {
            SelectUploadPathActivity.start(this, spaceType, nodeModel)
        }
        showKeyboardDelayed(etTitle)
        updateTargetDirText(nodeModel.filePath, nodeModel)
    }

    private fun createFile(
        v: View,
        createFileExtension: String
    ) {
        if (submitting) return
        // At the root of space type 2 no file is created; the folder picker opens instead, and the
        // user must submit again after choosing.
        if (currentDir == "/" && spaceType == 2) {
            SelectUploadPathActivity.start(this, spaceType, nodeModel)
            return
        }
        if (etTitle.text == null || etTitle.text.isEmpty()) {
            ToastUtils.showErrorText(v.context, "文件名不能为空")
            return
        }
        val qid = AccountManager.getInstance().qid
        val eid = AccountManager.getInstance().eid
        // Plain concatenation: currentDir "/" with title "Report" and extension ".docx" gives
        // "/Report.docx".
        val name = currentDir + etTitle.text + createFileExtension
        submitting = true
        CurrentDialog.showLoading(v.context)
        CreateFileManager.INSTANCE
            .createFile(qid, eid, name, object : ResultCallback<NodeModel?> {
                override fun onSuccess(model: NodeModel?) {
                    // The co-edit screen is opened and this screen finished only inside the lambda
                    // passed to startWithFallback, after a VipExpiryStep is appended.
                    val checker = VipChecker(this@CreateOnlineDocActivity)
                    checker.append(VipExpiryStep())
                    checker.startWithFallback({
                        CoEditActivity.start(this@CreateOnlineDocActivity, model!!)
                        this@CreateOnlineDocActivity.finish()
                    }, null)
                    // The flag and loading dialog are reset right after startWithFallback is
                    // called, not when its lambda runs.
                    submitting = false
                    CurrentDialog.dismissCurrent()
                }

                override fun onFailure(code: Int, msg: String): Boolean {
                    ToastUtils.showErrorText(this@CreateOnlineDocActivity, msg)
                    submitting = false
                    CurrentDialog.dismissCurrent()
                    return true
                }
            })
    }

    private fun showKeyboardDelayed(titleEdit: EditText) {
        // Waits 200 ms before requesting the soft keyboard, so the request comes after the layout
        // is shown.
        ThreadUtils3.postDelayed({
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    @SuppressLint("SetTextI18n")
    private fun updateTargetDirText(path: String, model: NodeModel) {
        // Root label: the default label, replaced when spaceType is 2 or 4; any folder other than
        // the root shows its node's file name.
        if ("/" == path) {
            btnPickTargetDir.text = "我的文件"
            if (spaceType == 2) {
                btnPickTargetDir.text = "共享文件"
            }
            if (spaceType == 4) {
                btnPickTargetDir.text = "保险箱"
            }
        } else {
            btnPickTargetDir.text = model.getFileName()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose request and result codes are both 3000 is handled; the node under
        // "key.node.model" becomes the new target folder.
        if (requestCode == 3000 && resultCode == 3000) {
            val model: NodeModel = data!!.getSerializableExtra("key.node.model") as NodeModel
            currentDir = model.filePath
            updateTargetDirText(currentDir, model)
        }
    }

    companion object {
        /**
         * Writes the three extras that onCreate reads back.
         */
        fun start(
            context: Context,
            createFileType: CreateFileType,
            spaceType : Int,
            nodeModel: NodeModel
        ) {
            val intent = Intent(context, CreateOnlineDocActivity::class.java)
            intent.putExtra("value", createFileType.value)
            intent.putExtra("spaceType", spaceType)
            intent.putExtra("nodeModel", nodeModel)
            context.startActivity(intent)
        }
    }
}
