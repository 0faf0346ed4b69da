/*
 * Main-thread cleanup for a response that PageLoadFilter dropped. It removes the day from the
 * owner's groupMap and imageCache when that day has nothing left, then shows the empty state if
 * groupMap is now empty.
 */
package app.file.list;

import android.view.View;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.List;

public class PageLoadUpdater implements Runnable {

    public final PageLoadFilter filter;
    public final TimelineDateResponse response;

    public PageLoadUpdater(PageLoadFilter filter, TimelineDateResponse response) {
        this.filter = filter;
        this.response = response;
    }

    @Override
    public void run() {
        // Without a key, the empty response decides. With a matching key, the day's cached images
        // decide, so a day whose cache still holds images stays.
        if(filter.updateKey == null) {
            List<NodeModel> nodes = response.nodes;
            if(nodes == null || nodes.isEmpty()) {
                filter.owner.groupMap.remove(filter.day);
                filter.owner.adapter.notifyDataSetChanged();
                filter.owner.imageCache.deleteDayRecords(filter.day);
            }
        }
        else {
            List<NodeModel> list = filter.owner.imageCache.getDayImages(filter.day);
            if(list.isEmpty()) {
                filter.owner.groupMap.remove(filter.day);
                filter.owner.adapter.notifyDataSetChanged();
                filter.owner.imageCache.deleteDayRecords(filter.day);
            }
        }
        if(filter.owner.groupMap.isEmpty()) {
            filter.owner.titleBar.hideRightButton();
            filter.owner.statusView.showEmptyMessage(filter.owner.getString(R.string.no_image_found));
            filter.owner.dragLayout.setVisibility(View.INVISIBLE);
        }
    }
}
