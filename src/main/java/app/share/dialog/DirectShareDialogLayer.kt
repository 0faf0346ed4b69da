/*
 * Shows a share sheet inside a CoordinatorLayout bottom sheet. Dragging the sheet drives the base
 * dialog's animation fraction, and reaching the collapsed state dismisses the dialog.
 * createContentView configures the sheet behavior. onViewCreated stores the root, hides the Weixin
 * timeline button when not wanted and posts the slide-in of the button container, and dismiss
 * slides that container back down. contentView is set only in onViewCreated, so dismiss must not
 * run before it.
 */
package app.share.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qihoo.cloudisk.R

import app.common.util.SelectionDialog

class DirectShareDialogLayer(context: Activity, private val showWeixinTimeline: Boolean) :
    SelectionDialog(context) {

    lateinit var contentView: View
        private set

    override fun createContentView(parentView: ViewGroup): View {
        val rootView = LayoutInflater.from(parentView.context)
            .inflate(R.layout.file_direct_share_dialog, parentView, false)
        // The nestedScrollView must carry CoordinatorLayout.LayoutParams or the cast throws; if
        // its behavior is not a BottomSheetBehavior, the sheet setup is skipped.
        val params = rootView.findViewById<View>(R.id.nestedScrollView).layoutParams
        val bsb = (params as CoordinatorLayout.LayoutParams).behavior
        val behavior = if (bsb is BottomSheetBehavior<*>) bsb else null
        behavior?.run {
            // With peek height 0 and hideable set, the collapsed state sits fully off screen, so
            // reaching STATE_COLLAPSED below means the user dragged the sheet away.
            setPeekHeight(0)
            setHideable(true)
            setState(BottomSheetBehavior.STATE_EXPANDED)
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, offset: Float) {
                    // The slide offset goes straight to the base class as its animation fraction.
                    setAnimationFraction(offset)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }
            })
        }
        return rootView
    }

    override fun onViewCreated(contentView: View) {
        this.contentView = contentView
        val shareButtonContainer = contentView.findViewById<View>(R.id.layout)
        shareButtonContainer.visibility = View.INVISIBLE
        // Posted so the container's measured height is known when showSheet uses it as the
        // starting offset.
        contentView.post { showSheet(shareButtonContainer) }

        // GONE also frees the button's space, so the remaining buttons close the gap.
        if (!showWeixinTimeline) {
            contentView.findViewById<View>(R.id.btn_share_to_weixin_timeline).visibility =
                View.GONE
        }

        contentView.findViewById<View>(R.id.btnCancel)
            .setOnClickListener { onCancelClick(it) }
    }


    override fun dismiss(withAnimation: Boolean) {
        super.dismiss(withAnimation)
        val shareButtonContainer = contentView.findViewById<View>(R.id.layout)
        // Slides the container down by its own height, the same offset showSheet starts from.
        shareButtonContainer.animate().translationY(shareButtonContainer.height.toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    private fun showSheet(shareButtonContainer: View) {
        // Reassigning the same params object to holderView requests a new layout pass; the cast
        // throws unless holderView sits in a FrameLayout.
        val params = holderView.layoutParams as FrameLayout.LayoutParams
        holderView.layoutParams = params
        shareButtonContainer.visibility = View.VISIBLE
        shareButtonContainer.translationY = shareButtonContainer.height.toFloat()
        shareButtonContainer.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }
}
