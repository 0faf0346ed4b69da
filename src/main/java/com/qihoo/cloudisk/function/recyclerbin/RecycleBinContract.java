/*
 * Defines the recycle-bin screen's three roles and the calls between them. The screen calls
 * Presenter for paging, selection and batch delete or recover, and Presenter drives View2 and
 * Model. Model fetches pages by offset and keeps the selection itself, so delete and recover take
 * only a callback and act on whatever is selected at the time of the call.
 */
package com.qihoo.cloudisk.function.recyclerbin;

import com.qihoo.cloudisk.function.recyclerbin.net.model.DeleteModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecoverModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinDataModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinItem;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import java.util.List;

public interface RecycleBinContract {

    interface Presenter {
        void loadFirstPage();

        void loadNextPage();

        void deleteSelected();

        void recoverSelected();

        void setItemSelected(RecycleBinItem file, boolean selected);

        void selectAll(boolean selected);

        boolean isItemSelected(RecycleBinItem recycleBinFile);

    }

    interface View2 {
        void setSelectedCount(int size);

        void setPopupVisible(boolean b);

        void finishRefresh(boolean b);

        void setEditMode(boolean b);

        void showList(List<RecycleBinItem> files);

        void appendList(List<RecycleBinItem> files);

        /**
         * The boolean is what the presenter's onFailure returns, so its meaning follows
         * ResultCallback.
         */
        boolean showError(int errCode, String msg);

        void hideLoadMore();

        void showEmpty();

        List<RecycleBinItem> getSelectedItems();

        void setNoMoreData(boolean b);

        void setSelectAllButton(boolean selected);

        void showLoading();

        void hideLoading();

        void showMessage(int string_res, int gravity);

        /**
         * Redraws the listed items and the list's load state after the selection changes.
         */
        void refreshList();
    }

    interface Model {
        /**
         * start is an item offset, not a page number; the presenter passes pageIndex times 200 as
         * start and 200 as limit.
         */
        void fetchPage(ResultCallback<RecycleBinDataModel> callback, int start, int limit);

        void delete(ResultCallback<DeleteModel> callback);

        void recover(ResultCallback<RecoverModel> callback);

        void removeSelected(List<RecycleBinItem> files);

        void addSelected(List<RecycleBinItem> files);

        void clearSelection();

        boolean isSelected(RecycleBinItem file);

        List<RecycleBinItem> getSelected();
    }

}
