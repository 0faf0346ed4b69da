/*
 * Wraps a MenuPopup built for the activity and registers itself as the popup's click listener, so
 * a tapped item's itemId reaches the IndexListener set with setListener. setMenuItems builds the
 * item list from the ids it is given. show and hide only act when the popup's current showing
 * state calls for it.
 */
package app.transport.ui;

import android.app.Activity;

import com.qihoo.cloudisk.R;

import app.britelin.moremenu.IndexListener;
import app.britelin.moremenu.MenuItemClickListener;
import app.britelin.moremenu.MenuItemData;
import app.britelin.moremenu.MenuPopup;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuHelper implements MenuItemClickListener {
    public MenuPopup menuManager;
    public IndexListener listener;

    public ContextMenuHelper(Activity activity) {
        menuManager = new MenuPopup(activity);
        menuManager.setOnMenuItemClickListener2(this);
    }

    @Override
    public void onMenuItemClick(int index, MenuItemData itemData) {
        // Forwards itemData.itemId rather than the popup's position index. Clicks are dropped
        // while no listener is set.
        if (listener != null) {
            listener.onIndexChanged(itemData.itemId);
        }
    }

    public void hide() {
        if (menuManager.isShowing()) {
            menuManager.dismiss();
        }
    }

    public MenuItemData getMenuItem(int index) {
        return menuManager.findItem(index);
    }

    /**
     * 设置底部菜单数据
     *
     * @param menuIds 所有菜单数据 id
     */
    public void setMenuItems(int... menuIds) {
        List<MenuItemData> items = new ArrayList<>();
        for (int menuId : menuIds) {
            // Only ids 0 and 1 produce entries, each with its own icon and label. Any other id is
            // skipped, so passing neither of them sets an empty list.
            switch (menuId) {
                case 0:
                    items.add(new MenuItemData(menuId, R.drawable.ic_bottom_menu_delete,"删除", false));
                    break;
                case 1:
                    items.add(new MenuItemData(menuId, R.drawable.trans_replay,"重试", false));
                    break;
            }
        }
        menuManager.setItems(items);
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!menuManager.isShowing()) {
            menuManager.show();
        }
    }

    public void destroy() {
        menuManager.updateMenuBar();
    }
}
