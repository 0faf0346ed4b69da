/*
 * Wraps a BaseRecyclerAdapter so that extra header views appear before its items and extra footer
 * views after them. Adapter positions fall into three consecutive ranges: headers, then inner
 * items, then footers. getItemViewType marks headers with -1 and footers with -2, createHolder
 * turns those types into an empty FrameLayout holder, and bindHolder puts the stored View into it.
 * Inner positions are shifted down by the header count before they reach the inner adapter. Every
 * method reads the inner count live, so the inner adapter may be null and is then treated as
 * empty.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter {
    
    private final String tag = getClass().getName();

    /**
     * Each header or footer is a ready-made View, placed into a container holder at bind time and
     * never inflated here.
     */
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    private BaseRecyclerAdapter<T> innerAdapter;
    private Context context;

    public HeaderFooterAdapter(Context context, BaseRecyclerAdapter<T> adapter) {
        this.innerAdapter = adapter;
        this.context = context;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * Counts only View.GONE entries; INVISIBLE headers still take up space and are not counted.
     */
    public int countHiddenHeaders() {
        int counter = 0;
        for (View header: headers) {
            if (header.getVisibility() == View.GONE) {
                ++counter;
            }
        }
        return counter;
    }

    public void addHeader(View header) {
        // Inserting at index 0 means the header added most recently is shown first, at adapter
        // position 0, which is the position notified.
        headers.add(0, header);
        notifyItemInserted(0);
    }

    public int countHiddenFooters() {
        int counter = 0;
        for (View footer: footers) {
            if (footer.getVisibility() == View.GONE) {
                ++counter;
            }
        }
        return counter;
    }

    public void addFooter(View footer) {
        // A new footer becomes the first footer, so it sits right after the last inner item, at
        // headers.size() + innerCount.
        footers.add(0, footer);
        int innerCount = innerAdapter != null ? innerAdapter.getItemCount() : 0;
        notifyItemInserted(headers.size() + innerCount);
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inner adapters must not use view types -1 or -2, or their rows would get an empty
        // container instead of their own holder.
        if (viewType == -1 || viewType == -2) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ContainerViewHolder(frameLayout);
        } else {
            return innerAdapter.createItemViewHolder(parent, viewType);
        }
    }

    public void bindHolder(RecyclerViewHolder holder, int position) {
        int innerCount = innerAdapter != null ? innerAdapter.getItemCount() : 0;
        int headerCount = headers.size();
        // Example with 2 headers, 5 inner items and 1 footer: position 1 is header 1, position 6
        // is inner item 4, and position 7 is footer 0.
        if (position < headerCount) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
        	containerViewHolder.attachView(headers.get(position));
        } else if (position < headerCount + innerCount) {
            innerAdapter.bindViewHolder(holder, position - headerCount);
        } else {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
        	containerViewHolder.attachView(footers.get(position - headerCount - innerCount));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The total is the sum of the three ranges, matching the ranges that bindHolder and
        // getItemViewType split on.
        return (innerAdapter != null ? innerAdapter.getItemCount() : 0)
                + headers.size() + footers.size();
    }

    public int getInnerCount() {
        int count = innerAdapter != null ? innerAdapter.getItemCount() : 0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return -1;
        }
        int innerCount = innerAdapter != null ? innerAdapter.getItemCount() : 0;
        if (position >= headers.size() + innerCount) {
            return -2;
        }
        return innerAdapter.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        // Only inner rows get a real id; header and footer rows return -1, which RecyclerView
        // treats as having no id.
        if (innerAdapter != null && position-headers.size() >= 0 && position-headers.size() < innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(position-headers.size());
        }
        return -1;
    }

    /**
     * Holder for header and footer rows; its content is set only through attachView, so setData
     * does nothing.
     */
    private static class ContainerViewHolder extends RecyclerViewHolder {
        
        private FrameLayout container;

        public ContainerViewHolder(FrameLayout view) {
            super(view);
            container = view;
        }
        
        public void attachView(View view) {
            // A View can have only one parent, so it is detached from any earlier container, for
            // example when a recycled holder showed it before.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            // Clears whatever view this recycled container held before, so it never shows two
            // views at once.
            container.removeAllViews();
            container.addView(view);
        }

        @Override
        public void setData(Object data, int position) {
        }
    }
}
