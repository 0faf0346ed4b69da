/*
 * Screen operations the presenter calls: showing and appending files, refresh and progress
 * indicators, empty state, selection state, count, enabled actions and messages. getSelectedFiles
 * and showError hand values back.
 */
package recyclebin;

import app.recycle.model.FileNode;

import java.util.List;

public interface RecycleBinView {

    void setRefreshing(boolean isRefreshing);

    void setCount(int size);

    void showFiles(List<FileNode> files);

    void setAllSelected(boolean boo);

    void setHasMore(boolean boo);

    void setOperationEnabled(boolean boo);

    List<FileNode> getSelectedFiles();

    boolean showError(int code, String error);

    void hideLoading();

    void showLoading();

    void appendFiles(List<FileNode> files);

    void setEmptyVisible(boolean isVisible);

    void clearSelection();

    void showEmpty();

    void showProgress();

    void showMessage(int resId, int duration);
}
