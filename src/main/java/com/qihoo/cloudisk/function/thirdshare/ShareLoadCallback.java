/*
 * Handles the response for the one page it was created with. On success it records hasMore and
 * shows the content; for page 0 it clears the list first, then adds the new records, updates edit
 * mode and re-checks paging. On failure, page 0 shows an error with a retry action, while a later
 * page rolls the activity's page counter back and reports the failure to the paging helper.
 */
package com.qihoo.cloudisk.function.thirdshare;

import com.qihoo.cloudisk.R;

import app.net.api.ResultCallback;
import app.cloud.share.model.ShareListResponse;

public class ShareLoadCallback implements ResultCallback<ShareListResponse> {
    public final ShareListActivity activity;
    public final int page;

    public ShareLoadCallback(ShareListActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onSuccess(ShareListResponse data) {
        ShareListActivity.setHasMore(activity, data.getHasNextPage());
        ShareListActivity.getStatusView(activity).showContent();
        ShareListActivity.stopRefreshing(activity);
        if (page == 0) {
            // A page-0 response resets the counter, so after a refresh the next load-more asks for
            // page 1.
            ShareListActivity.setPage(activity, 0);
            //only clear items when reload from 0,then use addAllItems method to append data
            ShareListActivity.getAdapter2(activity).clearItems();
            if (data.getLinkList().size() == 0) {
                // The empty state is shown only when page 0 returns no records; an empty later
                // page leaves the existing list.
                ShareListActivity.getStatusView(activity).showEmpty();
            }
        }
        ShareListActivity.getAdapter2(activity).addAllItems(data.getLinkList());
        ShareListActivity.updateEditMode(activity);
        ShareListActivity.getLoadMoreHelper(activity).checkLoadMore();
    }

    @Override
    public boolean onFailure(int code, String msg) {
        ShareListActivity.stopRefreshing(activity);
        if (page == 0) {
            ShareListActivity.getStatusView(activity).showErrorWithListener(R.drawable.cloud_status_error, msg, new RetryClickListener(this));
        } else {
            // This undoes the pre-increment in onLoadMore, so the next load-more asks for the same
            // page again.
            ShareListActivity.decrementPage(activity);
            ShareListActivity.getLoadMoreHelper(activity).onFailed();
        }
        return false;
    }
}
