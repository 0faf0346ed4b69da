/*
 * Wraps a bottom MenuBarPopupWindow used in edit mode. setMenuItems builds delete (0) and retry
 * (1) entries, show and hide act only when the popup's state needs to change, and each click is
 * passed on as the item id to a SelectionListener.
 */
package com.qihoo.cloudisk.function.transport;

import android.app.Activity;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.menu.MenuBarPopupWindow;
import com.qihoo.cloudisk.widget.menu.MenuItem2;
import com.qihoo.cloudisk.widget.menu.OnMenuItemClickListener;
import com.qihoo.cloudisk.widget.menu.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输页编辑状态底部菜单
 */
public class TransportMenuHelper implements OnMenuItemClickListener {
    private MenuBarPopupWindow menu;
    private SelectionListener listener;

    public TransportMenuHelper(Activity host) {
        menu = new MenuBarPopupWindow(host);
        menu.setMenuItemClickListener(this);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    // 自定义菜单项：0 删除，1 重试
    public void setMenuItems(int... items) {
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        // The order of the arguments sets the order of the items. Ids other than 0 and 1 are
        // skipped, and a call with no ids passes an empty list to the menu.
        for (int item : items) {
            switch (item) {
                case 0:
					menuItems.add(new MenuItem2(item, R.drawable.ic_bottom_menu_delete, "删除",
							false));
                    break;
                case 1:
					menuItems.add(new MenuItem2(item, R.drawable.trans_replay, "重试",
							false));
                    break;
            }
        }
        menu.setItems(menuItems);
    }

    public MenuItem2 getMenuItem(int id) {
        // Looks up an item by the id given in setMenuItems, not by its position.
        return menu.findItemById(id);
    }

    public void dismiss() {
        menu.dismiss();
    }

    public void show() {
        // This guard stops a second show call on a popup that is already showing.
        if(menu.isShowing()) {
            return;
        }
        menu.show();
    }

    @Override
    public void onMenuItemClick(int position, MenuItem2 menuItem) {
        // Clicks made before a listener is set are dropped. The item id, not the position, is what
        // gets passed on.
        if (listener != null) {
            listener.onIndexChanged(menuItem.id);
        }
    }

    public void hide() {
        if(!menu.isShowing()) {
            return;
        }
        menu.dismiss();
    }
}
