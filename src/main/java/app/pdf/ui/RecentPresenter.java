package app.pdf.ui;

import app.file.action.FileActionController;
import app.mvp.status.Lifecycle;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.SelectableItem;

/**
 * Presenter of the Recent list (FileListPresenter): it loads the items, keeps the selection and
 * runs the menu actions on it.
 */
public interface RecentPresenter extends Lifecycle {
    void showPage(int position);
    void hidePage(int position);
    void showError();
    void setLoading(boolean loading);
    FileActionController.SelectionSource getPageInfo();
    void updateSelection(SelectableItem item, boolean selected);
    boolean isEmpty2();
    void showEmpty();
    void onItemChanged(int position, int index, Object obj);
    void loadMore();
    GroupItem getPageGroup();
}
