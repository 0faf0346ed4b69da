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
    void onRefresh();
    void onSearch(String keyword, int i);
    void onPageSelected(int position);
    void onItemsLoaded(NodeModel lastModel, List<NodeModel> items);
    boolean hasSelection();
    boolean isSelectionMode();
    void setSelectionMode(boolean selected);
    void setItems(List<BaseItem> items, boolean copy);
    void onLoadFinished();
    void showLoadMoreFailed();
    boolean isAlive();
    void onError2(int code, String message);
    void onResume2();
    void onVisibilityChanged(boolean visible);
    void onGroupClick(GroupItem groupItem);
}
