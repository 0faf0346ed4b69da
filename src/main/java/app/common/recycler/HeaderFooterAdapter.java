/*
 * Wraps a MultiTypeAdapter so header views appear before its rows and footer views after them, all
 * in one RecyclerView adapter. Positions fall into three ranges: headers first, then the wrapped
 * items, then footers. getItemViewType marks header rows -1 and footer rows -2, onCreateViewHolder
 * turns both into an empty FrameLayout ContainerHolder, and onBindViewHolder places the matching
 * header or footer view in it. Wrapped rows have the header count subtracted before being passed
 * through, so the wrapped adapter sees its own indices.
 */
package app.common.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个adapter让它变成带header和footer的adapter
 */
public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private String TAG = getClass().getName();
    /**
     * Header views in display order; index 0 is shown first.
     */
    private List<View> headers;
    private List<View> footers;
    /**
     * May be null; then the count checks leave only header and footer rows, so the call in
     * getItemViewType is never reached.
     */
    private MultiTypeAdapter<T> wrappedAdapter;
    private Context context;


    public HeaderFooterAdapter(Context context, MultiTypeAdapter<T> wrappedAdapter) {
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 and -2 are reserved for headers and footers, so a wrapped view type with either value
        // would get a container instead of the wrapped adapter's holder.
        if (viewType == -1 || viewType == -2) {
            FrameLayout container = new FrameLayout(context);
            // Full width and content height, so the header or footer view placed inside sizes the
            // row.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            return new ContainerHolder(container);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int packAdapterCount = wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
        int headerCount = headers.size();
        // With 2 headers, 5 wrapped items and 1 footer (8 rows): position 1 binds header 1,
        // position 4 binds wrapped item 2, and position 7 binds footer 0.
        if (position < headerCount) {
            // The cast holds because getItemViewType returned -1 here, which onCreateViewHolder
            // turned into a ContainerHolder.
            ContainerHolder containerHolder = (ContainerHolder) holder;
            containerHolder.addContent(headers.get(position));
        } else if (position < packAdapterCount + headerCount) {
            wrappedAdapter.onBindViewHolder(holder, position - headerCount);
        } else {
            ContainerHolder containerHolder = (ContainerHolder) holder;
            containerHolder.addContent(footers.get(position - headerCount - packAdapterCount));
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + footers.size() + (wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids shift by the header count; header rows and rows past the wrapped
        // items return -1.
        int headerCount = headers.size();
        return wrappedAdapter != null && position >= headerCount && position - headerCount < wrappedAdapter.getItemCount() ? wrappedAdapter.getItemId(position - headerCount) : -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return -1;
        }
        int packAdapterCount = wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
        if (position >= headers.size() + packAdapterCount) {
            return -2;
        }

        return wrappedAdapter.getItemViewType(position - headers.size());
    }

    public void addFooter(View view) {
        // Inserting at index 0 puts the newest footer right after the wrapped items, so the
        // notified position is the header count plus the wrapped count, and earlier footers shift
        // down one.
        footers.add(0, view);
        int packAdapterCount = wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
        notifyItemInserted(headers.size() + packAdapterCount);
    }

    public void addHeader(View view) {
        // The newest header goes to the top, so position 0 is the inserted row.
        headers.add(0, view);
        notifyItemInserted(0);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * GONE footers still occupy rows, so PagedRecyclerHelper subtracts this count when judging how
     * near the end the list is.
     */
    public int countGoneFooters(){
        int count = 0;
        for(View view: footers){
            if(view.getVisibility() == View.GONE){
                count++;
            }
        }
        return count;
    }

    public int countGoneHeaders(){
        int count = 0;
        for(View view: headers){
            if(view.getVisibility() == View.GONE){
                count++;
            }
        }
        return count;
    }

    public int getWrappedItemCount() {
        return wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
    }

    public static class ContainerHolder extends BaseViewHolder {

        FrameLayout container;

        public ContainerHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }

        /**
         * A View can have only one parent and addView throws if it already has one, so the view is
         * first detached from whichever container showed it before, as happens when holders are
         * recycled.
         */
        public void addContent(View view) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            // Drops any header or footer this recycled container held before.
            container.removeAllViews();
            container.addView(view);
        }

        /**
         * Left empty because content is placed through addContent.
         */
        @Override
        public void setData(Object item, int position) {

        }
    }


}
