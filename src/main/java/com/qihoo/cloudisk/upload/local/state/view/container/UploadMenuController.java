/*
 * Drives the upload selection UI: a CheckAllBar that shows the selected count and the select-all
 * state, and a popup panel holding an UploadPathLayout2 with the target folder and file count. One
 * inner callback object receives events from both widgets and forwards them to the MenuListener.
 * It also holds the count, select-all flag, node and space type that those widgets read back.
 * Callers push state in through setNodeModel and updateCount, and toggle visibility with show and
 * hide.
 */
package com.qihoo.cloudisk.upload.local.state.view.container;

import android.app.Activity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.menu.BasePopupWindow;
import com.qihoo.cloudisk.widget.menu.CheckAllBar;

public class UploadMenuController {

    public UploadMenuController(Activity activity, MenuListener listener, int spaceType) {
        this.listener = listener;
        // menuCallback is set by a field initializer, which runs before this constructor body even
        // though it is declared further down, so it is already non-null here.
        sheetMenu = new CheckAllBar(activity);
        sheetMenu.setListener2(menuCallback);

        panel = new BasePopupWindow(activity);
        panel.heightDp = 88;
        pathLayout = new UploadPathLayout2(activity);
        pathLayout.setOnUploadListener(menuCallback);
        panel.setContentView(pathLayout);

        // The space type is kept for later bindNode calls in setNodeModel.
        menuCallback.type = spaceType;
    }

    public boolean isPanelShowing() {
        return panel.isShowing();
    }

    public void setNodeModel(NodeModel currentNode) {
        // The node is stored before binding so the callback keeps the latest target folder next to
        // the space type.
        menuCallback.node = currentNode;
        pathLayout.bindNode(menuCallback.type, menuCallback.node);
    }

    public void updateCount(int count, boolean isAllSelected) {
        menuCallback.count = count;
        menuCallback.selected = isAllSelected;
        pathLayout.setFileCount(count);
        sheetMenu.setSelectedCount(count);
        // Besides the count, the bar's check state is forced to match isAllSelected.
        if (isAllSelected) {
            sheetMenu.selectAll();
        } else {
            sheetMenu.deselectAll();
        }
    }

    public void show() {
        sheetMenu.show();
        // The bar is shown on every call but the panel only when it is not already up, so repeated
        // calls do not show it twice.
        if (!panel.isShowing()) {
            panel.show();
        }
    }

    public void hide() {
        panel.dismiss();
        sheetMenu.hide();
    }

    private MenuCallback menuCallback = new MenuCallback();

    private class MenuCallback
            implements UploadPathLayout2.OnUploadListener,
            CheckAllBar.CheckAllListener {

        private int count = 0;
        private boolean selected = false;
        private NodeModel node;
        private int type;

        /**
         * Gives the widgets the count last passed to updateCount, or 0 before any call.
         */
        @Override
        public int getSelectedCount() {
            return count;
        }

        @Override
        public void onSelectClick() {
            if (listener != null) {
                listener.onSelectClick();
            }
        }

        @Override
        public void onCancel() {
            // Cancelling from the path layout closes both views before onSelectPath is notified.
            hide();
            if (listener != null) {
                listener.onSelectPath();
            }
        }

        @Override
        public void onUploadClick() {
            if (listener != null) {
                listener.onUploadClick();
            }
        }

        /**
         * Select-all on the bar is reported as onPanelClosed and deselect-all as onCancel. Each
         * listener call is skipped when no listener was given.
         */
        @Override
        public void onAllSelected() {
            if (listener != null) {
                listener.onPanelClosed();
            }
        }

        @Override
        public void onAllDeselected() {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }


    private CheckAllBar sheetMenu;
    private BasePopupWindow panel;
    private UploadPathLayout2 pathLayout;
    private MenuListener listener;

    public interface MenuListener {
        void onPanelClosed();
        void onCancel();
        void onSelectPath();
        void onSelectClick();
        void onUploadClick();
    }

}
