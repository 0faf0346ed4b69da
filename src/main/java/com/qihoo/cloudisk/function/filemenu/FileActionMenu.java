/*
 * Drives a selection-mode file menu made of a top check-all bar and a bottom popup of action
 * items. The Builder takes a required item-click listener, an optional menu callback and selection
 * source, and supplies a MenuItemFactory as item provider. show turns the selection source's ids
 * into menu items through the provider, refreshes the popup, and sets the check-all state. Popup
 * clicks go to the item-click listener, and check-all bar events go to the menu callback.
 */
package com.qihoo.cloudisk.function.filemenu;

import android.app.Activity;

import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.menu.CheckAllBar;
import com.qihoo.cloudisk.widget.menu.MenuBarPopupWindow;
import com.qihoo.cloudisk.widget.menu.MenuItem2;
import com.qihoo.cloudisk.widget.menu.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileActionMenu implements OnMenuItemClickListener {
    private ItemClickListener itemClickListener;
    private MenuCallback callback;
    private MenuItemProvider itemProvider;
    private SelectionSource selectionSource;

    private CheckAllBar toolbar;
    private MenuBarPopupWindow bottomMenu;
    /**
     * Menu items for the current show; cleared and rebuilt on each addItems call.
     */
    private final List<MenuItem2> items = new ArrayList<>();

    /**
     * Bridges check-all bar events to the MenuCallback, skipping each event when no callback was
     * set. The selected count falls back to 0 without a selection source, and cancel also hides
     * both views.
     */
    private final CheckAllBar.CheckAllListener menuCallback = new CheckAllBar.CheckAllListener() {
        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onAction();
            }
            hide();
        }

        @Override
        public void onAllDeselected() {
            if (callback != null) {
                callback.onDismiss();
            }
        }

        @Override
        public void onAllSelected() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public int getSelectedCount() {
            if (selectionSource != null) {
                return selectionSource.getSelectedCount();
            }
            return 0;
        }
    };

    public interface SelectionSource {

        int getTotalCount();

        int getSelectedCount();

        List<Integer> getItemIds();
    }

    public interface MenuItemProvider {
        MenuItem2 getMenuItem(int id);
    }

    public interface MenuCallback {
        void onAction();
        void onCancel();
        void onDismiss();
    }

    public interface ItemClickListener {
        void onItemClick(int itemId, MenuItem2 menu);
    }

    /**
     * Creates both views on the builder's activity, wiring the bar to menuCallback and the popup's
     * item clicks to this object.
     */
    private FileActionMenu(Builder builder) {
        Activity activity = builder.activity;
        itemClickListener = builder.itemClickListener;
        callback = builder.callback;
        itemProvider = builder.itemProvider;
        selectionSource = builder.selectionSource;

        toolbar = new CheckAllBar(activity);
        toolbar.setListener2(menuCallback);
        bottomMenu = new MenuBarPopupWindow(activity);
        bottomMenu.setMenuItemClickListener(this);
    }

    public static class Builder{
        private Activity activity;
        private ItemClickListener itemClickListener;
        private MenuCallback callback;
        private MenuItemProvider itemProvider;
        private SelectionSource selectionSource;

        public Builder(Activity activity, ItemClickListener callback) {
            this.activity = activity;
            this.itemClickListener = callback;
        }

        public Builder setSelectionSource(SelectionSource selectionSource) {
            this.selectionSource = selectionSource;
            return this;
        }

        public Builder setCallback(MenuCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Rejects a missing item-click listener through Preconditions.checkNotNull; the activity
         * is not checked.
         */
        public FileActionMenu build() {
            Preconditions.checkNotNull(itemClickListener, "FileActionCallback must not be null");
            if (itemProvider == null) {
                itemProvider = new MenuItemFactory(activity);
            }
            return new FileActionMenu(this);
        }
    }

    /**
     * Requires a selection source. The bar shows all-selected when the selected count reaches the
     * total, so 5 of 5 selects all and 3 of 5 deselects all. A selected count of 0, or a null id
     * list, hides both views.
     */
    public void show() {
        Preconditions.checkNotNull(selectionSource, "");
        List<Integer> itemIds = selectionSource.getItemIds();
        if (itemIds != null) {
            addItems(itemIds);
            refreshMenu();
            updateToolbar(selectionSource.getSelectedCount() >= selectionSource.getTotalCount());
            if (selectionSource.getSelectedCount() <= 0) {
                hide();
            }
        } else {
            addItems(Collections.<Integer>emptyList());
            refreshMenu();
            hide();
        }
    }

    /**
     * Returns true and hides both views only when the popup is showing, so the caller can tell
     * whether the back press was consumed.
     */
    public boolean handleBackPress() {
        if (bottomMenu == null || !bottomMenu.isShowing() || toolbar == null) {
            return false;
        }
        toolbar.hide();
        bottomMenu.dismiss();
        return true;
    }

    public boolean isShowing() {
        return bottomMenu.isShowing();
    }

    public void hide() {
        toolbar.hide();
        bottomMenu.dismiss();
    }

    /**
     * Ids the provider has no item for are dropped, so the popup may hold fewer items than there
     * are ids.
     */
    private void addItems(List<Integer> ids) {
        items.clear();
        for (Integer i : ids) {
            addItem(i);
        }
        refreshMenu();
    }

    private void addItem(int id) {
        MenuItem2 menuItem = itemProvider.getMenuItem(id);
        if (menuItem != null) {
            items.add(menuItem);
        }
    }

    private void refreshMenu() {
        bottomMenu.setItems(items);
        bottomMenu.attachAndAnimateIn();
    }

    /**
     * The bars are shown only when the popup is not already showing, so repeated shows just update
     * the check state.
     */
    private void updateToolbar(boolean isTotallyChecked) {
        if (isTotallyChecked) {
            toolbar.selectAll();
        } else {
            toolbar.deselectAll();
        }
        if (!isShowing()) {
            toolbar.show();
            bottomMenu.show();
        }
    }

    /**
     * Passes item.id rather than the id argument, so the item's own id decides the action; id 23
     * from MenuItemFactory arrives here as 20.
     */
    @Override
    public void onMenuItemClick(int id, MenuItem2 item) {
        itemClickListener.onItemClick(item.id, item);
    }


}
