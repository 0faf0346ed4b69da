/*
 * Drives the action menu for members, pairing a CheckAllBar with a MenuPopup. The show methods
 * rebuild the item list from fixed ids and push it to the popup. Menu clicks are routed to the
 * listener as the item id, and the listener also receives check-all events from the bar.
 * updateAdminMenu, showEditMenu and dismiss show or hide both parts and tell the listener.
 */
package app.member.list;

import android.app.Activity;
import android.content.Context;

import com.qihoo.cloudisk.R;

import app.britelin.moremenu.CheckAllBar;
import app.britelin.moremenu.MenuItemClickListener;
import app.britelin.moremenu.MenuItemData;
import app.britelin.moremenu.MenuPopup;

import java.util.ArrayList;
import java.util.List;

public class MemberPopupMenu {
    /**
     * Despite the name, this holds the MemberMenuListener, and it may be null.
     */
    public final MemberMenuListener adapter;
    public final Context context;
    public final List<MenuItemData> menuItems = new ArrayList();
    public final CheckAllBar menuManager;
    public final MenuPopup popup;

    public MemberPopupMenu(Activity activity, MemberMenuListener listener) {
        context = activity;
        adapter = listener;
        this.menuManager = new CheckAllBar(activity);
        // The listener doubles as the bar's CheckAllListener, which MemberMenuListener extends.
        menuManager.setListener2(listener);
        popup = new MenuPopup(activity);
        popup.setOnMenuItemClickListener2(createCallback());
    }

    public static MemberMenuListener getAdapter(MemberPopupMenu memberPopupMenu) {
        return memberPopupMenu.adapter;
    }

    public void addMenuItem(int id) {
        int iconRes;
        int textRes;
        // Id 1 is delete, 2 is edit and 3 is check invite URL. Any other id adds nothing.
        if (id != 1) {
            if (id != 2) {
                if (id == 3) {
                    iconRes = R.drawable.check_url;
                    textRes = R.string.check_invite_url;
                } else {
                    return;
                }
            } else {
                iconRes = R.drawable.edit_invite;
                textRes = R.string.edit;
            }
        } else {
            iconRes = R.drawable.ic_bottom_menu_delete;
            textRes = R.string.delete;
        }
        // The text is resolved from the string resource when the item is added.
        menuItems.add(new MenuItemData(id, iconRes, context.getText(textRes)));
    }

    public void clearItems() {
        menuItems.clear();
    }

    public void dismiss() {
        menuManager.hide();
        // Both parts are hidden before the listener is told.
        popup.dismiss();
        MemberMenuListener memberMenuListener = adapter;
        if (memberMenuListener != null) {
            memberMenuListener.onDismiss();
        }
    }

    public MenuItemClickListener createCallback() {
        return new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(int i, MenuItemData menuItemData) {
                if (MemberPopupMenu.getAdapter(MemberPopupMenu.this) != null) {
                    // Only the item id reaches the listener, not the position or the item data.
                    MemberPopupMenu.getAdapter(MemberPopupMenu.this).onMenuItemClicked(menuItemData.itemId);
                }
            }
        };
    }

    public void showDeleteOnly() {
        clearItems();
        addMenuItem(1);
        refreshPopup();
    }

    /**
     * Same steps as showDeleteOnly.
     */
    public void showDeleteOnlyAgain() {
        clearItems();
        addMenuItem(1);
        refreshPopup();
    }

    public void showEditAndDelete() {
        clearItems();
        addMenuItem(2);
        addMenuItem(1);
        refreshPopup();
    }

    /**
     * Items appear in the order they are added: check URL, then edit, then delete.
     */
    public void showAllActions() {
        clearItems();
        addMenuItem(3);
        addMenuItem(2);
        addMenuItem(1);
        refreshPopup();
    }

    public void updateAdminMenu(boolean allChecked) {
        if (allChecked) {
            // The bar's check state is set before it is shown, so it opens with the right state.
            menuManager.setAllChecked();
        } else {
            menuManager.setAllUnchecked();
        }
        menuManager.show();
        popup.show();
        MemberMenuListener memberMenuListener = adapter;
        if (memberMenuListener != null) {
            memberMenuListener.onMenuChanged();
        }
    }

    public void showEditMenu() {
        // Here the popup is shown before its items are replaced with the single edit entry.
        popup.show();
        menuManager.hide();
        clearItems();
        addMenuItem(2);
        refreshPopup();
        MemberMenuListener memberMenuListener = adapter;
        if (memberMenuListener != null) {
            memberMenuListener.onMenuChanged();
        }
    }

    public void refreshPopup() {
        // Items must be set before updateMenuBar so the bar shows the current list.
        popup.setItems(menuItems);
        popup.updateMenuBar();
    }

    /**
     * onMenuItemClicked receives the menu item id, 1, 2 or 3.
     */
    public interface MemberMenuListener extends CheckAllBar.CheckAllListener {
        void onMenuChanged();

        void onMenuItemClicked(int i);

        void onDismiss();
    }
}
