/*
 * Declares what a presenter can drive on the Recent list screen: loading and load-more progress,
 * item lists and counts, messages and errors, menu and selection-mode queries, scrolling,
 * visibility changes and group clicks.
 */
package app.pdf.ui;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.mvp.status.PresenterContract;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;

import java.util.List;

/**
 * View of the Recent list (RecentFragment), driven by its RecentPresenter.
 */
public interface RecentView extends PresenterContract<RecentPresenter> {
    void refreshMenu();
    void showMessage(String message, int type);
    void updateCount(int count);
    void onItemsLoaded(NodeModel lastModel, List<NodeModel> items);
    boolean isRefreshing();
    boolean isSelectionMode();
    void showLoading(boolean cached);
    void setItems(List<BaseItem> items, boolean copy);
    void onLoadFinished();
    void showLoadMoreFailed();
    boolean isAlive();
    void onError2(int code, String message);
    void scrollToTop();
    void onVisibilityChanged(boolean visible);
    void onGroupClick(GroupItem groupItem);
}
