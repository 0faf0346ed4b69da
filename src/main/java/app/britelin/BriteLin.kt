/*
 * Shows a banner that drops down from the top of whichever activity was most recently created or
 * resumed, waits, then slides back up and removes itself. The constructor registers lifecycle
 * callbacks on the application so a weak reference to the current activity stays up to date. show
 * reads that reference on the main thread, inflates the banner, styles it by the duration argument
 * and adds it to the activity's decor view. The slide-in animation's listener starts the slide-out
 * when slide-in ends, and the slide-out's listener detaches the banner, so each banner removes
 * itself without further calls.
 */
package app.britelin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.dialog.ToastUtils
import app.core2.DisplayUtils
import com.qihoo.cloudisk.R
import java.lang.ref.WeakReference

/**
 * 屏幕顶部垂下幕布式toast
 */
class BriteLin(application: Application) : ToastUtils.Toaster {

    /**
     * Held weakly so this application-wide toaster does not keep a destroyed activity in memory.
     * It stays null until an activity is created or resumed after construction, and show does
     * nothing while it is null or cleared.
     */
    private var currentActivity: WeakReference<Activity>? = null

    init {
        val registerActivityLiftCycle = {
            application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks{
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    currentActivity = WeakReference(activity)
                }

                // Creation and resume both overwrite the reference, so returning to an activity
                // from the back stack makes it the target again.
                override fun onActivityResumed(activity: Activity) {
                    currentActivity = WeakReference(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

            })
        }

        // Both component callbacks are empty, so configuration changes and low-memory events
        // change no state here.
        val registerConfigChangeCallbacks = {
            application.registerComponentCallbacks(object : ComponentCallbacks{
                override fun onConfigurationChanged(newConfig: Configuration) {
                }

                override fun onLowMemory() {
                }
            })
        }

        // Registration only reports activities created or resumed after this point, so the
        // instance must exist before the first activity that should show a banner.
        registerActivityLiftCycle.invoke()
        registerConfigChangeCallbacks.invoke()
    }

    override fun show(context: Context, text: CharSequence?, duration: Int) {
        // Calls from any other thread return without showing anything and are not re-posted,
        // because all view work below must happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }

        val showLater: () -> Unit = {
            show(context, text, duration)
        }

        val activity = currentActivity?.get() ?: return

        // A finishing activity is about to go away, so the whole call is retried 500 ms later on
        // the main looper. By then a newly resumed activity may have replaced currentActivity.
        if (activity.isFinishing) {
            Handler(Looper.getMainLooper()).postDelayed(showLater, 500)
            return
        }

        val layoutRes = R.layout.layout_curtain_toast
        val rootView = View.inflate(activity, layoutRes, null) as ViewGroup
        // These !! assertions throw NullPointerException if the inflated layout lacks either id.
        val textView = rootView.findViewById<TextView>(R.id.tvContent)!!
        val divider = rootView.findViewById<View>(R.id.divider)!!
        // toast type: 1 and 3 use the warning style, 2 the error style, 4 the success style
        when (duration) {
            1 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_curtain_toast_warning),
                    null,
                    null,
                    null
                )
                rootView.setBackgroundColor(Color.parseColor("#FFFAF2"))
                divider.setBackgroundColor(Color.parseColor("#FDE3BE"))
            }
            4 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_curtain_toast_success),
                    null,
                    null,
                    null
                )
                rootView.setBackgroundColor(Color.parseColor("#ECFFF4"))
                divider.setBackgroundColor(Color.parseColor("#BEEBC9"))
            }
            3 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_curtain_toast_warning),
                    null,
                    null,
                    null
                )
                rootView.setBackgroundColor(Color.parseColor("#FFFAF2"))
                divider.setBackgroundColor(Color.parseColor("#FDE3BE"))
            }
            2 -> {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_curtain_toast_error),
                    null,
                    null,
                    null
                )
                rootView.setBackgroundColor(Color.parseColor("#FFF1ED"))
                divider.setBackgroundColor(Color.parseColor("#F4DFDB"))
            }
            else -> throw IllegalArgumentException("not supported for $duration")
        }
        // A null text is shown as an empty banner rather than rejected.
        textView.text = text ?: ""
        // This single pixel value is the banner height, its hidden starting offset and its
        // slide-out target, so all three stay consistent.
        val displayHeight = DisplayUtils.dpToPx(context, 88f)
        // The banner is added directly to the decor view so it sits over the activity's content;
        // the cast throws ClassCastException if the decor view is not a FrameLayout.
        val frameLayout = activity.window.decorView as FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            displayHeight
        )
        // Values are in milliseconds: 250 for each slide and 2000 of pause before sliding out, so
        // a banner stays about 2.5 s in total (250 + 2000 + 250).
        val animationDuration = 250
        val animationStayDuration = 2000
        val animationStartDelay = 0L
        frameLayout.addView(rootView, params)
        // Starts fully above the top edge; for example, if dpToPx returns 264, translationY begins
        // at -264 and animates to 0.
        rootView.translationY = -displayHeight.toFloat()

        // view.animate() returns the same animator on every call, so when SlideOutListener later
        // sets ViewRemoveListener, it replaces this listener and the slide-out's end does not
        // start another slide-out.
        val slideInAnimation = rootView.animate()
            .translationY(0f)
            .setDuration(animationDuration.toLong())
            .setListener(SlideOutListener(
                rootView,
                displayHeight,
                animationDuration,
                animationStayDuration,
                frameLayout
            ))
            .setStartDelay(animationStartDelay)
            .setInterpolator(DecelerateInterpolator())

        slideInAnimation.start()
    }

    /**
     * Receives the same height, slide duration and pause used for slide-in, so the banner leaves
     * at the same speed it arrived.
     */
    private class SlideOutListener(
        private val group: ViewGroup,
        private val offset: Int,
        private val duration: Int,
        private val delay: Int,
        private val layout: FrameLayout
    ) : AnimatorListenerAdapter(){
        override fun onAnimationEnd(animation: Animator) {
            val slideOutAnimation = group.animate()
                .translationY(-offset.toFloat())
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
                .setInterpolator(AccelerateInterpolator())
                .setListener(ViewRemoveListener(layout, group))
            slideOutAnimation.start()
        }

        private class ViewRemoveListener(
            private val layout: FrameLayout,
            private val group: ViewGroup
        ) : AnimatorListenerAdapter(){
            override fun onAnimationCancel(animator: Animator) {
                super.onAnimationCancel(animator)
            }

            /**
             * Each show call inflates its own view, so overlapping calls stack separate banners,
             * and each one is removed only by its own listener.
             */
            override fun onAnimationEnd(animation: Animator) {
                layout.removeView(group)
            }
        }

    }

}
