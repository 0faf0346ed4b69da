/*
 * Binds the recent-items list, where the ItemTypes annotation maps types 1, 2 and 3 to node,
 * collection and time-header holders with their layouts. setItems keeps the given list and
 * rebuilds the base adapter's rows from it, adding each item under its own type. Each node holder
 * the adapter creates gets the one shared download-status resolver and the check listener. Each
 * time a row is bound, a click on it sends its item and position to the click listener.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.recent.model.CheckableRecentItem;
import com.qihoo.cloudisk.function.recent.model.RecentItem;
import com.qihoo.cloudisk.sdk.core.node.DownloadStatusResolver;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.widget.recycler.BaseRecyclerAdapter;
import com.qihoo.cloudisk.widget.recycler.ItemType;
import com.qihoo.cloudisk.widget.recycler.ItemTypes;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHolder;

import java.util.Collections;
import java.util.List;

@ItemTypes({
        @ItemType(index = 1, holderClass = RecentNodeViewHolder.class, layoutRes = R.layout.recent_item_node),
        @ItemType(index = 2, holderClass = RecentCollectionsViewHolder.class, layoutRes = R.layout.recent_item_collection),
        @ItemType(index = 3, holderClass = RecentTimeHeaderViewHolder.class, layoutRes = R.layout.recent_item_time_header),
})
public class RecentItemAdapter extends BaseRecyclerAdapter<RecentItem> {
    private List<RecentItem> items;

    private DownloadStatusResolver nodeStatusHolder;
    private CheckListener<CheckableRecentItem> checkListener;
    private ItemClickListener clickListener;

    RecentItemAdapter(Context context, CheckListener<CheckableRecentItem> checkListener, ItemClickListener clickListener) {
        super(context);
        // Starts as an empty list, so getItems2 returns an empty list rather than null before
        // setItems is first called.
        this.items = Collections.emptyList();
        this.checkListener = checkListener;
        // One resolver, built from the SDK context, is shared by every node holder this adapter
        // creates.
        this.nodeStatusHolder = new DownloadStatusResolver(GlobalManager.getSdkContext());
        this.clickListener = clickListener;
    }

    List<RecentItem> getItems2() {
        return items;
    }

    // The list is stored by reference, so getItems2 returns the caller's own list. clearItems runs
    // first, so each call replaces the rows instead of appending to them.
    void setItems(List<RecentItem> items) {
        this.items = items;
        clearItems();
        for (RecentItem item : items) {
            // The item's own type decides which annotated holder and layout its row uses.
            addItemWithType(item.getType(), item);
        }
    }

    @Override
    protected void bindItem(RecyclerViewHolder<?> holder, final RecentItem item, final int position) {
        super.bindItem(holder, item, position);

        // A new listener is set on every bind because holders are reused across rows. It captures
        // the item and position given to this bind.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, item, position);
            }
        });
    }

    @Override
    public RecyclerViewHolder createViewHolder(ViewGroup parent, int itemType) {
        RecyclerViewHolder viewHolder = super.createViewHolder(parent, itemType);
        // Only node holders are given the resolver and the check listener. Collection and header
        // holders are returned as the base adapter built them.
        if (viewHolder instanceof RecentNodeViewHolder) {
            RecentNodeViewHolder holder = (RecentNodeViewHolder) viewHolder;
            holder.attachNodeDownloadStatusHolder(nodeStatusHolder);
            holder.setItemCheckedListener(checkListener);
        }
        return viewHolder;
    }

    interface ItemClickListener {
        void onItemClick(View view, RecentItem item, int position);
    }
}
