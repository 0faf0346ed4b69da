/*
 * Drives the member-list selection UI: a check-all bar plus a bottom menu bar whose entries are
 * rebuilt for each state. A preset such as showDeleteMenu or showFullMenu clears menuItems,
 * appends action entries and pushes them to the bottom menu with showMenu. Check-all events, menu
 * clicks and open/close notices all go to one MenuActionListener.
 */
package com.qihoo.cloudisk.function.member.list;

import android.app.Activity;
import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.menu.CheckAllBar;
import com.qihoo.cloudisk.widget.menu.MenuBarItem;
import com.qihoo.cloudisk.widget.menu.MenuBarPopupWindow;
import com.qihoo.cloudisk.widget.menu.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MemberMenuHelper {
    private final MenuBarPopupWindow bottomMenu;
    private final CheckAllBar popupMenu;
    private final MenuActionListener listener;
    private final Context context;
    private final List<MenuBarItem> menuItems = new ArrayList<>();

    /**
     * The same listener gets check-all events from the bar, since MenuActionListener extends
     * CheckAllListener, and menu actions through createClickListener. Every callback site here
     * checks it for null.
     */
    public MemberMenuHelper(Activity activity, MenuActionListener listener) {
        this.context = activity;
        this.listener = listener;
        this.popupMenu = new CheckAllBar(activity);
        this.popupMenu.setCheckAllListener(listener);
        this.bottomMenu = new MenuBarPopupWindow(activity);
        this.bottomMenu.setMenuItemClickListener(createClickListener());
    }

    /**
     * Maps action codes to an icon and label: 1 is delete, 2 is edit and 3 is check invite URL.
     * Any other code returns without adding anything. Entries are appended without deduplication
     * and reach the bottom menu only when showMenu calls setItems.
     */
    public void addMenuItem(int menuAction) {
        int icon;
        int text;
        switch (menuAction) {
            case 1:
                icon = R.drawable.ic_bottom_menu_delete;
                text = R.string.delete;
                break;
            case 2:
                icon = R.drawable.edit_invite;
                text = R.string.edit;
                break;
            case 3:
                icon = R.drawable.check_url;
                text = R.string.check_invite_url;
                break;
            default:
                return;
        }
        MenuBarItem newItem = new MenuBarItem(menuAction, icon, context.getText(text));
        menuItems.add(newItem);
    }


    /**
     * True selects all on the bar and false deselects all, before both the bar and the bottom menu
     * are shown. menuItems is left unchanged.
     */
    public void toggleMenu(boolean showPopupMenu) {
        if (showPopupMenu) {
            popupMenu.selectAll();
        } else {
            popupMenu.deselectAll();
        }
        popupMenu.show();
        bottomMenu.show();
        if (listener != null) {
            listener.onMenuOpened();
        }
    }

    public void clearMenuItems() {
        menuItems.clear();
    }

    /**
     * Every preset below calls clearMenuItems before this, so entries from the previous preset do
     * not carry over.
     */
    public void showMenu() {
        bottomMenu.setItems(menuItems);
        bottomMenu.attachAndAnimateIn();
    }

    public void hideMenu() {
        popupMenu.hide();
        bottomMenu.dismiss();
        if (listener != null) {
            listener.onMenuClosed();
        }
    }

    /**
     * A local variable named listener shadows the field, hence MemberMenuHelper.this.listener. The
     * clicked item's id is forwarded to onMenuAction, and each call builds a new instance.
     */
    public OnMenuItemClickListener createClickListener() {
        OnMenuItemClickListener listener = new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int groupId, MenuBarItem item) {
                if (MemberMenuHelper.this.listener != null) {
                    MemberMenuHelper.this.listener.onMenuAction(item.id);
                }
            }
        };
        return listener;
    }

    /**
     * Unlike the other presets, it also shows the bottom menu, hides the check-all bar and reports
     * the menu as opened, leaving only the edit entry.
     */
    public void showEditMenu() {
        bottomMenu.show();
        popupMenu.hide();
        clearMenuItems();
        addMenuItem(2);
        showMenu();
        if (listener != null) {
            listener.onMenuOpened();
        }
    }

    public void showDeleteMenu() {
        clearMenuItems();
        addMenuItem(1);
        showMenu();
    }

    /**
     * Entries appear in the order they are appended: check invite URL, edit, delete.
     */
    public void showFullMenu() {
        clearMenuItems();
        addMenuItem(3);
        addMenuItem(2);
        addMenuItem(1);
        showMenu();
    }

    public void showEditDeleteMenu() {
        clearMenuItems();
        addMenuItem(2);
        addMenuItem(1);
        showMenu();
    }

    /**
     * Runs the same steps as showDeleteMenu.
     */
    public void resetDeleteMenu() {
        clearMenuItems();
        addMenuItem(1);
        showMenu();
    }

    public interface MenuActionListener extends CheckAllBar.CheckAllListener {
        void onMenuAction(int action);

        void onMenuOpened();

        void onMenuClosed();
    }
}
