/*
 * Drives the recycle-bin screen, sitting between a RecycleBinView and a RecycleBinModel whose node
 * list serves as the selection. Selection changes go into the model, then updateToolbar syncs
 * count and button state on the view. Delete and recover send the selection; on success they clear
 * it and reload from the start through refresh. Paging state lives in pageIndex, which refresh
 * resets and loadMore advances.
 */
package recyclebin;

import com.qihoo.cloudisk.R;

import app.net.api.ResultCallback;
import app.recycle.model.DeleteResult;
import app.recycle.model.FileListResult;
import app.recycle.model.FileNode;
import app.recycle.model.RecoverResult;

import java.util.Collections;
import java.util.List;

public class RecycleBinPresenter implements RecycleBinController {

    /**
     * Also the threshold isFullPage uses to tell a full page from a short one.
     */
    private static final int PAGE_SIZE = 200; // page size of the file list
    public RecycleBinModel model;
    public RecycleBinView view;
    /**
     * Number of pages loaded beyond the first; reset by refresh, raised by loadMore and lowered
     * again when that request fails.
     */
    public int pageIndex = 0;

    public RecycleBinPresenter(RecycleBinModel model, RecycleBinView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public boolean isSelected(FileNode node) {
        // A node counts as selected exactly when the model's list holds it, so that list is the
        // selection.
        return model.containsFile(node);
    }

    @Override
    public void deleteAll() {
        view.showProgress();

        // On failure only the progress is hidden and false is returned; the selection stays as it
        // was.
        model.deleteFiles(new ResultCallback<DeleteResult>() {
            @Override
            public boolean onFailure(int code, String error) {
                view.hideLoading();

                return false;
            }

            @Override
            public void onSuccess(DeleteResult result) {
                // The selection is cleared and the actions disabled before the reload, so count
                // and buttons drop at once.
                model.clearFiles();
                view.hideLoading();
                view.showMessage(R.string.recyclerbin_delete_success, 4);
                view.setOperationEnabled(false);

                refresh();
            }
        });
    }

    @Override
    public void recoverAll() {
        view.showProgress();

        model.recoverFiles(new ResultCallback<RecoverResult>() {
            @Override
            public boolean onFailure(int code, String error) {
                view.hideLoading();

                return false;
            }

            @Override
            public void onSuccess(RecoverResult result) {
                // Same order as deleteAll: clear the recovered selection, disable the actions,
                // then reload.
                model.clearFiles();
                view.hideLoading();
                view.showMessage(R.string.recyclerbin_recover_success, 4);
                view.setOperationEnabled(false);

                refresh();
            }
        });
    }

    @Override
    public void setSelected(FileNode node, boolean isSelected) {

        if (isSelected) {
            // singletonList lets one node reuse the list-based model methods; the repository's
            // addFiles skips a node already held, so a repeated check keeps one copy.
            model.addFiles(Collections.singletonList(node));
        } else {
            model.removeFiles(Collections.singletonList(node));
        }

        updateToolbar();
    }

    @Override
    public void refresh() {
        view.setRefreshing(true);
        // Resets paging so the next loadMore starts again from the first increment.
        pageIndex = 0;

        requestPage(pageIndex, new ResultCallback<FileListResult>() {
            @Override
            public boolean onFailure(int code, String error) {
                view.setRefreshing(false);
                // Selection is dropped on both outcomes, since the rows it referred to are being
                // replaced.
                selectAll(false);
                // Whatever showError returns becomes this callback's return value.
                boolean handled = view.showError(code, error);


                return handled;
            }

            @Override
            public void onSuccess(FileListResult result) {
                selectAll(false);
                view.setRefreshing(false);
                view.showFiles(result.getNodes());

                // An empty first page calls showEmpty; any other result only adjusts the empty
                // flag.
                if (result.getNodes().size() == 0) {
                    view.setEmptyVisible(false);
                    view.showEmpty();
                } else {
                    view.setEmptyVisible(true);
                }

                updateLoadMoreState(result);
            }
        });
    }



    @Override
    public void loadMore() {
        // The index advances before the request and steps back if the request fails.
        pageIndex++;
        // Passes pageIndex * PAGE_SIZE as requestPage's first argument, e.g. 200 on the first call
        // after refresh and 400 on the next.
        requestPage(pageIndex * PAGE_SIZE, new ResultCallback<FileListResult>() {
            @Override
            public boolean onFailure(int code, String error) {
                pageIndex--;
                view.showLoading();

                return false;
            }

            @Override
            public void onSuccess(FileListResult result) {
                // New rows are appended, leaving existing rows and selection in place.
                view.appendFiles(result.getNodes());
                updateLoadMoreState(result);
            }
        });
    }

    @Override
    public void selectAll(boolean boo) {
        if (boo) {
            // Uses only what the view reports as selected; the view's selection is then cleared
            // and the toolbar recomputed.
            model.addFiles(view.getSelectedFiles());
        } else {
            model.removeFiles(view.getSelectedFiles());
        }

        view.clearSelection();
        updateToolbar();
    }

    public final boolean isFullPage(FileListResult result) {
        // Full when the server returned at least PAGE_SIZE nodes, e.g. 200 returned is full and
        // 150 is short; a null count throws NullPointerException.
        if (result.getReturnCount().intValue() >= PAGE_SIZE) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAllSelected(List<FileNode> files) {
        // Compares sizes only, not members: 5 view-selected files against 5 in the model counts as
        // all selected.
        if (files.size() == model.getFiles().size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first argument reaches the model unchanged, paired with the fixed PAGE_SIZE.
     */
    public final void requestPage(int pageIndex, ResultCallback<FileListResult> callback) {
        model.loadFiles(callback, pageIndex, PAGE_SIZE);
    }


    public final void updateLoadMoreState(FileListResult result) {
        // setHasMore receives the negation of isFullPage: true for a short page, false for a full
        // one.
        if (!isFullPage(result)) {
            view.setHasMore(true);
        } else {
            view.setHasMore(false);
        }
    }

    public final void updateToolbar() {
        // With nothing reported by the view, the all-selected flag is left untouched; otherwise it
        // is recomputed.
        if (view.getSelectedFiles().size() == 0) {
            view.setEmptyVisible(false);
        } else {
            view.setAllSelected(isAllSelected(view.getSelectedFiles()));
        }

        // Actions stay enabled while the model holds at least one node, and the count shows that
        // number.
        view.setOperationEnabled(model.getFiles().size() > 0);
        view.setCount(model.getFiles().size());
    }
}
