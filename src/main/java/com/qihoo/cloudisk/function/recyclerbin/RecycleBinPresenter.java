/*
 * Drives the recycle-bin screen between the view and the model. Pages are fetched 200 items at a
 * time, with pageIndex giving the next offset. The first page replaces the list and later pages
 * are appended; a page of fewer than 200 items tells the view there is no more data. Selection
 * lives in the model, and each change updates the view's edit mode, select-all button, popup and
 * count. Delete and recover act on that selection, then clear it and reload from the first page.
 */
package com.qihoo.cloudisk.function.recyclerbin;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.recyclerbin.net.model.DeleteModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecoverModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinDataModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinItem;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import java.util.Collections;
import java.util.List;

public class RecycleBinPresenter implements RecycleBinContract.Presenter {

    private RecycleBinContract.Model model;
    private RecycleBinContract.View2 view;

    /**
     * Index of the last page requested; loadFirstPage resets it to 0 and loadNextPage moves it
     * forward.
     */
    private int pageIndex = 0;

    public RecycleBinPresenter(RecycleBinContract.Model model, RecycleBinContract.View2 view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void loadFirstPage() {
        view.finishRefresh(true);
        pageIndex = 0;
        requestPage(0, new ResultCallback<RecycleBinDataModel>() {
            @Override
            public void onSuccess(RecycleBinDataModel data) {
                // Runs before showList, so the items it deselects come from the view's state
                // before the new list is shown.
                selectAll(false);
                view.finishRefresh(false);
                view.showList(data.getModelList());
                if (data.getModelList().size() == 0) {
                    view.setEditMode(false);
                    view.showEmpty();
                } else {
                    view.setEditMode(true);
                }
                updateLoadState(data);
            }

            @Override
            public boolean onFailure(int errCode, String msg) {
                view.finishRefresh(false);
                selectAll(false);
                return view.showError(errCode, msg);
            }
        });
    }

    private void requestPage(int pageOffset, final ResultCallback<RecycleBinDataModel> callback) {
        model.fetchPage(callback, pageOffset, 200);
    }

    @Override
    public void deleteSelected() {
        view.showLoading();
        model.delete(new ResultCallback<DeleteModel>() {
            @Override
            public void onSuccess(DeleteModel data) {
                // Clears the whole selection, then reloads from offset 0 so the list reflects the
                // server state after the delete.
                model.clearSelection();
                view.hideLoading();
                view.showMessage(R.string.recyclerbin_delete_success, 4);
                view.setPopupVisible(false);
                loadFirstPage();
            }

            @Override
            public boolean onFailure(int errCode, String msg) {
                view.hideLoading();
                return false;
            }
        });
    }

    @Override
    public void recoverSelected() {
        view.showLoading();
        model.recover(new ResultCallback<RecoverModel>() {
            @Override
            public void onSuccess(RecoverModel data) {
                model.clearSelection();
                view.hideLoading();
                view.showMessage(R.string.recyclerbin_recover_success, 4);
                view.setPopupVisible(false);
                loadFirstPage();
            }

            @Override
            public boolean onFailure(int errCode, String msg) {
                view.hideLoading();
                return false;
            }
        });
    }

    @Override
    public void loadNextPage() {
        // Incremented before the request, so from pageIndex 0 this asks for offset 200. onFailure
        // steps it back so that a retry asks for the same offset.
        pageIndex++;
        int pageOffset = pageIndex * 200;
        requestPage(pageOffset, new ResultCallback<RecycleBinDataModel>() {
            @Override
            public void onSuccess(RecycleBinDataModel data) {
                view.appendList(data.getModelList());
                updateLoadState(data);
            }

            @Override
            public boolean onFailure(int errCode, String msg) {
                pageIndex--;
                view.hideLoadMore();
                return false;
            }
        });
    }

    private void updateLoadState(RecycleBinDataModel data) {
        boolean isFull = isFullPage(data);
        if (!isFull) {
            view.setNoMoreData(true);
        } else {
            view.setNoMoreData(false);
        }
    }

    /**
     * A retnum of 200 means the page was full and more may follow; 150 means this was the last
     * page.
     */
    private boolean isFullPage(RecycleBinDataModel data) {
        return data.getRetnum() >= 200;
    }

    private void refreshSelectionState() {
        // Edit mode switches off once the view's list is empty. Otherwise the select-all button is
        // set when that list and the model's selection have the same size.
        int size = view.getSelectedItems().size();
        if (size == 0) {
            view.setEditMode(false);
        } else {
            view.setSelectAllButton(allSelected(view.getSelectedItems()));
        }
        view.setPopupVisible(model.getSelected().size() > 0);

        view.setSelectedCount(model.getSelected().size());
    }

    private boolean allSelected(List<RecycleBinItem> files) {
        // Compares sizes only: 5 view items and 5 selected items count as all selected.
        return files.size() == model.getSelected().size();
    }

    @Override
    public boolean isItemSelected(RecycleBinItem file) {
        return model.isSelected(file);
    }

    @Override
    public void setItemSelected(RecycleBinItem file, boolean selected) {
        // Wraps the item in a one-element list so the model's bulk add and remove can be reused.
        if (selected) {
            model.addSelected(Collections.singletonList(file));
        } else {
            model.removeSelected(Collections.singletonList(file));
        }
        refreshSelectionState();
    }

    @Override
    public void selectAll(boolean select) {
        if (select) {
            model.addSelected(view.getSelectedItems());
        } else {
            model.removeSelected(view.getSelectedItems());
        }
        // The list is redrawn first, then refreshSelectionState updates the counts and buttons
        // from the same model selection.
        view.refreshList();

        refreshSelectionState();
    }
}
