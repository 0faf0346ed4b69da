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
    void onMenuAction(int action);
    void onItemClick(int position);
    void cancelSelection();
    void loadData(boolean force);
    FileActionController.SelectionSource getSelectionSource();
    void setItemChecked(SelectableItem item, boolean selected);
    boolean hasChanged();
    void selectAll();
    void onActivityResult(int requestCode, int resultCode, Object result);
    void loadMore();
    GroupItem getGroupItem();
}
