/*
 * Shows a file node's name, size and modification time in a popup that grows out of its own
 * top-right corner when shown and shrinks back into that corner on dismiss. onViewCreated stores
 * and hides the content view, fills in the text, and posts animateIn so the view is laid out
 * before its size is read. Every animation goes through animateRect, which feeds interpolated
 * rectangles to applyRect. getViewRect reads the current rectangle back, and it depends on the
 * zero pivot that applyRect sets.
 */
package app.file.dialog

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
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
import app.common.dialog.DateFormats
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.util.SelectionDialog
import app.common.util.SizeFormatter
import java.util.Date

class FileInfoDialog(context: Activity, private val fileNode: NodeModel) : SelectionDialog(context) {
    /**
     * Assigned in onViewCreated; dismiss reads it, so onViewCreated must have run first.
     */
    lateinit var contentView:View

    // 设置view的rect位置信息
    private fun applyRect(view: View, rect:Rect){
        // Places the view's top-left at the rect's corner and scales around that corner, using the
        // unscaled size as the base; e.g. a 50×40 rect on a 100×80 view gives scaleX and scaleY of
        // 0.5.
        view.x = rect.left.toFloat()
        view.y = rect.top.toFloat()
        view.pivotX = 0f
        view.pivotY = 0f
        view.scaleX = rect.width().toFloat()/view.width
        view.scaleY = rect.height().toFloat()/view.height
    }

    private fun topRightRect(rect: Rect): Rect {
        // Zero-size rect at the input's top-right; e.g. (10,20,110,220) becomes (110,20,110,20),
        // which applyRect turns into scale 0 at x=110, y=20.
        return  Rect(rect.right,rect.top,rect.right,rect.top)
    }

    private fun animateRect(view: View,fromRect:Rect, toRect:Rect,lambda: (() -> Unit)? = null) {
        // Below Lollipop the view jumps straight to toRect and lambda is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val rectAnimator = ValueAnimator.ofObject(RectEvaluator(), fromRect, toRect)
            rectAnimator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Rect
                applyRect(view, value)
                // Runs lambda on the update where the animation reaches its end.
                if (valueAnimator.animatedFraction == 1.0f) {
                    lambda?.invoke()
                }
            }
            rectAnimator.interpolator = AccelerateDecelerateInterpolator()
            rectAnimator.setDuration(200).start()
        } else {
            applyRect(view,toRect)
        }
    }

    private fun getViewRect(view: View): Rect {
        // Uses the scaled size, so mid-animation it returns the on-screen rect, which matches
        // applyRect's output because the pivot is the top-left.
        return Rect(
                view.x.toInt(),
                view.y.toInt(),
                view.x.toInt()+(view.width*view.scaleX).toInt(),
                view.y.toInt()+(view.height*view.scaleY).toInt(),
        )
    }

    override fun createContentView(parentView: ViewGroup): View {
        val animateView = LayoutInflater.from(parentView.context).inflate(R.layout.layout_file_info_pop,parentView,false)
        return animateView
    }

    override fun dismiss(animated: Boolean) {
        super.dismiss(animated)
        // Shrinks from wherever the view currently is, even mid-grow, toward the top-right corner;
        // no end callback is passed.
        val rect = getViewRect(contentView)
        val to = topRightRect(rect)
        animateRect(contentView,rect,to)
    }

    private fun animateIn(contentView:View){
        contentView.visibility = View.VISIBLE
        // No applyRect has run yet, so scale is 1 and this is the laid-out bounds.
        val formRect = getViewRect(contentView)
        // 将from的大小缩放成0
        val toRect = topRightRect(formRect)
        // 动画显示
        animateRect(contentView,toRect,formRect)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(contentView: View) {
        this.contentView = contentView
        // Kept invisible until the posted animateIn runs, so the full-size popup is not drawn
        // before the grow starts.
        contentView.visibility = View.INVISIBLE
        contentView.post { animateIn(contentView) }

        // 设置文件信息
        val name = fileNode.getFileName()
        // Date takes milliseconds, so modifyTime is scaled by 1000; e.g. 90 becomes 90,000.
        val time = DateFormats.dateFormat.format(Date(fileNode.modifyTime*1000))
        val size = SizeFormatter.formatFileSize(fileNode.countSize)
        contentView.findViewById<TextView>(R.id.tvTitle).text =name
        contentView.findViewById<TextView>(R.id.tvInfo).text ="大小："+size+"  \n修改日期："+time
    }

    override fun getStartColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getEndColor(): Int {
        return Color.TRANSPARENT
    }
}
