/*
 * Builds the upload controls: a CheckAllBar and a PopupView holding an UploadPathLayout2, both
 * reporting to one PanelCallback. PanelCallback forwards each bar or path-layout event to the
 * UploadActionListener. It also holds the last node, selected count and check-all flag that the
 * public update methods store. reset shows both parts and dismiss hides both.
 */
package app.upload.tabs;

import android.app.Activity;

import com.qihoo.cloudisk.upload.local.state.view.container.UploadPathLayout2;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.britelin.moremenu.CheckAllBar;
import app.britelin.moremenu.PopupView;

public class UploadPanel {
    private UploadPathLayout2 pathLayout;
    private PopupView pathSelector;
    private CheckAllBar uploadBar;
    private UploadActionListener tabItem;
    private PanelCallback panelCallback = new PanelCallback();

    public UploadPanel(Activity activity, UploadActionListener listener, int rootDir) {
        tabItem = listener;

        uploadBar = new CheckAllBar(activity);
        uploadBar.setListener2(panelCallback);

        pathSelector = new PopupView(activity);
        pathSelector.marginDp = 88;
        pathLayout = new UploadPathLayout2(activity);
        pathLayout.setOnUploadListener(panelCallback);
        pathSelector.setContentView(pathLayout);
        // The third constructor argument is kept in fileCount and passed to bindNode with each new
        // node.
        panelCallback.fileCount = rootDir;
    }

    public void dismiss() {
        pathSelector.dismiss();
        uploadBar.hide();
    }

    public boolean isShowing() {
        return pathSelector.isShowing();
    }

    /**
     * Stores the node before binding, so the callback keeps the last folder shown.
     */
    public void updatePath(NodeModel node) {
        panelCallback.selectedNode = node;
        pathLayout.bindNode(panelCallback.fileCount, panelCallback.selectedNode);
    }

    public void reset() {
        uploadBar.show();
        // This guard keeps reset from calling show on a popup that is already showing.
        if (!pathSelector.isShowing()) {
            pathSelector.show();
        }
    }

    public void updateFileCount(int count, boolean checkAll) {
        panelCallback.selectedCount = count;
        panelCallback.allSelected = checkAll;

        pathLayout.setFileCount(count);
        uploadBar.setCount(count);
        // The bar's check-all state is set from checkAll on every call, not only when it changes.
        if (checkAll) {
            uploadBar.setAllChecked();
        } else {
            uploadBar.setAllUnchecked();
        }
    }

    /**
     * Every forwarding method does nothing if tabItem is null.
     */
    class PanelCallback implements CheckAllBar.CheckAllListener, UploadPathLayout2.OnUploadListener {
        int fileCount;
        NodeModel selectedNode;
        int selectedCount = 0;
        boolean allSelected;

        @Override
        public void onSelectAll() {
            if (tabItem != null) {
                tabItem.onUploadClicked();
            }
        }

        @Override
        public void onDeselectAll() {
            if (tabItem != null) {
                tabItem.onResumeClicked();
            }
        }

        @Override
        public void onUploadClick() {
            if (tabItem != null) {
                tabItem.onContinueRequested();
            }
        }

        @Override
        public void onSelectClick() {
            if (tabItem != null) {
                tabItem.onPauseClicked();
            }
        }

        /**
         * Reports the count last passed to updateFileCount, or 0 before any call.
         */
        @Override
        public int getSelectedCount() {
            return selectedCount;
        }

        @Override
        public void onCancel() {
            // Cancel hides the panel itself before telling the listener.
            dismiss();
            if (tabItem != null) {
                tabItem.onCancel();
            }
        }
    }

    public interface UploadActionListener {

        void onUploadClicked();

        void onPauseClicked();

        void onResumeClicked();

        void onContinueRequested();

        void onCancel();
    }
}
