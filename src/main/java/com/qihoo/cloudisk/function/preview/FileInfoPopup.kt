/*
 * Shows a file's name, size and modification time in an overlay popup that grows out of its own
 * top-right corner when shown and shrinks back into it when dismissed. setupView fills in the
 * texts, stores the inflated view and starts the expand animation once layout has run, and dismiss
 * plays the reverse. Both directions go through animateRect, which feeds interpolated Rects to
 * applyRect to move the view and scale it about its top-left corner.
 */
package com.qihoo.cloudisk.function.preview

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.sdk.core.util.DateFormats
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import com.qihoo.cloudisk.utils.FileSizeUtils
import com.qihoo.cloudisk.utils.OverlayPopup
import java.util.Date

class FileInfoPopup(context: Activity, private val nodeModel: NodeModel) :
    OverlayPopup(context) {
    override fun createContentView(parentView: ViewGroup): View {
        return LayoutInflater.from(parentView.context).inflate(
            R.layout.layout_file_info_pop,
            parentView, false
        )
    }

    /**
     * Set only in setupView and read by dismiss, so calling dismiss before setupView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentView : View
    override fun setupView(view: View) {
        contentView = view
        view.setVisibility(View.INVISIBLE)
        // Wait for layout so the view has its size, then expand it from the top-right corner
        view.post {
            view.setVisibility(View.VISIBLE)
            val contentRect = getViewRect(view)
            animateRect(view, collapseRect(contentRect), contentRect, null)
        }
        val title = nodeModel.getFileName()
        // modifyTime is multiplied by 1000 because Date takes milliseconds, so the value is
        // treated as seconds.
        val modifyTime = DateFormats.DateFormatter.format(Date(nodeModel.modifyTime * 1000))
        val fileSize = FileSizeUtils.formatSize(nodeModel.countSize)
        val tv_title = view.findViewById<TextView>(R.id.tvTitle)
        tv_title.text = title
        val tvDesc = view.findViewById<TextView>(R.id.tvInfo)
        val sb = StringBuilder()
        sb.append("大小：")
            .append(fileSize).append("  \n")
            .append("修改日期：").append(modifyTime)
        tvDesc.text = sb.toString()
    }

    override fun dismiss(animated: Boolean) {
        // The collapse starts from the view's current rect, so a dismiss during the opening
        // animation shrinks from its partly expanded size.
        super.dismiss(animated)
        val contentRect = getViewRect(contentView )
        val collapseRect = collapseRect(contentRect)
        animateRect(contentView , contentRect, collapseRect, null)
    }

    private fun getViewRect(view: View): Rect {
        // Scaled width and height give the visible size: width 400 at scaleX 0.5 yields right = x
        // + 200.
        return Rect(
            view.getX().toInt(),
            view.getY().toInt(),
            view.getX().toInt() + (view.getWidth() * view.getScaleX()).toInt(),
            view.getY().toInt() + (view.getHeight() * view.getScaleY()).toInt()
        )
    }

    private fun applyRect(view: View, rect: Rect) {
        view.setX(rect.left.toFloat())
        view.setY(rect.top.toFloat())
        // A top-left pivot keeps the scaled view's left and top edges at rect.left and rect.top.
        view.setPivotX(0f)
        view.setPivotY(0f)
        // Scale is the target width over the unscaled width, so a zero-width rect gives scale 0.
        view.setScaleX(rect.width().toFloat() / view.getWidth())
        view.setScaleY(rect.height().toFloat() / view.getHeight())
    }

    private fun animateRect(view: View, from: Rect, to: Rect, listener: (() -> Unit)?) {
        // Below API 21 the view jumps straight to the target rect, and the listener is never
        // invoked.
        if (Build.VERSION.SDK_INT < 21) {
            applyRect(view, to)
            return
        }
        val anim = ValueAnimator.ofObject(RectEvaluator(), from, to)
        anim.addUpdateListener { valueAnimator ->
            val rect = valueAnimator.getAnimatedValue() as Rect
            applyRect(view, rect)
            // Both callers pass null, so this callback never runs here.
            if (valueAnimator.getAnimatedFraction() == 1.0f && listener != null) {
                listener.invoke()
            }
        }
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.start()
    }

    // Zero-size rect at the top-right corner of the given rect
    private fun collapseRect(rect: Rect): Rect {
        // For (10, 20, 410, 220) this returns (410, 20, 410, 20).
        return Rect(rect.right, rect.top, rect.right, rect.top)
    }

    /**
     * Both colors the base class asks for are transparent, so the popup does not darken what lies
     * behind it.
     */
    override fun getTransparentColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getDimColor(): Int {
        return Color.TRANSPARENT
    }
}
