/*
 * Shows a bottom-sheet menu of file operations for one node and forwards the chosen operation to a
 * FileActionDelegate. The init block picks the entries from menuType and the account's auto-renew
 * flag. onViewCreated inflates one row per entry and slides the panel up once it has been laid
 * out. createContentView configures the sheet's BottomSheetBehavior so that dragging it to
 * collapsed dismisses the dialog, and it feeds the drag offset to setAnimationFraction. A row tap
 * dismisses first, then passes the item's id and the node to the delegate. panelLayout is set in
 * onViewCreated, and both the show and dismiss animations depend on it.
 */
package app.file.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.qihoo.cloudisk.R
import app.cloud.client.feature.account.AccountManager
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel
import app.common.util.SelectionDialog
import app.britelin.moremenu.MenuItemData
import app.fileaction.handler.FileActionDelegate

class NodeOpsDialog(context:Activity,
                    val nodeModel: NodeModel,
                    private var fileActionHandler: FileActionDelegate,
                    menuType:Int) :SelectionDialog(context)  {

    /**
     * Filled once in init; onViewCreated adds rows in this list's order.
     */
    private val menuItems = arrayListOf<MenuItemData>()
    private lateinit var panelLayout: View

    init {
        // The first argument is the id later handed to handleAction; the icon and title resources
        // follow it.
        val shareMenu = MenuItemData(20,R.drawable.ic_bottom_menu_share_link,context.getString(R.string.share))
        val deleteMenu = MenuItemData(4,R.drawable.ic_bottom_menu_delete,context.getString(R.string.delete))
        val moveMenu = MenuItemData(6,R.drawable.ic_bottom_menu_move,context.getString(R.string.move))
        val renameMenu = MenuItemData(5,R.drawable.ic_bottom_menu_rename,context.getString(R.string.rename))
        val moveInSafeMenu = MenuItemData(7,R.drawable.ic_bottom_menu_move_in_safebox,context.getString(R.string.move2safe_box))
        val moveOutSafeMenu = MenuItemData(13,R.drawable.ic_bottom_menu_move_out_safebox,context.getString(R.string.safe_box_move_out))

        // Read once at construction; a later change to the flag does not affect an open dialog.
        val isAutoRenew = AccountManager.getInstance().isAutoRenew
        // Type 1 lists share, delete, move and rename; types 2 and 3 keep only delete and rename;
        // type 4 lists delete, move and rename plus move-out instead of move-in. Any other value
        // leaves the list empty, so only the cancel button appears. E.g. type 4 with isAutoRenew
        // false gives three rows.
        when(menuType){
            1 ->{
                menuItems.add(shareMenu)
                menuItems.add(deleteMenu)
                menuItems.add(moveMenu)
                menuItems.add(renameMenu)

                if(isAutoRenew) menuItems.add(moveInSafeMenu)
            }
            2,
            3-> {
                menuItems.add(deleteMenu)
                menuItems.add(renameMenu)

                if(isAutoRenew) menuItems.add(moveInSafeMenu)
            }
            4->{
                menuItems.add(deleteMenu)
                menuItems.add(moveMenu)
                menuItems.add(renameMenu)
                if(isAutoRenew) menuItems.add(moveOutSafeMenu)
            }
        }
    }


    override fun createContentView(parentView: ViewGroup): View {
        val animateView = LayoutInflater.from(parentView.context).inflate(R.layout.dialog_node_ops,parentView,false)

        val bottomSheet = animateView.findViewById<View>(R.id.nestedScrollView)
        val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        // If the sheet's behavior is not a BottomSheetBehavior, none of this setup or callback is
        // applied.
        if(behavior is BottomSheetBehavior<*>){
            // A peek height of 0 on a hideable sheet makes the collapsed state show nothing, which
            // is why the callback treats collapse as closing.
            behavior.peekHeight = 0
            behavior.isHideable = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetCallback: BottomSheetCallback = object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Forwards the sheet's slide offset to setAnimationFraction while the user
                    // drags.
                    setAnimationFraction(slideOffset)
                }
            }
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        return animateView
    }


    override fun dismiss(animated: Boolean) {
        super.dismiss(animated)
        // Slides the panel down by its full measured height, the reverse of showPanelAnimation.
        val distanceY:Float = ((panelLayout.measuredHeight).toFloat())
        panelLayout.animate()
            .translationY(distanceY)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }


    private fun showPanelAnimation() {
        // 滑动动画
        panelLayout.alpha = 1f
        // Posted from onViewCreated, so measuredHeight is known; the panel starts one panel height
        // down and animates back to zero.
        val distanceY:Float = ((panelLayout.measuredHeight).toFloat())
        panelLayout.translationY =distanceY
        panelLayout.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    override fun onViewCreated(contentView: View) {
        panelLayout = contentView.findViewById(R.id.panelLayout)
        // Transparent until showPanelAnimation runs, so the panel is not drawn at rest before it
        // slides in.
        panelLayout.alpha = 0f
        contentView.post { showPanelAnimation() }

        // 添加列表item
        val itemsContainer = contentView.findViewById<LinearLayout>(R.id.itemsContainer)
        menuItems.forEach {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_op_item,itemsContainer,false)
            val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = it.title
            ivIcon.setImageResource(it.iconRes)
            itemsContainer.addView(view)
            // Naming the lambda parameter view keeps it bound to the forEach MenuItemData.
            view.setOnClickListener {view->
                onItemClick(it,view)
            }
        }

        // 设置取消事件
        val btnCancel = contentView.findViewById<View>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            onCancelClick(it)
        }
    }

    private fun onItemClick(menuBarItem: MenuItemData,view: View){
        // Dismisses before handing off, so the delegate runs while the close animation plays.
        dismiss()
        // The single node is passed as both list arguments.
        fileActionHandler.handleAction(menuBarItem.itemId, listOf(nodeModel), listOf(nodeModel))
    }
    private fun onCancelClick(view: View){
        dismiss()
    }

}
