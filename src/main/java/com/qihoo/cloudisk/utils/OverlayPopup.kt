/*
 * Shows a full-screen dimmed overlay inside an activity's window by inflating a layout into the
 * decor view, handing a holder to subclasses to fill, and fading its background in and out. show
 * must run before dismiss, setAnimationFraction or getHolderView, because those read lateinit
 * views that show assigns. The dim and transparent colors come from overridable getters read once
 * at construction. setAnimationFraction lets callers set the dim level by hand, and dismiss fades
 * out from that level. The back key always closes the overlay, and root taps close it only when
 * isOutsideTouchDismissible returns false.
 */
package com.qihoo.cloudisk.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout.LayoutParams
import com.qihoo.cloudisk.R
import kotlin.math.pow
import kotlin.math.roundToInt

abstract class OverlayPopup (
    private val activity: Activity
) {

    private lateinit var decorView: ViewGroup
    private lateinit var holderView: ViewGroup
    private lateinit var root: ViewGroup
    private lateinit var view: View
    /**
     * Invoked synchronously inside dismiss, so with animation it runs before the view is actually
     * removed.
     */
    private var dismissListener: (() -> Unit)? = null
    private var showing = false
    /**
     * Read only in show, so a change takes effect on the next show, not on an overlay already
     * displayed.
     */
    private var topMargin = 0

    fun getActivity() = activity

    fun setTopMargin(margin: Int) {
        topMargin = margin
    }

    fun getHolderView() = holderView

    fun isShowing() = showing

    fun setOnDismissListener(l: () -> Unit) {
        dismissListener = l
    }

    open fun show() {
        view = View.inflate(activity, R.layout.dialog_selection, null)
        // Throws if the window is null or its decor view is not a ViewGroup.
        decorView = activity.window?.decorView as ViewGroup
        decorView.addView(view)
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        root = view.findViewById<ViewGroup>(R.id.root)!!
        holderView = view.findViewById<ViewGroup>(R.id.list_holder_layout)!!
        root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // Keeps the content above the navigation bar when one is detected.
            bottomMargin = if (hasNavigationBar(activity)) {
                getNavigationBarHeight(activity) //将下方NavigationBar高度添加为margin
            } else {
                0
            }
            topMargin = this@OverlayPopup.topMargin
        }
        // The content is attached with its own layout params before setupView receives it, so
        // subclasses configure an already attached view.
        val content = createContentView(holderView)
        holderView.addView(content, content.layoutParams)
        setupView(content)
        if (!isOutsideTouchDismissible()) {
            root.setOnClickListener {
                this@OverlayPopup.dismiss()
            }
        }
        // ValueAnimator.ofArgb needs API 21; below that there is no fade-in and the holder keeps
        // the layout's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val color = ValueAnimator.ofArgb(transparentColor, dimColor)
            color.addUpdateListener {
                holderView.setBackgroundColor(it.animatedValue as Int)
            }
            color.duration = animationDuration
            color.start()
        }
        showing = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.focusable = View.FOCUSABLE
        }
        // The overlay takes focus so that its key listener receives the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_DOWN dismisses; the matching ACTION_UP falls through to return
                // false.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    this.dismiss()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    open fun dismiss(animate: Boolean = true) {
        // showing is cleared at once, even while the fade-out is still running.
        showing = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            // currentColor starts as dimColor and follows setAnimationFraction, so the fade starts
            // from whatever dim level is currently shown.
            val color = ValueAnimator.ofArgb(currentColor, transparentColor)
            color.addUpdateListener {
                holderView.setBackgroundColor(it.animatedValue as Int)
                // The view is removed on the final frame, when animatedFraction reaches 1.
                if (it.animatedFraction == 1f) {
                    decorView.removeView(view)
                }
            }
            color.duration = animationDuration
            color.start()
        } else {
            decorView.removeView(view)
        }
        if (dismissListener != null) {
            dismissListener!!.invoke()
        }
    }

    /**
     * Evaluated once when the object is built, so overrides of getDimColor and getTransparentColor
     * are read then, not on each show.
     */
    private val dimColor = getDimColor()
    private val transparentColor = getTransparentColor()
    private var currentColor = dimColor

    fun setAnimationFraction(f: Float) {
        // Out-of-range fractions are ignored; 0 gives the transparent color and 1 the dim color.
        if (f < 0 || f > 1) {
            return
        }
        currentColor = blendColors(f, transparentColor, dimColor)
        holderView.setBackgroundColor(currentColor)
    }

    // Interpolates the color channels in linear space (gamma 2.2), alpha linearly
    private fun blendColors(f: Float, c0: Int, c1: Int): Int {
        val endAlpha = (c1 shr 24 and 0xFF) / 255f
        val endRed = (c1 shr 16 and 0xFF) / 255f
        val endGreen = (c1 shr 8 and 0xFF) / 255f
        val endBlue = (c1 and 0xFF) / 255f
        val startAlpha = (c0 shr 24 and 0xFF) / 255f
        val startRedLinear = ((c0 shr 16 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val startGreenLinear = ((c0 shr 8 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val startBlueLinear = ((c0 and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val endRedLinear = endRed.toDouble().pow(2.2).toFloat()
        val endGreenLinear = endGreen.toDouble().pow(2.2).toFloat()
        val endBlueLinear = endBlue.toDouble().pow(2.2).toFloat()
        // Example: blending red from 0 to 255 at f = 0.5 gives linear 0.5, then 0.5^(1/2.2) ≈
        // 0.730, times 255 rounds to 186. Alpha from 0 to the default 102 at f = 0.5 gives 51.
        return ((startAlpha + (endAlpha - startAlpha) * f) * 255).roundToInt() shl 24 or
                (((startRedLinear + (endRedLinear - startRedLinear) * f).toDouble().pow(1.0 / 2.2).toFloat() * 255).roundToInt() shl 16) or
                (((startGreenLinear + (endGreenLinear - startGreenLinear) * f).toDouble().pow(1.0 / 2.2).toFloat() * 255).roundToInt() shl 8) or
                ((startBlueLinear + (endBlueLinear - startBlueLinear) * f).toDouble().pow(1.0 / 2.2).toFloat() * 255).roundToInt()
    }

    open fun hasNavigationBar(activity: Activity): Boolean {
        val resources = activity.window.decorView as ViewGroup
        // Checks each direct child of the decor view and returns true for the first whose resource
        // entry name is navigationBarBackground; children with id -1 are skipped.
        for (i in 0 until resources.childCount) {
            val id = resources.getChildAt(i).context.packageName
            if (resources.getChildAt(i).id != -1) {
                if ("navigationBarBackground" == activity.resources.getResourceEntryName(resources.getChildAt(i).id)) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("DiscouragedApi")
    private fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // If the platform dimension is not found, the id is 0 and the height returned is 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Milliseconds, used by both the fade-in in show and the fade-out in dismiss.
     */
    private var animationDuration: Long = 300L

    abstract fun createContentView(holder: ViewGroup): View

    abstract fun setupView(view: View)

    /**
     * Returning true leaves root taps without a click listener, so only the back key or a direct
     * dismiss call closes the overlay.
     */
    open fun isOutsideTouchDismissible(): Boolean {
        return false
    }

    open fun getDimColor(): Int {
        // By default this is black at alpha 102 of 255, about 40 percent opacity.
        return Color.argb(102, 0, 0, 0)
    }

    open fun getTransparentColor(): Int {
        return Color.TRANSPARENT
    }
}
