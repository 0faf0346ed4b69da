/*
 * Base screen for a list of transfer jobs belonging to one space type, which it reads from the
 * fragment arguments. onCreate reads the space type and builds a TransportSource that looks up the
 * downloader and uploader for it. onViewCreated then wires the adapter, the list view and a
 * TransportManager, so methods that touch those need the view to exist first. Subclasses supply
 * the job type and loadJobs. Every reload goes through one runnable that records the time and
 * holds off while the list scrolls, and requestRefresh limits bursts of requests to one per 750 ms
 * window.
 */
package com.qihoo.cloudisk.function.transport;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseFragment;
import com.qihoo.cloudisk.sdk.core.transport.TransportManager;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadManager2;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadClient;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;
import com.qihoo.cloudisk.widget.recycler.RecyclerViewHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 传输任务列表页面基类
 */
public abstract class TransportListFragment extends BaseFragment {
    protected View rootView;
    protected TransportListAdapter adapter;
    protected MultiStatusView statusView;
    protected RecyclerView listView;
    protected TransportManager jobLoader; // 查询任务列表

    private int spaceType;
    private TransportSource listContext;

    protected boolean scrollIdle = true; // true:没有滚动且处于停止状态;
    // false:滚动中
    protected boolean pendingRefresh = false; // true:有等待刷新任务; false:无等待刷新任务
    /**
     * Delayed refreshes are posted to the main looper, so they run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Time in ms of the last refreshRunnable run, recorded even when scrolling postpones the load.
     * It starts at 0, so the first requestRefresh always runs at once.
     */
    private final AtomicLong lastRefreshTime = new AtomicLong(0);

    /**
     * Single refresh path shared by refreshNow, delayed posts and the scroll listener. While the
     * list scrolls it only sets pendingRefresh, and the scroll listener runs that refresh once the
     * list comes to rest.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            lastRefreshTime.set(System.currentTimeMillis());
            // 是否正在滑动
            if (scrollIdle) {
                pendingRefresh = false;
                loadJobs();
            } else {
                pendingRefresh = true;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();
        if (parent instanceof TransportFragment) {
            ((TransportFragment) parent).updatePageState();
        }
        // The spinner shows only for an empty list, so resuming does not hide rows already on
        // screen. adapter is created in onViewCreated, which runs before onResume.
        if (adapter.getJobCount() <= 0) {
            statusView.showLoading();
        }
        refreshNow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Preconditions.checkNotNull(args);
        // Integer.MIN_VALUE marks a missing key, so the next check fails when no space type was
        // passed. A null Bundle fails the check above instead.
        spaceType = args.getInt("extras.SPACE_TYPE", Integer.MIN_VALUE);
        Preconditions.checkArgument(spaceType != Integer.MIN_VALUE);
        // Each getter asks GlobalManager on every call instead of holding a manager.
        listContext = new TransportSource() {

            @Override
            public int getSpaceType() {
                return spaceType;
            }

            @Override
            public DownloadManager2 getDownloadManager() {
                return GlobalManager.getInstance().getDownloader(getSpaceType());
            }

            @Override
            public UploadClient getUploadManager() {
                return GlobalManager.getInstance().getUploader(getSpaceType());
            }
        };
    }

    protected abstract int getJobType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.transport_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        rootView = view;
        statusView = (MultiStatusView) findView(R.id.transport_status_view);
        listView = (RecyclerView) findView(R.id.transport_list_view);
        // listContext comes from onCreate, so the adapter gets a source that is already filled in.
        adapter = new TransportListAdapter(getActivity(), getJobType(), getListContext());
        new RecyclerViewHelper.Builder().setRecyclerView(view, R.id.transport_list_view)
                .setAdapter(adapter).setOrientation(RecyclerView.VERTICAL).build(getActivity());
        // 删除后没有动画 效果时立即执行
        listView.getItemAnimator().b(0);
        listView.getItemAnimator().d(0);
        listView.getItemAnimator().a(0);
        listView.getItemAnimator().c(0);
        // 设置缓存
        RecyclerView.RecycledViewPool recyclerViewPool = listView.getRecycledViewPool();
        // View types 1 and 3 each keep up to 10 recycled holders.
        recyclerViewPool
                .setMaxRecycledViews(1, 10);
        recyclerViewPool.setMaxRecycledViews(3,
                10);
        listView.a(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling both count as scrolling. When the list reaches idle, a
                // deferred refresh runs once and its flag is cleared first.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE; // true:拖拽事件停止
                // false:滚动中
                if (scrollIdle && pendingRefresh) { // 当滚动停止&& 有动作执行
                    pendingRefresh = false;
                    refreshNow();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        // UploadListFragment's loadJobs queries through this loader, so a refresh before
        // onViewCreated would find it null.
        jobLoader = new TransportManager(GlobalManager.getSdkContext(), this.spaceType);
    }

    protected abstract void loadJobs();

    /**
     * A new request cancels any pending one, so a burst ends in at most one delayed run. For
     * example, with the last run at 1000 and a request at 1400, the gap of 400 is not over 750, so
     * the refresh is posted and runs near 2150. abs keeps a clock that moves backwards from
     * blocking refreshes.
     */
    public final void requestRefresh() {
        mainHandler.removeCallbacks(refreshRunnable);
        long now = System.currentTimeMillis();
        long last = lastRefreshTime.get();
        if (Math.abs(now - last) > 750) {
            refreshNow();
        } else {
            mainHandler.postDelayed(refreshRunnable, 750);
        }
    }

    // 查询数据源
    public final void refreshNow() {
        // Runs on the calling thread and skips the 750 ms limit, but still holds off while the
        // list scrolls.
        refreshRunnable.run();
    }

    // 注册上传或者下载领域的监听
    public abstract void registerListeners();

    // 取消上传或者下载领域的监听
    public abstract void unregisterListeners();

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    public void setEditMode(boolean done) {
        adapter.setEditMode(done);
    }

    public void selectAll() {
        adapter.selectAll();
    }

    public void clearSelection() {
        adapter.refresh();
    }

    public int getSelectedCount() {
        return adapter.getCheckedCount();
    }

    public int getTotalCount() {
        return adapter.getJobCount();
    }

    public void setEditListener(TransportListAdapter.EditListener listener) {
        adapter.setListener(listener);
    }

    public void deleteSelected() {
        final List<Long> ids = adapter.getCheckedJobIds();
        Resources res = getResources();
        // The message shows how many ids are selected. The cancel button does nothing, and only
        // confirming deletes.
        DialogFactory.createSimpleDialog(getContext(),"",res.getString(R.string.transport_delete_more, ids.size()),R.string.confirm_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteJobs(ids);
            }
        },R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        },false,res.getString(R.string.transport_delete_tips));
    }

    private void deleteJobs(List<Long> transId) {
        // Job type 2 sends the ids to the downloader's onJobIdsChanged with false. Every other
        // type cancels the ids on the uploader.
        if (getJobType() == 2) {
            GlobalManager.getInstance().getDownloader(spaceType)
                    .onJobIdsChanged(transId, false);
        } else {
            GlobalManager.getInstance().getUploader(spaceType).cancelJobs(transId);
        }
    }

    public TransportSource getListContext() {
        return listContext;
    }
}
