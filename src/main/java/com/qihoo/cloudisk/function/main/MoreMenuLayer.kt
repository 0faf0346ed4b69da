/*
 * Presents menu items in a bottom-sheet overlay, with one inflated row per MenuItem2 plus a
 * trailing cancel row. createContentView sets up the sheet so that collapsing it dismisses the
 * popup and sliding it drives the overlay's animation fraction. setupView builds the rows and
 * slides the panel up once layout is done. Clicking a row dismisses the popup and then reports the
 * row's position to the listener. show and dismiss each post an RxBus event.
 */
package com.qihoo.cloudisk.function.main

import android.app.Activity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.utils.OverlayPopup
import com.qihoo.cloudisk.widget.menu.MenuItem2
import com.qihoo.cloudisk.widget.menu.OnMenuItemClickListener

class MoreMenuLayer(
        context: Activity,
        val listener: OnMenuItemClickListener,
        private var items: List<MenuItem2>) : OverlayPopup(context) {

    /**
     * Assigned in setupView and read in dismiss, so calling dismiss before setupView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var panelLayout: View

    override fun createContentView(parentView: ViewGroup): View {
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.dialog_more_menu_items,
                parentView, false)
        val nestedScrollView = view.findViewById<View>(R.id.nestedScrollView)
        val clp = nestedScrollView.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = clp.behavior
        if (behavior is BottomSheetBehavior<*>) {
            val bottomSheetBehavior = behavior as BottomSheetBehavior<View>?
            bottomSheetBehavior?.let {
                // With a peek height of 0 and hiding allowed, the collapsed state shows nothing,
                // and the callback below treats reaching the collapsed state as a dismissal.
                it.peekHeight = 0
                it.isHideable = true
                it.state = BottomSheetBehavior.STATE_EXPANDED
                it.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(view: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dismiss()
                        }
                    }

                    override fun onSlide(view: View, slideOffset: Float) {
                        // In BottomSheetBehavior, slideOffset is 1 when the sheet is expanded and
                        // 0 when it is collapsed, and it is passed through unchanged.
                        setAnimationFraction(slideOffset)
                    }
                })
            }
        }
        return view
    }

    override fun setupView(contentView: View) {
        val container = contentView.findViewById<LinearLayout>(R.id.itemsContainer)
        // Reported positions start at 2, so the first item reports 2 and the second reports 3. The
        // cancel row gets no position.
        var position = 2
        items.forEach {
            val menu = LayoutInflater.from(getActivity()).inflate(R.layout.layout_more_menu_item,
                    container, false)
            val ivIcon = menu.findViewById<ImageView>(R.id.ivIcon)
            val tvTitle = menu.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = it.title
            ivIcon.setImageResource(it.iconRes)
            container.addView(menu)
            // Copies the counter so each click listener keeps its own index instead of sharing the
            // variable that position++ keeps changing.
            val index = position
            menu.setOnClickListener { view ->
                dismiss()
                listener.onMenuItemClick(index, it)
            }
            position++
        }

        val cancel = LayoutInflater.from(getActivity()).inflate(R.layout.layout_more_menu_cancel, container, false)
        container.addView(cancel)
        cancel.setOnClickListener {
            dismiss()
        }

        panelLayout = contentView.findViewById<View>(R.id.itemsContainer)
        panelLayout.visibility = View.INVISIBLE
        panelLayout.alpha = 0.0f

        // Posting defers this until after layout, so measuredHeight is known. The panel then
        // starts one full height below its place and animates up to 0.
        contentView.post {
            panelLayout.visibility = View.VISIBLE
            panelLayout.alpha = 1.0f
            val height = panelLayout.measuredHeight.toFloat()
            panelLayout.translationY = height
            panelLayout.animate()
                    .translationY(0.0f).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }

    }

    override fun show() {
        super.show()
        RxBus.get().post("TAG_SHOW_MORE_MENUS_DIALOG", "")
    }


    override fun dismiss(bool: Boolean) {
        super.dismiss(bool)
        // Slides the panel back down by its measured height after the base dismissal.
        val height = panelLayout.measuredHeight.toFloat()
        panelLayout.animate()
                .translationY(height).setInterpolator(AccelerateDecelerateInterpolator()).start()
        RxBus.get().post("TAG_MORE_MENUS_DIALOG_DISMISS", "")
    }

}
