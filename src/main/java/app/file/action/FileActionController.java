/*
 * Drives a bottom action menu (MenuPopup) and a check-all bar (CheckAllBar) for the current file
 * selection. show() reads selected ids from the SelectionSource and turns each into a MenuItemData
 * through the MenuItemProvider. It rebuilds the shared selectedItems list, pushes that list to the
 * popup, then sets the check-all state and shows or hides both views together. Popup clicks go to
 * the ItemClickListener with the item's own id. Check-all bar events go to the optional
 * ActionListener. show() requires a SelectionSource to have been set on the Builder.
 */
package app.file.action;

import android.app.Activity;

import app.common.util.Preconditions;
import app.britelin.moremenu.CheckAllBar;
import app.britelin.moremenu.MenuItemClickListener;
import app.britelin.moremenu.MenuItemData;
import app.britelin.moremenu.MenuPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileActionController implements MenuItemClickListener {
    /**
     * Cleared and refilled on every setItems call, so entries from an earlier show never pile up.
     * Duplicate ids in the source still produce duplicate entries.
     */
    private final List<MenuItemData> selectedItems = new ArrayList<>();

    private CheckAllBar menu;
    private MenuPopup dialogHelper;
    private ItemClickListener itemClickListener;
    private MenuItemProvider menuItemProvider;
    private SelectionSource selectionSource;
    private ActionListener actionListener;

    private FileActionController(Builder builder) {
        Activity activity = Builder.getActivity(builder);
        itemClickListener = Builder.getCallback(builder);
        actionListener = Builder.getActionListener(builder);
        menuItemProvider = Builder.getMenuItemProvider(builder);
        selectionSource = Builder.getSelectionSource(builder);

        // The callback field initializer has already run before this constructor body, so a
        // non-null listener is registered here.
        menu = new CheckAllBar(activity);
        menu.setListener2(callback);
        dialogHelper = new MenuPopup(activity);
        dialogHelper.setOnMenuItemClickListener2(this);
    }

    public void show() {
        // build() does not check the selection source, so a controller built without one fails
        // here on the first show().
        Preconditions.checkNotNull(selectionSource, "");

        List<Integer> ids = selectionSource.getSelectedIds();
        if (ids != null) {
            setItems(ids);

            refresh();
            // The views count as full when the selected count reaches the max. With 5 of 5
            // selected the bar is set all-checked; with 3 of 5 it is set unchecked.
            updateVisibility(selectionSource.getSelectedCount() >= selectionSource.getMaxCount());
            // With zero selected, updateVisibility has just shown both views, and this hides them
            // again.
            if (selectionSource.getSelectedCount() <= 0) {
                resetState();
            }
        } else {
            // A null id list is treated as an empty menu, and both views are hidden.
            setItems(Collections.<Integer>emptyList());
            refresh();
            resetState();
        }
    }

    /**
     * Consumes the back press only while the popup is showing. Otherwise it returns false so the
     * caller handles back itself.
     */
    public boolean onBackPressed() {
        if (dialogHelper != null && dialogHelper.isShowing() && menu != null) {
            menu.hide();
            dialogHelper.dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onMenuItemClick(int position, MenuItemData menuItem) {
        // Passes the item's stored itemId rather than the id that was requested. Requested id 23
        // therefore arrives here as 20.
        itemClickListener.onItemClick(menuItem.itemId, menuItem);
    }

    /**
     * Bridges check-all bar events to the ActionListener: select-all calls onStart and
     * deselect-all calls onComplete. It reports zero selected when no source is set. Cancel also
     * hides both views.
     */
    private final CheckAllBar.CheckAllListener callback = new CheckAllBar.CheckAllListener() {
        @Override
        public void onSelectAll() {
            if (actionListener != null) actionListener.onStart();
        }

        @Override
        public void onDeselectAll() {
            if (actionListener != null) actionListener.onComplete();
        }

        @Override
        public int getSelectedCount() {
            return selectionSource != null ? selectionSource.getSelectedCount() : 0;
        }

        @Override
        public void onCancel() {
            if (actionListener != null) actionListener.onCancel();
            resetState();
        }
    };

    private void updateVisibility(boolean isFull) {
        if (isFull) menu.setAllChecked();
        else menu.setAllUnchecked();

        // Only the popup's state decides whether to show. Repeated show() calls while visible just
        // update the check state.
        if (!isShowing()) {
            menu.show();
            dialogHelper.show();
        }
    }

    public void resetState() {
        menu.hide();
        dialogHelper.dismiss();
    }

    private void refresh() {
        dialogHelper.setItems(selectedItems);
        dialogHelper.updateMenuBar();
    }

    public boolean isShowing() {
        return dialogHelper.isShowing();
    }

    private void setItems(List<Integer> ids) {
        selectedItems.clear();
        for (int id : ids) {
            addItem(id);
        }
        refresh();
    }

    /**
     * Ids the provider returns null for are dropped, so the menu can be shorter than the id list.
     */
    private void addItem(int id) {
        MenuItemData item = menuItemProvider.createItem(id);
        if (item != null) {
            selectedItems.add(item);
        }
    }

    /**
     * Takes the activity and click listener up front; only the selection source and action
     * listener have setters. build() requires a non-null click listener and fills in
     * BottomMenuItemProvider when no provider is set.
     */
    public static class Builder {
        private Activity activity;
        private ItemClickListener callback;
        private ActionListener actionListener;
        private MenuItemProvider menuItemProvider;
        private SelectionSource selectionSource;

        public Builder(Activity activity, ItemClickListener callback) {
            this.activity = activity;
            this.callback = callback;
        }

        /**
         * These static accessors let the controller's private constructor read the builder's
         * private fields.
         */
        private static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        private static ItemClickListener getCallback(Builder builder) {
            return builder.callback;
        }

        private static ActionListener getActionListener(Builder builder) {
            return builder.actionListener;
        }

        private static MenuItemProvider getMenuItemProvider(Builder builder) {
            return builder.menuItemProvider;
        }

        private static SelectionSource getSelectionSource(Builder builder) {
            return builder.selectionSource;
        }

        public FileActionController build() {
            Preconditions.checkNotNull(callback, "FileActionCallback must not be null");
            if (menuItemProvider == null) {
                menuItemProvider = new BottomMenuItemProvider(activity);
            }
            return new FileActionController(this);
        }

        public Builder setSelectionSource(SelectionSource source) {
            selectionSource = source;
            return this;
        }

        public Builder setActionListener(ActionListener listener) {
            actionListener = listener;
            return this;
        }
    }

    public interface ActionListener {
        void onStart();

        void onComplete();

        void onCancel();
    }

    public interface MenuItemProvider {
        MenuItemData createItem(int itemId);
    }

    public interface ItemClickListener {
        void onItemClick(int itemId, MenuItemData item);
    }

    /**
     * getSelectedCount is compared against getMaxCount to decide whether the bar shows
     * all-checked.
     */
    public interface SelectionSource {
        int getSelectedCount();

        List<Integer> getSelectedIds();

        int getMaxCount();
    }
}
