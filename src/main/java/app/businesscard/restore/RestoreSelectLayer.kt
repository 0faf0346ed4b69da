/*
 * Shows a selection overlay with a top bar and a caller-supplied bottom view. Both slide in after
 * layout and slide out on dismiss, and taps on cancel and check-all go to a RestoreSelectListener.
 * The caller must call setBottomView before the base dialog builds the content, because
 * onViewCreated places that view at the bottom of the inflated FrameLayout. markAllChecked,
 * markAllUnchecked and updateHintText keep the check-all button and the hint in step with the
 * caller's own selection. onCheckAllClick flips the same button itself and then reports the new
 * state.
 */
package app.businesscard.restore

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

import app.common.util.SelectionDialog

/**
 * markAllChecked and markAllUnchecked throw if called before onViewCreated has set checkAllButton,
 * while updateHintText does nothing then because hintTextView is still null.
 */
class RestoreSelectLayer(activity: Activity) : SelectionDialog(activity) {
    private var topView: View? = null
    private var bottomView: View? = null
    private var listener: RestoreSelectListener? = null
    private var hintTextView: TextView? = null
    private lateinit var checkAllButton: CheckedTextView


    override fun isDismissOnTouchOutside(): Boolean {
        return true
    }

    override fun getStartColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getEndColor(): Int {
        return Color.TRANSPARENT
    }

    override fun createContentView(parentView: ViewGroup): View {
        val rootView = LayoutInflater.from(parentView.context)
            .inflate(R.layout.layout_restore_select_layer, parentView, false)
        return rootView
    }

    /**
     * bottomView is added to the inflated root, which must be a FrameLayout, and is later
     * dereferenced with !!, so calling this without a prior setBottomView fails.
     */
    override fun onViewCreated(contentView: View) {
        (contentView as FrameLayout).addView(
            bottomView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
        )

        topView = contentView.findViewById(R.id.layout_top)
        val layoutTop = topView!!
        val layoutBottom = bottomView!!
        // Both bars stay invisible until the posted call runs, so they do not flash at their final
        // place before the slide-in starts.
        layoutTop.visibility = View.INVISIBLE
        layoutBottom.visibility = View.INVISIBLE

        // Posting defers the animation until after layout, when the heights used as off-screen
        // offsets are known; run directly, both heights would be 0 and nothing would visibly
        // slide.
        contentView.post { showLayers(layoutTop, layoutBottom) }

        contentView.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            onCancelClick(it)
        }

        checkAllButton = contentView.findViewById(R.id.check_all_button)
        checkAllButton.setOnClickListener {
            onCheckAllClick(it)
        }
        hintTextView = contentView.findViewById<View>(R.id.hint_text) as TextView
    }

    /**
     * After the base dismiss, the top bar slides up by its own height and the bottom view down by
     * its own, the reverse of showLayers; the null check covers a dismiss before onViewCreated has
     * run.
     */
    override fun dismiss(withAnimation: Boolean) {
        super.dismiss(withAnimation)
        if (topView == null || bottomView == null) {
            return
        }
        topView!!.animate()
            .translationY(-topView!!.height.toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        bottomView!!.animate().translationY(bottomView!!.height.toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    fun setBottomView(view: View) {
        bottomView = view
    }

    fun getBottomView(): View? {
        return bottomView
    }

    fun setListener(listener: RestoreSelectListener) {
        this.listener = listener
    }

    /**
     * The checked state shows all_no_select, the label for what the next tap will do, namely clear
     * the selection.
     */
    fun markAllChecked() {
        checkAllButton.setText(R.string.all_no_select)
        checkAllButton.isChecked = true
    }

    fun markAllUnchecked() {
        checkAllButton.setText(R.string.all_select)
        checkAllButton.isChecked = false
    }

    // Slides the top bar in from above and the bottom view in from below
    private fun showLayers(layoutTop: View, layoutBottom: View) {
        layoutTop.visibility = View.VISIBLE
        layoutBottom.visibility = View.VISIBLE
        // Example: a 120 px bar starts at translationY -120 and animates to 0, ending in its
        // laid-out position.
        layoutTop.translationY = -layoutTop.height.toFloat()
        layoutTop.animate().translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
        layoutBottom.translationY = layoutBottom.height.toFloat()
        layoutBottom.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    /**
     * A zero or negative count shows the no-selection text. A count of 3 is formatted into
     * cloud_valvovik_browser_nums.
     */
    fun updateHintText(selectedNum: Int) {
        if (selectedNum <= 0) {
            hintTextView?.setText(R.string.cloud_valvovik_browser_nums_no)
        } else {
            hintTextView?.text = context.getString(R.string.cloud_valvovik_browser_nums, selectedNum)
        }
    }

    /**
     * The layer is dismissed before the listener hears onCancel.
     */
    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    /**
     * checked holds the state before the tap. The button is flipped first, even when there is no
     * listener. If it was checked, the tap clears everything, so the layer is dismissed and
     * onDeselectAll follows; otherwise onCheckAllSelected reports that all are now selected.
     */
    private fun onCheckAllClick(view: View) {
        val checked = checkAllButton.isChecked
        if (checked) {
            checkAllButton.setText(R.string.all_select)
            checkAllButton.isChecked = false
        } else {
            checkAllButton.setText(R.string.all_no_select)
            checkAllButton.isChecked = true
        }
        if (listener == null) {
            return
        }
        if (checked) {
            dismiss()
            if (listener != null) {
                listener!!.onDeselectAll()
            }
        } else if (listener != null) {
            listener!!.onCheckAllSelected()
        }
    }

    /**
     * Callbacks for the three user actions; onDeselectAll arrives after the layer has already been
     * dismissed.
     */
    interface RestoreSelectListener {
        fun onCancel()
        fun onDeselectAll()
        fun onCheckAllSelected()
    }
}
