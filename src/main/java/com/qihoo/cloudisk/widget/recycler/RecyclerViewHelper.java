/*
 * Configures a RecyclerView in one pass from a Builder: layout manager, item decorations, click
 * and long-click detection, the adapter, an optional load-more footer and drag reordering. build
 * creates the helper and runs setup immediately, which reads the builder's fields; the scroll
 * listener and onLoadMoreCheck keep reading the load-more listener and offset from the same
 * builder afterwards. When load-more or a footer view is used, the adapter is wrapped in a
 * HeaderFooterAdapter, and position-based calls shift by its header count. Load-more runs as a
 * handshake: a request sets loadingMore, and the caller ends it with showLoading, showComplete or
 * showError before another request can fire.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.app.Activity;
import android.content.Context;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.cloudisk.widget.recycler.gesture.RecyclerClickListener;

/**
 * RecycleView的帮助类，所有属性统一设置
 * <p>
 * e.g.
 * private RecyclerViewHelper.Builder builder() {
 * MyAdapter adapter = new MyAdapter(this);
 * adapter.registerViewType(0,R.layout.cell,CellViewHolder.class);
 * <p>
 * return new RecyclerViewHelper.Builder()
 * .setRecyclerView(this,R.id.letter_list)
 * .setAdapter(adapter)
 * .enableDivider()
 * .setOrientation(LinearLayoutManager.HORIZONTAL)//水平布局
 * ;
 * }
 */

public class RecyclerViewHelper {
    /**
     * Set only when load-more or a footer view wraps the adapter; null means the RecyclerView
     * holds adapter directly.
     */
    private HeaderFooterAdapter wrapperAdapter;
    private BaseRecyclerAdapter adapter;
    /**
     * Also holds the GridLayoutManager when one is created; stays null when the builder supplies
     * its own layout manager.
     */
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private ItemTouchCallback itemTouchCallback;

    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;

    /**
     * True from the moment a load-more request fires until showLoading, showComplete or showError
     * clears it; this blocks duplicate requests.
     */
    private boolean loadingMore = false;
    private LoadMoreView loadMoreView;
    private Builder builder;

    /**
     * Size of the last loaded page as reported through setLoadedCount; onLoadMoreCheck compares it
     * with the threshold.
     */
    private int loadedCount;
    private int loadMoreThreshold;

    protected RecyclerViewHelper(Builder builder) {
        this.builder = builder;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected void setup(Context context) {
        recyclerView = builder.recyclerView;

        if (builder.layoutManager == null) {
            // spanCount defaults to -1, so a linear list is built unless setSpanCount got a value
            // above 1; reverseLayout applies only to the linear case.
            if (builder.spanCount <= 1) {//列表布局
                linearLayoutManager = new LinearLayoutManager(context, builder.orientation, builder.reverseLayout);
                recyclerView.setLayoutManager(linearLayoutManager);
            } else {//使用网格布局
                linearLayoutManager = new GridLayoutManager(context, builder.spanCount, builder.orientation, false);
                recyclerView.setLayoutManager((GridLayoutManager) linearLayoutManager);
            }
        } else {
            recyclerView.setLayoutManager(builder.layoutManager);
        }

        //是否添加间距
        final boolean hasDivider = builder.hasDivider;
        final RecyclerView.ItemDecoration itemDecoration = builder.itemDecoration;
        // The custom decoration is added before the default divider, so it draws first.
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        if (hasDivider) {
            // Per the imports, this DividerItemDecoration is androidx's, not this package's class
            // of the same name.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, builder.orientation));
        }
        itemClickListener = builder.itemClickListener;
        itemLongClickListener = builder.itemLongClickListener;

        //监听者
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(viewHolder);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                final int action = e.getAction();
                final int actionMasked = action & MotionEvent.ACTION_MASK;
                // Every event goes to the detector whether or not it is intercepted, so taps over
                // child views are still recognized.
                gestureDetector.onTouchEvent(e);
                // Intercepts only when a secondary pointer lifts while the list is idle; all other
                // events pass on to the children.
                return actionMasked == MotionEvent.ACTION_POINTER_UP &&
                        RecyclerViewHelper.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // After an intercept, the rest of the gesture arrives here and keeps feeding the
                // detector.
                gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        adapter = builder.adapter;
        if (adapter != null) {
            if (builder.loadMoreEnabled) {
                // A custom LoadMoreView from the builder takes precedence. Otherwise the default
                // footer is built with the same listener, which it calls on retry taps.
                if ((loadMoreView = builder.loadMoreView) == null) {
                    loadMoreView = new DefaultLoadMoreView(context, builder.loadMoreListener);
                }

                loadMoreThreshold = builder.loadMoreThreshold;

                // Sets the footer's initial state. The threshold defaults to -1, so unless one is
                // set the count is never below it and the footer starts in loading. With threshold
                // 20 and 5 items, the footer starts hidden.
                if (adapter.getItemCount() < loadMoreThreshold) {
                    hideLoadMore();
                } else {
                    showLoading();
                }

                // The footer is attached to the wrapper, not to the inner adapter, so item
                // positions in adapter are unaffected.
                wrapperAdapter = createWrapperAdapter(context, adapter);
                wrapperAdapter.addFooter(loadMoreView.getFooterView());
                recyclerView.setAdapter(wrapperAdapter);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        Log.d(getClass().getName(), isNearBottom(builder.loadMoreOffset) + " " + RecyclerViewHelper.this.loadMoreView.getLoading() + " " + (!loadingMore));
                        // Needs all five: near the end, a listener present, the footer in its
                        // loading state rather than complete or error, no request outstanding, and
                        // vertical movement. dy is 0 for horizontal scrolling and for
                        // RecyclerView's zero-delta callback after a layout.
                        if (isNearBottom(builder.loadMoreOffset) && builder.loadMoreListener != null &&
                                RecyclerViewHelper.this.loadMoreView.getLoading() && !loadingMore &&
                                dy != 0) {
                            // Set before calling out, so a listener that replies synchronously
                            // with showLoading leaves the flag cleared rather than stuck at true.
                            loadingMore = true;
                            builder.loadMoreListener.onLoadMore();
                        }
                    }
                });
            } else {
                recyclerView.setAdapter(adapter);
            }
            if (builder.footerView != null) {
                // Reuses the load-more wrapper if there is one, so both share a single wrapper;
                // otherwise it wraps now and replaces the plain adapter set above.
                if(wrapperAdapter == null){
                    wrapperAdapter = createWrapperAdapter(context, adapter);
                }
                wrapperAdapter.addHeader(builder.footerView);
                recyclerView.setAdapter(wrapperAdapter);
            }
        }

        // Attached in every case; long-press dragging happens only when the builder enabled it.
        itemTouchCallback = new ItemTouchCallback();
        itemTouchCallback.setDragEnabled(builder.dragEnabled);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    protected <T> HeaderFooterAdapter<T> createWrapperAdapter(Context context, BaseRecyclerAdapter<T> adapter){
        return new HeaderFooterAdapter<T>(context, adapter);
    }

    public void showError() {
        if (loadMoreView != null) {
            loadMoreView.showError();
        }
        // Each state call clears loadingMore. After showError or showComplete the footer's
        // getLoading is false, so scrolling still cannot trigger a request until showLoading runs.
        loadingMore = false;
    }

    public void showLoading() {
        if (loadMoreView != null) {
            loadMoreView.showLoading();
        }
        loadingMore = false;
    }

    public void showComplete() {
        if (loadMoreView != null) {
            loadMoreView.showComplete();
        }
        loadingMore = false;
    }

    public void hideLoadMore() {
        // Needs load-more to be configured, because loadMoreView is used without a null check.
        loadMoreView.hide();
    }

    public void setLoadedCount(int count){
        // Callers report how many items the last page delivered before calling onLoadMoreCheck.
        this.loadedCount = count;
    }

    public void updateLoadState(){
        if (wrapperAdapter != null){
            wrapperAdapter.notifyDataSetChanged();
            // Compares the inner adapter's size, headers and footers excluded, with the threshold.
            // Example: with threshold 20, 15 items hide the footer and 20 or more show loading,
            // which also clears loadingMore.
            if (wrapperAdapter.getInnerCount() < loadMoreThreshold){
                hideLoadMore();
            }else {
                showLoading();
            }
        }else {
            // Without a wrapper there is no footer to update, so only a refresh is done.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表，并按已加载数量检查是否需要继续加载更多
     */
    public void onLoadMoreCheck() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
            // A page shorter than the threshold means no more data; for example, 12 loaded with
            // threshold 20 hides the footer.
            if (loadedCount < loadMoreThreshold) {
                hideLoadMore();
            } else {
                // A full page while the list is still no longer than the threshold requests the
                // next page at once, without waiting for a scroll. Example: threshold 20 with 20
                // inner items after the first page.
                if (!loadingMore && wrapperAdapter.getInnerCount() <= loadMoreThreshold) {
                    showLoading();
                    if (builder.loadMoreListener != null) {
                        loadingMore = true;
                        builder.loadMoreListener.onLoadMore();
                    }
                }
                Log.d(getClass().getName(), "item count" + wrapperAdapter.getInnerCount());
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知更新index
     */
    public void notifyItemChanged(int index) {
        if (wrapperAdapter != null) {
            // Positions inside the wrapper come after its headers; for example, one header and
            // index 3 notify position 4.
            wrapperAdapter.notifyItemChanged(index + wrapperAdapter.getHeaderCount());
        } else {
            adapter.notifyItemChanged(index);
        }
    }

    private boolean isNearBottom(int offset) {

        RecyclerView.LayoutManager lm = getRecyclerView().getLayoutManager();
        // Only LinearLayoutManager and its subclass GridLayoutManager are checked; any other
        // manager never counts as near the bottom, so scrolling never triggers load-more there.
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            if (wrapperAdapter != null) {
                // Compares the last fully visible position with the last position, minus hidden
                // headers, hidden footers and the offset. With 21 positions, none hidden and
                // offset 1, this is true once position 19 is fully visible.
                if (llm.findLastCompletelyVisibleItemPosition() >= getRecyclerView().getAdapter().getItemCount() - wrapperAdapter.countHiddenFooters() -
                        wrapperAdapter.countHiddenHeaders()
                        - 1 - offset) return true;
            } else {
                if (llm.findLastCompletelyVisibleItemPosition() >= getRecyclerView().getAdapter().getItemCount() - 1 - offset) return true;
            }
        }
        return false;
    }

    /**
     * 滚动到列表顶部
     */
    public void scrollToTop() {
        getRecyclerView().scrollToPosition(0);
    }

    public static class Builder {
        private RecyclerView recyclerView;

        private BaseRecyclerAdapter adapter;
        private LoadMoreView loadMoreView;
        private OnLoadMoreListener loadMoreListener;
        private View footerView;

        private int initialSpan = -1;
        private int spanCount = -1;
        private int orientation = LinearLayoutManager.VERTICAL;
        private boolean reverseLayout = false;
        private RecyclerView.LayoutManager layoutManager = null;

        private boolean hasDivider = false;
        private RecyclerView.ItemDecoration itemDecoration = null;

        private OnItemClickListener itemClickListener = null;
        private OnItemLongClickListener itemLongClickListener = null;

        private boolean dragEnabled = false;

        private boolean loadMoreEnabled = false;
        /**
         * No setter exists for this; isNearBottom treats it as how many positions before the end
         * still count as near.
         */
        private int loadMoreOffset = 1; //不用设置
        /**
         * At -1 the short-page checks never fire, because item counts are never below it.
         */
        private int loadMoreThreshold = -1;

        /**
         * RecyclerView父视图为Activity
         *
         * @param activity  父视图
         * @param viewResId RecyclerView的ResId
         * @return Builder
         */
        public Builder setRecyclerView(Activity activity, int viewResId) {
            // Looks the view up by id and casts it. An id that is not found leaves recyclerView
            // null, and setup then throws when it uses it.
            this.recyclerView = (RecyclerView) activity.findViewById(viewResId);
            return this;
        }

        /**
         * RecyclerView父视图为一般View
         *
         * @param view      父视图
         * @param viewResId RecyclerView的ResId
         * @return Builder
         */
        public Builder setRecyclerView(View view, int viewResId) {
            this.recyclerView = (RecyclerView) view.findViewById(viewResId);
            return this;
        }

        /**
         * 传入RecyclerView
         *
         * @param recyclerView RecyclerView
         * @return Builder
         */
        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * 网格布局，每行有多少列
         *
         * @param count 列数
         * @return Builder
         */
        public Builder setSpanCount(int count) {
            this.spanCount = count;
            return this;
        }

        /**
         * 列表布局方向,默认是竖着放，若要横着放需设置
         * LinearLayoutManager.HORIZONTAL
         *
         * @param orientation 方向
         * @return Builder
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * 自己定义LayoutManager
         * RecyclerView不建议使用GridView，用网格布局只需setSpanCount(3)
         *
         * @param layoutManager {@link RecyclerView.LayoutManager}
         * @return Builder
         */
        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /**
         * 启用默认的分割线
         * @return Builder
         */
        public Builder enableDivider() {
            this.hasDivider = true;
            return this;
        }

        /**
         * 自定义间隔
         * @param itemDecoration 继承于RecyclerView.ItemDecoration
         * @return Builder
         */
        public Builder setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        /**
         * 设置OnItemClickListener
         * @return Builder
         */
        public Builder setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
            return this;
        }

        /**
         * 自定义设置Adapter
         * @param adapter
         * @return Builder
         */
        public Builder setAdapter(BaseRecyclerAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * 开启加载更多
         *
         * @return Builder
         */
        public Builder enableLoadMore() {
            this.loadMoreEnabled = true;
            return this;
        }

        /**
         * 设置自定义的加载更多视图
         *
         * @return Builder
         */
        public Builder setLoadMoreView(LoadMoreView loadMoreView) {
            // A non-null view also enables load-more; passing null does not disable it.
            if (loadMoreView != null) {
                this.loadMoreEnabled = true;
            }
            this.loadMoreView = loadMoreView;
            return this;
        }

        public Builder setFooterView(View footerView) {
            this.footerView = footerView;
            return this;
        }

        /**
         * 加载更多事件
         *
         * @return Builder
         */
        public Builder setOnLoadMoreListener(OnLoadMoreListener listener) {
            this.loadMoreListener = listener;
            return this;
        }

        /**
         * 多少个item触发加载更多
         *
         * @param threshold
         * @return Builder
         */
        public Builder setLoadMoreThreshold(int threshold) {
            this.loadMoreThreshold = threshold;
            return this;
        }

        /**
         * @param context 使用的上下文
         * @return RecyclerViewHelper
         */
        public RecyclerViewHelper build(Context context) {
            // Setup runs here, so setters must be called before build. Later changes only matter
            // for the load-more listener and offset, which are read again afterwards.
            RecyclerViewHelper rvh = new RecyclerViewHelper(this);
            rvh.setup(context);
            return rvh;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder viewHolder);
    }
}
