/*
 * A bottom-sheet menu dialog built on SelectionDialog. createContentView inflates the sheet and
 * ties its BottomSheetBehavior to the dialog's closing. onViewCreated fills the container with one
 * row per MenuItemData plus a cancel row, then slides the container up once it has been measured;
 * dismiss slides it back down. show and dismiss each post a string tag on RxBus so other code can
 * react to the menu opening and closing.
 */
package app.britelin.moremenu

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.common.util.SelectionDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hwangjr.rxbus.RxBus
import com.qihoo.cloudisk.R

class MoreMenuDialog(
    context: Activity,
    val listener: MenuItemClickListener,
    private val moreItems: List<MenuItemData>
) : SelectionDialog(
    context
) {

    override fun createContentView(parentView: ViewGroup): View {
        val inflater = LayoutInflater.from(parentView.context)
        val contentView = inflater.inflate(R.layout.dialog_more_menu_items, parentView, false)
        val nestedScrollView = contentView.findViewById<View>(R.id.nestedScrollView)
        val layoutParams = nestedScrollView.layoutParams as CoordinatorLayout.LayoutParams

        val behavior = layoutParams.behavior

        // With a peek height of 0 and hiding allowed, the sheet opens expanded and has no partly
        // visible resting state. Every drag offset is forwarded to setAnimationFraction.
        if (behavior is BottomSheetBehavior<*>) {
            behavior.peekHeight = 0
            behavior.isHideable = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, offset: Float) {
                    setAnimationFraction(offset)
                }

                // Because the peek height is 0, a collapsed sheet shows nothing, so collapsing is
                // treated as closing.
                override fun onStateChanged(bottomSheet: View, state: Int) {
                    if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                        // 关闭dialog
                        dismiss()
                    }
                }
            })
        }
        return contentView
    }

    private lateinit var panelLayout: View

    /**
     * Reads panelLayout, which is only assigned in onViewCreated, so calling this earlier throws
     * UninitializedPropertyAccessException. Each call slides the panel down by its full measured
     * height and posts the dismiss tag, including dismissals caused by collapsing the sheet.
     */
    override fun dismiss(animated: Boolean) {
        super.dismiss(animated)
        val offset = panelLayout.measuredHeight.toFloat()
        panelLayout.animate()
            .translationY(offset)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        RxBus.get().post("TAG_MORE_MENUS_DIALOG_DISMISS", "")
    }

    override fun onViewCreated(contentView: View) {
        val itemsContainerLayout =
            contentView.findViewById<LinearLayout>(R.id.itemsContainer)
        // menuId is pre-incremented before use, so the first item reports id 3, the second 4, and
        // so on. finalMenuId fixes the value for each row's click handler.
        var menuId = 2
        for (menuItem in moreItems) {
            // 创建子菜单选项并添加到container中
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.layout_more_menu_item, itemsContainerLayout, false)
            val ivIcon = inflate.findViewById<ImageView>(R.id.ivIcon)
            val txtTitle = inflate.findViewById<TextView>(R.id.tvTitle)
            txtTitle.text = menuItem.title
            ivIcon.setImageResource(menuItem.iconRes)
            itemsContainerLayout.addView(inflate)
            val finalMenuId = ++menuId
            inflate.setOnClickListener {
                // The dialog is dismissed before the listener is notified of the chosen item.
                dismiss()
                listener.onMenuItemClick(finalMenuId, menuItem)
            }
        }
        // The cancel row is always added after every item and only dismisses; the listener is not
        // called.
        val cancelItem = LayoutInflater.from(context)
            .inflate(R.layout.layout_more_menu_cancel, itemsContainerLayout, false)
        itemsContainerLayout.addView(cancelItem)
        cancelItem.setOnClickListener {
            dismiss()
        }

        // This is the same itemsContainer view filled above, now kept for the enter and exit
        // animations.
        panelLayout = contentView.findViewById(R.id.itemsContainer)
        // Hidden until the posted block runs, because measuredHeight is 0 before measurement. For
        // example, a container measured at 600 px starts at translationY 600 and slides up to 0.
        panelLayout.visibility = View.INVISIBLE
        panelLayout.alpha = 0f
        contentView.post {
            panelLayout.visibility = View.VISIBLE
            panelLayout.alpha = 1f
            val offset = panelLayout.measuredHeight.toFloat()
            panelLayout.translationY = offset
            panelLayout.animate()
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }

    /**
     * The show tag is posted after super.show(), so listeners hear about the menu only once the
     * dialog has been shown.
     */
    override fun show() {
        super.show()

        RxBus.get().post("TAG_SHOW_MORE_MENUS_DIALOG", "")
    }

}
