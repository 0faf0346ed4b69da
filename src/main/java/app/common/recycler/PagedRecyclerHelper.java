/*
 * Sets up a RecyclerView from a Builder's settings and adds scroll-driven paging on top of a
 * MultiTypeAdapter. Builder.build creates the helper and runs setup at once. setup installs the
 * layout manager and decoration, routes item taps and long presses to the attach and detach
 * listeners, and, when paging or an empty view is requested, wraps the data adapter in a
 * HeaderFooterAdapter with the loading indicator as footer and the empty view as header. A scroll
 * listener requests the next page near the end, and the loading flag blocks repeat requests until
 * onStop, onFailed or hideLoading clears it.
 */
package app.common.recycler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.gesture.OnItemGestureListener;

/**
 * 处理带加载更多中的分页功能
 */

public class PagedRecyclerHelper {
    private Builder builder;

    private RecyclerView recyclerView;

    /**
     * Non-null only when paging or an empty view is configured; most methods branch on it to pick
     * the wrapper or the plain innerAdapter.
     */
    private HeaderFooterAdapter loadMoreAdapter;
    private MultiTypeAdapter innerAdapter;
    /**
     * Set only when setup creates the manager itself; a builder-supplied manager is installed on
     * the view but not stored here.
     */
    private LinearLayoutManager layoutManager;
    private OnAttachListener attachListener = null;
    private OnDetachListener detachListener = null;
    private ItemDragCallback footerAdapter;
    private LoadMoreContract loadingIndicator;
    /**
     * True from a load request until onStop, onFailed or hideLoading, so scroll events cannot
     * request the same page twice.
     */
    private boolean loading = false;
    private int itemCount;
    private int threshold;

    public PagedRecyclerHelper(Builder builder) {
        this.builder = builder;
    }

    /**
     * Each call adds another touch listener, scroll listener and ItemTouchHelper to the view;
     * build calls it once. A null recycler view fails at the first setLayoutManager.
     */
    public void setup(Context context) {
        recyclerView = builder.getRecyclerView();
        if (builder.getLayoutManager2() == null) {
            // spanCount defaults to -1, so without setSpanCount the list is linear; above 1 a grid
            // is used, which never reverses because false is passed.
            if (builder.getSpanCount() <= 1) {
                layoutManager = new LinearLayoutManager(context, builder.getOrientation(), builder.isReverse());
                recyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager = new GridLayoutManager(context, builder.getSpanCount(),
                        builder.getOrientation(), false);
                recyclerView.setLayoutManager(layoutManager);
            }
        } else {
            recyclerView.setLayoutManager(builder.getLayoutManager2());
        }
        if (builder.getItemDecoration() != null) {
            recyclerView.addItemDecoration(builder.getItemDecoration());
        }
        attachListener = builder.getAttachListener();
        detachListener = builder.getDetachListener();
        // Taps reach the attach listener and long presses the detach listener; both are read at
        // each event and may be null.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context,
                new OnItemGestureListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder) {
                        if (attachListener != null) {
                            attachListener.onAttached(holder);
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder holder) {
                        if (detachListener != null) {
                            detachListener.onDetached(holder);
                        }
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                // Masking drops the pointer index bits, so any secondary finger lifting matches
                // ACTION_POINTER_UP.
                final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                // Fed here as well as in onTouchEvent because intercept sees every event first,
                // including downs that children might consume.
                gestureDetector.onTouchEvent(motionEvent);
                // When a second finger lifts while the list is idle, the gesture is taken from the
                // children and its later events go to onTouchEvent.
                if ((action == MotionEvent.ACTION_POINTER_UP) && (getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        if ((innerAdapter = builder.getDataAdapter()) != null) {
            if (builder.isPagingEnabled()) {
                loadingIndicator = builder.getLoadingIndicator();
                if (loadingIndicator == null) {
                    loadingIndicator = new LoadMoreView(context, builder.getLoadMoreListener());
                }
                threshold = builder.getPreloadThreshold();
                // The initial indicator state comes from the starting item count against the
                // threshold; with the default threshold of -1 no count is below it, so hideLoading
                // runs.
                if (innerAdapter.getItemCount() < threshold) {
                    showLoading();
                } else {
                    hideLoading();
                }

                loadMoreAdapter = createLoadMoreAdapter(context, innerAdapter);
                // The indicator is the only footer, so it always sits right after the data rows.
                loadMoreAdapter.addFooter(loadingIndicator.getView());
                recyclerView.setAdapter(loadMoreAdapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        Log.d(getClass().getName(), isNearEnd(builder.getColumns()) + " "
                                + loadingIndicator.isLoadMoreEnabled() + " " + !loading);
                        // Every condition must hold; dy != 0 matters because RecyclerView also
                        // reports onScrolled with dx and dy of 0 after a layout pass.
                        if (isNearEnd(builder.getColumns()) && builder.getLoadMoreListener() != null
                                && loadingIndicator.isLoadMoreEnabled() && !loading && dy != 0) {
                            // Set before calling out so a scroll event during the listener's work
                            // cannot start a second request.
                            loading = true;
                            builder.getLoadMoreListener().onLoadMore();
                        }
                    }
                });
            } else {
                recyclerView.setAdapter(innerAdapter);
            }
            if (builder.getEmptyView() != null) {
                // Reuses the paging wrapper when there is one, so the empty view becomes a header
                // in the same adapter as the footer.
                if(loadMoreAdapter ==null) {
                    loadMoreAdapter = createLoadMoreAdapter(context, innerAdapter);
                }
                loadMoreAdapter.addHeader(builder.getEmptyView());
                recyclerView.setAdapter(loadMoreAdapter);
            }
        }

        footerAdapter = new ItemDragCallback();
        footerAdapter.setDragEnabled(builder.hasFooterView());
        new ItemTouchHelper(footerAdapter).attachToRecyclerView(recyclerView);
    }

    public <T> HeaderFooterAdapter<T> createLoadMoreAdapter(Context context, MultiTypeAdapter<T> innerAdapter) {
        return new HeaderFooterAdapter<T>(context, innerAdapter);
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showLoading() {
        loadingIndicator.hide();
    }

    /**
     * Only LinearLayoutManager and subclasses such as GridLayoutManager are handled; any other
     * manager gives false, so scrolling never loads. Example with the wrapper: a GONE empty-view
     * header, 20 items and a visible footer give 22 rows, and 22 - 0 - 1 - 1 - 1 = 19, so the list
     * counts as near the end once row 19 is fully visible.
     */
    private boolean isNearEnd(int columns) {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        int lastCompletePosition;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastCompletePosition = loadMoreAdapter != null ?
                    linearLayoutManager.findLastCompletelyVisibleItemPosition() :
                    linearLayoutManager.findLastCompletelyVisibleItemPosition();

            if (loadMoreAdapter != null) {
                if (lastCompletePosition >= getRecyclerView().getAdapter().getItemCount() -
                        loadMoreAdapter.countGoneFooters() - loadMoreAdapter.countGoneHeaders() - 1 - columns) {
                    return true;
                }
            } else {
                // Without a wrapper there are no extra rows: 20 items and 1 column give a cut-off
                // of 20 - 1 - 1 = 18.
                if (lastCompletePosition >= getRecyclerView().getAdapter().getItemCount() - 1 - columns) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Redraws every row, then picks the indicator state from the wrapped count against the
     * threshold; hideLoading also clears the loading flag.
     */
    public void checkLoadMore() {
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyDataSetChanged();
            if (loadMoreAdapter.getWrappedItemCount() < threshold) {
                showLoading();
            } else {
                hideLoading();
            }
        } else {
            innerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keyed on the page size from setPageSize and able to request the next page at once. Example
     * with threshold 10 and page size 20: if only 8 items are loaded, 8 <= 10 and nothing is
     * loading, so onLoadMore runs without a scroll. A page size below the threshold, including the
     * default 0, only takes the showLoading branch.
     */
    public void checkAndLoadMore() {
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyDataSetChanged();
            if (itemCount < threshold) {
                showLoading();
            } else {
                if (!loading && loadMoreAdapter.getWrappedItemCount() <= threshold) {
                    hideLoading();
                    // hideLoading clears loading, so it is set again afterwards to mark this
                    // request as in flight.
                    loading = true;
                    builder.getLoadMoreListener().onLoadMore();
                }
                Log.d(getClass().getName(), "item count" + loadMoreAdapter.getWrappedItemCount());
            }
        } else {
            innerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * pos indexes the data adapter; the wrapper shifts it past the headers, so data item 3 under
     * one empty-view header is adapter position 4.
     */
    public void updateItem(int pos) {
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyItemChanged(pos + loadMoreAdapter.getHeaderCount());
        } else {
            innerAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Position 0 is the first header when the wrapper has any, otherwise the first data item.
     */
    public void scrollToTop() {
        getRecyclerView().scrollToPosition(0);
    }

    /**
     * Setters return the builder for chaining, so settings must be made before build runs setup.
     */
    public static class Builder {
        OnLoadMoreListener loadMoreListener;
        MultiTypeAdapter dataAdapter;
        private RecyclerView recyclerView;
        private int spanCount = -1;
        /**
         * LinearLayout.VERTICAL has the same value as RecyclerView.VERTICAL, so it can be passed
         * straight to the layout managers.
         */
        private int orientation = LinearLayout.VERTICAL;
        private View emptyView;
        private boolean reverse = false;
        private RecyclerView.LayoutManager layoutManager = null;
        private boolean preload = false;
        private RecyclerView.ItemDecoration itemDecoration = null;
        private OnAttachListener holderListener = null;
        private OnDetachListener detachListener = null;
        private boolean hasFooterView = false;
        private boolean pagingEnabled = false;
        private LoadMoreContract loadingIndicator;
        /**
         * Rows of margin that isNearEnd keeps before the end; no setter changes it.
         */
        private int columns = 1;
        private int preloadThreshold = -1;

        public Builder() {
        }

        public Builder setAttachListener(OnAttachListener holderListener) {
            this.holderListener = holderListener;
            return this;
        }

        public Builder setDetachListener(OnDetachListener detachListener) {
            this.detachListener = detachListener;
            return this;
        }

        public Builder setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * The found view is cast to RecyclerView, so an id of another view type throws
         * ClassCastException.
         */
        public Builder bindRecyclerView(Activity activity, int id) {
            recyclerView = (RecyclerView) activity.findViewById(id);
            return this;
        }

        public Builder bindRecyclerView(View view, int id) {
            recyclerView = (RecyclerView) view.findViewById(id);
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder enablePreload() {
            this.preload = true;
            return this;
        }

        /**
         * The helper keeps this builder, and reads its load-more listener and columns again during
         * scrolling.
         */
        public PagedRecyclerHelper build(Context context) {
            PagedRecyclerHelper helper = new PagedRecyclerHelper(this);
            helper.setup(context);
            return helper;
        }

        public Builder enablePaging() {
            this.pagingEnabled = true;
            return this;
        }

        public Builder setDataAdapter(MultiTypeAdapter adapter) {
            this.dataAdapter = adapter;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setPreloadThreshold(int number) {
            this.preloadThreshold = number;
            return this;
        }

        public Builder setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        public Builder setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        /**
         * Replaces the built-in linear or grid manager; spanCount, orientation and reverse then
         * have no effect.
         */
        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /**
         * A non-null indicator turns paging on by itself; null leaves pagingEnabled as it was.
         */
        public Builder setLoadingIndicator(LoadMoreContract loadingIndicator) {
            if (loadingIndicator != null) {
                this.pagingEnabled = true;
            }
            this.loadingIndicator = loadingIndicator;
            return this;
        }

        RecyclerView getRecyclerView() {
            return recyclerView;
        }

        RecyclerView.LayoutManager getLayoutManager2() {
            return layoutManager;
        }

        MultiTypeAdapter getDataAdapter() {
            return dataAdapter;
        }

        boolean isPagingEnabled() {
            return pagingEnabled;
        }

        LoadMoreContract getLoadingIndicator() {
            return loadingIndicator;
        }

        OnLoadMoreListener getLoadMoreListener() {
            return loadMoreListener;
        }

        int getPreloadThreshold() {
            return preloadThreshold;
        }

        int getColumns() {
            return columns;
        }

        int getSpanCount() {
            return spanCount;
        }

        View getEmptyView() {
            return emptyView;
        }

        boolean hasFooterView() {
            return hasFooterView;
        }

        int getOrientation() {
            return orientation;
        }

        boolean isReverse() {
            return reverse;
        }

        boolean isPreloadEnabled() {
            return preload;
        }

        RecyclerView.ItemDecoration getItemDecoration() {
            return itemDecoration;
        }

        OnAttachListener getAttachListener() {
            return holderListener;
        }

        OnDetachListener getDetachListener() {
            return detachListener;
        }
    }

    public interface OnAttachListener {
        void onAttached(RecyclerView.ViewHolder holder);
    }

    public interface OnDetachListener {
        void onDetached(RecyclerView.ViewHolder holder);
    }

    /**
     * Until onStop, onFailed or hideLoading runs after this call, loading stays true and no
     * further scroll request is made.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setPageSize(int size) {
        this.itemCount = size;
    }

    /**
     * Ends a request successfully; clearing loading lets the next scroll near the end request
     * again.
     */
    public void onStop() {
        if (loadingIndicator != null) {
            loadingIndicator.showComplete();
        }
        loading = false;
    }

    /**
     * Ends a request with the indicator in its error state; loading is cleared so a later scroll
     * can retry.
     */
    public void onFailed() {
        if (loadingIndicator != null) {
            loadingIndicator.showError();
        }
        loading = false;
    }

    /**
     * Also clears loading, so calling it while a request is in flight lets the next scroll start
     * another.
     */
    public void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.showLoading();
        }
        loading = false;
    }
}
