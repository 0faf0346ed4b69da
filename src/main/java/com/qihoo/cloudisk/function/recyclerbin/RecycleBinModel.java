/*
 * Holds the recycle-bin selection in memory and forwards list, recover and delete requests to
 * RecycleBinApi, using account ids read when the model is built. Recover and delete send the
 * selected node ids joined into one string, and the presenter clears the selection after either
 * succeeds.
 */
package com.qihoo.cloudisk.function.recyclerbin;

import android.text.TextUtils;

import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.recyclerbin.net.RecycleBinApi;
import com.qihoo.cloudisk.function.recyclerbin.net.model.DeleteModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecoverModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinDataModel;
import com.qihoo.cloudisk.function.recyclerbin.net.model.RecycleBinItem;
import com.qihoo.cloudisk.sdk.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class RecycleBinModel implements RecycleBinContract.Model {

    /**
     * Read once when the model is created, so later account changes do not reach this instance.
     */
    private String userId = AccountManager.getInstance().getQid();
    private String token = AccountManager.getInstance().getEid();
    private RecycleBinApi api = RecycleBinApi.getInstance();

    /**
     * Selection in insertion order; addSelected keeps it free of duplicates, and membership checks
     * use RecycleBinItem.equals.
     */
    private ArrayList<RecycleBinItem> selectedItems = new ArrayList<>();

    @Override
    public void fetchPage(final ResultCallback<RecycleBinDataModel> callback, int start, int limit) {
        // The wrapper only relays both outcomes, so the caller's onFailure return value passes
        // back to the API.
        api.loadRecycleBinList(new ResultCallback<RecycleBinDataModel>() {
            @Override
            public void onSuccess(RecycleBinDataModel result) {
                callback.onSuccess(result);
            }

            @Override
            public boolean onFailure(int errCode, String msg) {
                return callback.onFailure(errCode, msg);
            }
        }, userId, token, start, limit, "60_60");
    }

    @Override
    public void recover(final ResultCallback<RecoverModel> callback) {
        String fids = joinIds(selectedItems);
        // With nothing selected, no request is sent and the callback is not invoked.
        if (TextUtils.isEmpty(fids))
            return;
        api.recoverFiles(callback, userId, token, fids);
    }

    @Override
    public void delete(final ResultCallback<DeleteModel> callback) {
        String fids = joinIds(selectedItems);
        if (TextUtils.isEmpty(fids))
            return;
        api.deleteFiles(callback, userId, token, fids);
    }

    @Override
    public void removeSelected(List<RecycleBinItem> item) {
        for (RecycleBinItem f : item) {
            selectedItems.remove(f);
        }
    }

    @Override
    public void addSelected(List<RecycleBinItem> item) {
        for (RecycleBinItem f : item) {
            if (!selectedItems.contains(f)) {
                selectedItems.add(f);
            }
        }
    }

    @Override
    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public boolean isSelected(RecycleBinItem file) {
        return selectedItems.contains(file);
    }

    @Override
    public List<RecycleBinItem> getSelected() {
        // Returns the live list, so callers see later adds, removes and clears.
        return selectedItems;
    }

    // Joins the node ids with '|', or returns "" for an empty list
    private String joinIds(ArrayList<RecycleBinItem> files) {
        int count = files.size();
        if (count < 1) {
            return "";
        }
        // For ids a and b the loop builds "a|b|", and the substring drops the trailing bar to give
        // "a|b".
        String ids = "";
        for (RecycleBinItem f : files) {
            ids += f.getNodeId() + "|";
        }
        return ids.substring(0, ids.length() - 1);
    }
}
