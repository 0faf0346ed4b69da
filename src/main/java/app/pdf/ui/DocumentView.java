package app.pdf.ui;

import app.file.action.FileActionController;
import app.mvp.status.Lifecycle;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.SelectableItem;

/**
 * View side of the PDF list screen. The presenter drives its pages, loading, empty and error
 * states, and selection.
 */
public interface DocumentView extends Lifecycle {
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
