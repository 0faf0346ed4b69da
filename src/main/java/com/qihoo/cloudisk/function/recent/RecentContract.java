/*
 * Defines the contract between the recent-items screen and its presenter: RecentView is what the
 * presenter drives to show items, loading, errors and menu state and to open files or groups,
 * while RecentPresenter receives the view's clicks, menu actions, selection changes and activity
 * results. RecentCollectionPresenter wires the pair by calling setPresenter on the view at the end
 * of its constructor.
 */
package com.qihoo.cloudisk.function.recent;

import com.qihoo.cloudisk.function.filemenu.FileActionMenu;
import com.qihoo.cloudisk.function.recent.model.CheckableRecentItem;
import com.qihoo.cloudisk.function.recent.model.GroupRecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItem;
import com.qihoo.cloudisk.mvp.MvpView;
import com.qihoo.cloudisk.mvp.Presenter;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public interface RecentContract {

  interface RecentView extends MvpView<RecentPresenter> {
    boolean isAlive();

    void setLoading(boolean isTitle);

    void hideLoading();

    void showRetry();

    void showItems(List<RecentItem> collection, boolean fetchMode);

    void updateCount(int i);

    void setEmptyState(boolean isEmpty);

    void showError(int error, String errorMsg);

    void showMessage(String errorMsg, int duration);

    void showContent();

    void openGroup(GroupRecentItem item);

    void openFile(NodeModel node, List<NodeModel> models);

    void refreshMenu();

    boolean isEditing();
  }

  interface RecentPresenter extends Presenter {
    boolean hasChanged();

    void loadData(boolean force);

    void onMenuAction(int itemId);

    void setItemChecked(CheckableRecentItem itemChecked, boolean isChecked);

    void selectAll();

    void onActivityResult(int requestCode, int resultCode, Object result);

    void onItemClick(int position);

    void cancelSelection();

    void onRefresh();

    /**
     * RecentCollectionPresenter returns an object that reads its selection on every call, and
     * getGroupItem there also folds removed-item counts into the group's size.
     */
    FileActionMenu.SelectionSource getAdapterState();

    GroupRecentItem getGroupItem();
  }

}
