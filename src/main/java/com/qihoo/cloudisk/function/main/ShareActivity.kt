/*
 * Hosts a shared-folder fragment full screen and lays a floating upload button over the bottom of
 * the window. onCreate adds the fragment once, inflates the button into the decor view, and wires
 * its click to an upload dialog built from the fragment's current space type and node. A bus
 * subscription shrinks and disables the button when the check state turns on, and grows it back
 * otherwise. Back presses go to the fragment first, and some activity results reload the
 * fragment's list.
 */
package com.qihoo.cloudisk.function.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import app.file.ui.share.SharedFolderFragment
import app.media.UploadEntryDialog
import app.common.util.Analytics

class ShareActivity : BaseActivity() {

    lateinit var btnUpload: View

    /**
     * After the activity is recreated, the fragment manager has already restored the fragment into
     * the content container, so that instance is reused instead of creating a duplicate; the
     * isAdded check in onCreate relies on this.
     */
    val shareFileFragment: SharedFolderFragment by lazy {
        (supportFragmentManager.findFragmentById(android.R.id.content) as? SharedFolderFragment)
            ?: SharedFolderFragment()
    }

    private fun enableUploadButtonAfterAnimation() {
        btnUpload.isEnabled = true
    }

    private fun disableUploadButton() {
        btnUpload.isEnabled = false
    }

    /**
     * The button is only re-enabled once the scale-up finishes, so taps during the animation do
     * nothing.
     */
    fun showUploadButton() {
        btnUpload.animate()
            .scaleX(1f)
            .scaleY(1f)
            .withEndAction { enableUploadButtonAfterAnimation() }
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only these request codes trigger a reload, and a null fileListFragment skips it.
            360, 1000, 2000, 3000 -> {
                shareFileFragment.fileListFragment?.reloadList()
            }
        }
    }

    @Subscribe(tags = [Tag("TAG_CHECK_STATE_CHANGE")])
    fun onNodeChecked(expanded: Boolean?) {
        // A null or false payload counts as not checked and brings the button back.
        if (expanded == true) {
            btnUpload.animate()
                .scaleX(0f)
                .scaleY(0f)
                .withEndAction { disableUploadButton() }
                .start()
        } else {
            showUploadButton()
        }
    }

    override fun onBackPressed() {
        // While interceptBackPress() returns true, the back press is ignored.
        if (!shareFileFragment.interceptBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!shareFileFragment.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, shareFileFragment)
            transaction.commit()
        }
        val bottomParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        bottomParams.gravity = Gravity.BOTTOM
        val view = View.inflate(this, R.layout.layout_upload_button, null)
        // The decor view sits above the fragment's content container, so the button floats over
        // the list, pinned to the bottom by the gravity.
        this.window.decorView.run { (this as ViewGroup).addView(view, bottomParams) }
        btnUpload = view.findViewById(R.id.btnUpload)
        // Space type and node are read at click time, so the dialog targets the folder being shown
        // at that moment.
        btnUpload.setOnClickListener { v ->
            val uploadTarget = v.context as Activity
            val spaceType = shareFileFragment.spaceType
            val currentNode = shareFileFragment.currentNode
            UploadEntryDialog(uploadTarget, spaceType, currentNode).show()
        }
        Analytics.onEvent(applicationContext, "share_page_show")
    }


}
