/*
 * Shows a transparent overlay with a top bar and a caller-supplied bottom view that slide in from
 * opposite edges, offering a cancel button and a select-all/deselect-all toggle. The caller must
 * call attachBottomView before the content is set up, because setupView adds that view and
 * dereferences it with !!. setupView connects the buttons to the SelectCallback given to
 * setOnDismissListener. setCount, checkAll and resetCheckAll then update the views it found, and
 * dismissing slides both views back out.
 */
package com.qihoo.cloudisk.contact

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.TextView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.utils.OverlayPopup

class RestoreSelectPopup(activity: Activity) : OverlayPopup(activity) {

    /**
     * Null until attachBottomView assigns it; no other method writes it.
     */
    var bottomView: View? = null
        private set
    private var frameLayout: FrameLayout? = null
    private var topView: View? = null
    /**
     * Receives cancel and toggle events. With none set, the toggle still flips its own text and
     * state, but nothing is dismissed or reported.
     */
    private var listener: SelectCallback? = null
    private var hintText: TextView? = null
    /**
     * Assigned only in setupView, so calling checkAll or resetCheckAll before the content exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var checkAllButton: CheckedTextView

    interface SelectCallback {
        fun onSelectAll()
        fun onDeselectAll()
        fun onCancel()
    }

    override fun createContentView(parentView: ViewGroup): View =
            LayoutInflater.from(parentView.context)
                    .inflate(R.layout.layout_restore_select_layer, parentView, false)

    override fun setupView(contentView: View) {
        frameLayout = contentView as FrameLayout
        // Gravity.BOTTOM with WRAP_CONTENT pins the attached view to the lower edge at its own
        // height, above whatever the inflated layout holds.
        frameLayout!!.addView(bottomView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        val top = contentView.findViewById<View>(R.id.layout_top)
        this.topView = top
        val slideTop = topView!!
        val slideBottom = bottomView!!
        // Both views stay hidden until the slide-in runs, so neither one appears at its resting
        // place before its offscreen offset is applied.
        slideTop.visibility = View.INVISIBLE
        slideBottom.visibility = View.INVISIBLE
        // Posted so it runs later on the UI thread, after layout has normally given the views
        // their heights. Read here, the heights could still be 0, and the views would not start
        // offscreen.
        contentView.post(SlideInRunnable(slideTop, slideBottom))

        contentView.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        checkAllButton = contentView.findViewById<CheckedTextView>(R.id.check_all_button)
        checkAllButton.setOnClickListener {
            //全选还是全不选
            val checked = checkAllButton.isChecked
            if (checked) {
                checkAllButton.setText(R.string.all_select)
                checkAllButton.isChecked = false
            } else {
                checkAllButton.setText(R.string.all_no_select)
                checkAllButton.isChecked = true
            }
            // The button text and state flip even with no listener, but the dismiss and callbacks
            // happen only when one is set.
            if (listener != null) {
                if (checked) {
                    dismiss()
                    listener?.onDeselectAll()
                } else {
                    listener?.onSelectAll()
                }
            }
        }
        hintText = contentView.findViewById<View>(R.id.hint_text) as TextView
    }

    /**
     * Puts the toggle back to its unchecked "select all" state without calling the listener, for
     * when the selection is changed elsewhere.
     */
    fun resetCheckAll() {
        checkAllButton.setText(R.string.all_select)
        checkAllButton.isChecked = false
    }

    /**
     * Marks everything as selected, matching what a click on an unchecked toggle shows, but
     * without calling onSelectAll.
     */
    fun checkAll() {
        checkAllButton.setText(R.string.all_no_select)
        checkAllButton.isChecked = true
    }

    fun attachBottomView(view: View) {
        bottomView = view
    }

    override fun getDimColor() = Color.TRANSPARENT

    override fun getTransparentColor() = Color.TRANSPARENT

    override fun dismiss(immediately: Boolean) {
        // super.dismiss runs first. The slide-out below starts only when both views exist, which
        // is the case once setupView has run.
        super.dismiss(immediately)
        // Each view slides out by its own height, so both leave the screen fully.
        topView?.let { top ->
            bottomView?.let { bottom ->
                top.animate().translationY(-top.height.toFloat()).setInterpolator(AccelerateDecelerateInterpolator()).start()
                bottom.animate().translationY(bottom.height.toFloat()).setInterpolator(AccelerateDecelerateInterpolator()).start()
            }
        }
    }

    override fun isOutsideTouchDismissible() = true

    /**
     * Zero or negative counts show a fixed string. Any positive count, e.g. 3, is formatted into
     * the other string. Before setupView, hintText is null and this does nothing.
     */
    fun setCount(count: Int) {
        if (count <= 0) {
            hintText?.setText(R.string.cloud_valvovik_browser_nums_no)
        } else {
            hintText?.text = activity.getString(R.string.cloud_valvovik_browser_nums, count)
        }
    }

    /**
     * Sets the one callback used for cancel, select-all and deselect-all, replacing any earlier
     * one.
     */
    fun setOnDismissListener(listener: SelectCallback) {
        this.listener = listener
    }

    private class SlideInRunnable(private val top: View, private val bottom: View) : Runnable {
        override fun run() {
            top.visibility = View.VISIBLE
            bottom.visibility = View.VISIBLE
            // Each view starts offset by its own height, e.g. a 120px top bar at translationY
            // -120, and animates to 0.
            top.translationY = -(top.height.toFloat())
            top.animate().translationY(0f).setInterpolator(AccelerateDecelerateInterpolator()).start()
            bottom.translationY = bottom.height.toFloat()
            bottom.animate().translationY(0f).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }
}
