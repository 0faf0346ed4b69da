/*
 * Shows a full-window dimmed overlay on top of the activity's decor view, and subclasses fill it
 * through createContentView and onViewCreated. show inflates the overlay and fits its root between
 * the given top margin and any navigation bar. It then fades the holder background from endColor
 * to startColor and takes focus so the back key reaches onBackKey. dismiss fades back to endColor
 * and detaches the overlay on the last frame, or detaches it at once without animation.
 * setAnimationFraction lets a caller set the dim level by hand through blendColor, and that level
 * becomes the start of the dismiss fade.
 */
package app.common.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qihoo.cloudisk.R
import kotlin.math.pow
import kotlin.math.roundToInt

abstract class SelectionDialog(val context: Activity) {

    /**
     * Container that receives the subclass content; it is assigned in show, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var holderView: ViewGroup
        private set
    private lateinit var decorView: ViewGroup
    private lateinit var view: View
    private lateinit var root: ViewGroup

    private var showing = false
    private var topMargin = 0
    private var dismissListener: (() -> Unit)? = null

    /**
     * Computed during construction by calling the open getters, so overrides run before any
     * subclass property is initialised and must not read one.
     */
    private val startColor = getStartColor()
    private val endColor = getEndColor()

    /**
     * Start point of the dismiss fade; only setAnimationFraction changes it, so without that call
     * dismiss fades from startColor.
     */
    private var currentColor = startColor
    private var animationDuration = 300L

    fun setTopMargin(value: Int) {
        this.topMargin = value
    }

    fun setOnDismissListener(listener: () -> Unit) {
        this.dismissListener = listener
    }

    fun isShowing(): Boolean {
        return showing
    }

    open fun show() {
        view = View.inflate(context, R.layout.dialog_selection, null)
        decorView = context.window?.decorView as ViewGroup
        decorView.addView(view)
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        root = view.findViewById<View>(R.id.root)!! as ViewGroup
        holderView = view.findViewById<View>(R.id.list_holder_layout)!! as ViewGroup

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The bottom margin equals the system navigation_bar_height dimension only when
        // hasNavigationBar finds the bar's background view; otherwise the root reaches the bottom
        // edge.
        if (hasNavigationBar(context)) {
            layoutParams.bottomMargin = getNavigationBarHeight(context)
        } else {
            layoutParams.bottomMargin = 0
        }
        layoutParams.topMargin = topMargin
        root.layoutParams = layoutParams

        val contentView = createContentView(holderView)
        holderView.addView(contentView, contentView.layoutParams)

        onViewCreated(contentView)

        if (isDismissOnTouchOutside().not()) {
            root.setOnClickListener { onRootClick(it) }
        }

        // ValueAnimator.ofArgb exists from API 21, so on older releases no fade runs and this code
        // sets no background on the holder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Fades from endColor up to startColor; with the defaults that is transparent black to
            // 0x66000000 (alpha 102, 40 %) over 300 ms.
            val colorAnimator = ValueAnimator.ofArgb(endColor, startColor)
            colorAnimator.addUpdateListener { onShowAnimationUpdate(it) }
            colorAnimator.duration = animationDuration
            colorAnimator.start()
        }

        showing = true

        // The view must be focusable and hold focus, otherwise the key listener below never
        // receives the back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.focusable = View.FOCUSABLE
        }
        view.isFocusableInTouchMode = true
        view.requestFocus()

        view.setOnKeyListener { v, keyCode, event -> onBackKey(v, keyCode, event) }
    }

    private fun onShowAnimationUpdate(animator: ValueAnimator) {
        val value = (animator.animatedValue) as Int
        holderView.setBackgroundColor(value)
    }

    private fun onRootClick(view: View) {
        dismiss()
    }

    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event is consumed; the matching up event returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            dismiss()
            return true
        }
        return false
    }

    /**
     * Marks the dialog hidden and calls the listener at once, before any fade ends, so while
     * animating the listener still sees the overlay attached; decorView and view come from show,
     * which must have run first.
     */
    open fun dismiss(animate: Boolean = true) {
        showing = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            val colorAnimator = ValueAnimator.ofArgb(currentColor, endColor)
            colorAnimator.addUpdateListener { onDismissAnimationUpdate(it) }
            colorAnimator.duration = animationDuration
            colorAnimator.start()
        } else {
            decorView.removeView(view)
        }
        dismissListener?.invoke()
    }

    private fun onDismissAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        holderView.setBackgroundColor(value)
        // The overlay is detached only on the final frame, where the fraction reaches exactly 1.
        if (animator.animatedFraction == 1F) {
            decorView.removeView(view)
        }
    }

    open fun isDismissOnTouchOutside(): Boolean {
        return false
    }

    abstract fun createContentView(parent: ViewGroup): View

    abstract fun onViewCreated(view: View)

    open fun getStartColor(): Int {
        // Packs alpha 102 with zero red, green and blue, giving 0x66000000.
        return 102 shl 24 or (0 shl 16) or (0 shl 8) or 0
    }

    open fun getEndColor(): Int {
        // 0 is fully transparent black.
        return 0
    }

    /**
     * Values outside 0..1 are ignored; 0 gives endColor and 1 gives startColor, so with the
     * defaults 0.5 yields alpha 0.2 × 255 = 51, that is 0x33000000.
     */
    fun setAnimationFraction(fraction: Float) {
        if (fraction < 0 || fraction > 1) {
            return
        }
        currentColor = blendColor(fraction, endColor, startColor)
        holderView.setBackgroundColor(currentColor)
    }

    // Blends two ARGB colors, mixing the RGB channels in linear (gamma 2.2) space
    fun blendColor(weight: Float, a: Int, b: Int): Int {
        val alpha1 = (a shr 24 and 0xFF) / 255f
        val r1 = ((a shr 16 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val g1 = ((a shr 8 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val b1 = ((a and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val r2 = ((b shr 16 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val g2 = ((b shr 8 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val b2 = ((b and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val r = r1 + (r2 - r1) * weight
        val g = g1 + (g2 - g1) * weight
        val blue = b1 + (b2 - b1) * weight
        // Alpha is mixed directly, without the gamma step used for the colour channels.
        val alpha = alpha1 + ((b shr 24 and 0xFF) / 255f - alpha1) * weight
        // Example: weight 0.5 between black and white gives 0.5 in linear space, and 0.5^(1/2.2) ×
        // 255 rounds to 186 rather than 128.
        val rgb1 = r.toDouble().pow(0.45454545454545453).toFloat() * 255f
        val rgb2 = g.toDouble().pow(0.45454545454545453).toFloat() * 255f
        val rgb3 = blue.toDouble().pow(0.45454545454545453).toFloat() * 255f

        return (alpha * 255f).roundToInt() shl 24 or (rgb1.roundToInt() shl 16) or (rgb2.roundToInt() shl 8) or rgb3.roundToInt()
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // getIdentifier returns 0 when the platform has no such dimension, which falls through to
        // a height of 0.
        val resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    open fun hasNavigationBar(activity: Activity): Boolean {
        // Checks every direct child of the decor view and answers true on the first whose resource
        // entry name is navigationBarBackground; children without an id are skipped.
        val decorView = activity.window.decorView as ViewGroup
        var i = 0
        val count = decorView.childCount
        while (i < count) {
            val childView = decorView.getChildAt(i)
            childView.context.packageName
            val id = childView.id
            if (id != View.NO_ID && "navigationBarBackground" == activity.resources.getResourceEntryName(id)) {
                return true
            } else {
                i++
            }
        }
        return false
    }
}
