/*
 * Base fragment for one page of the transfer list. onCreate reads the required space type from the
 * arguments and builds a data source around it, onViewCreated wires up the adapter, RecyclerView
 * and loader, and onResume refreshes. Subclasses supply the page type and loadData, and call
 * scheduleRefresh on task events. refreshRunnable, the scroll listener and lastRefreshTime
 * together throttle reloads and hold them back while the list scrolls. The views and adapter exist
 * only after onViewCreated, so onResume and the adapter-backed getters rely on it having run.
 */
package app.transport.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.MultiStatusView;

import app.cloud.transfer.TransportWrapper;
import app.cloud.upload.UploadJobWrapper;
import app.common.recycler.PagedRecyclerHelper;
import app.common.util.Preconditions;
import app.download.manager.DownloadManager2;
import app.fragment.BaseFragment;
import app.manager.GlobalManager;
import app.ui.dialog.DialogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TransportListFragment extends BaseFragment {
	public int spaceType;
	public TransportDataSource provider;
	public MultiStatusView statusView;
	public TransportListAdapter adapter;
	public RecyclerView recyclerView;
	public TransportWrapper dataLoader;
	
	//滚动时，不刷新UI
	public boolean isIdle = true;
	/**
	 * Set when a refresh arrives mid-scroll. The scroll listener consumes it once scrolling stops.
	 */
	public boolean refreshPending = false;
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Time of the latest refresh attempt, stamped even when the load is deferred, so
	 * scheduleRefresh measures its 750 ms window from attempts rather than from finished loads.
	 */
	public final AtomicLong lastRefreshTime = new AtomicLong(0L);
	public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			lastRefreshTime.set(System.currentTimeMillis());
			if (isIdle) {
				refreshPending = false;
				loadData();
			} else {
				refreshPending = true;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		Preconditions.checkNotNull(args);
		
		// Integer.MIN_VALUE acts as a sentinel for a missing key, so the check below fails if the
		// argument was never passed.
		spaceType = args.getInt("extras.SPACE_TYPE", Integer.MIN_VALUE);
		Preconditions.checkArgument(spaceType != Integer.MIN_VALUE);
		//创建数据提供器
		provider = new TransportDataSource() {
			@Override
			public UploadJobWrapper getTaskQueue() {
				// getTaskCount returns spaceType here, so both stores are looked up by this
				// fragment's space type.
				return GlobalManager.getInstance().getNetworkTaskByType(getTaskCount());
			}
			
			@Override
			public int getTaskCount() {
				return spaceType;
			}
			
			@Override
			public DownloadManager2 getUnfinishedStore() {
				return GlobalManager.getInstance().getSafeStoreByType(getTaskCount());
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.transport_list_fragment, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof TransportFragment) {
			((TransportFragment) parent).syncPageVisibility();
		}
		//列表为空时显示加载中
		if(adapter.getItemCount() <=0){
			// Only an empty list shows the loading state, so existing rows stay on screen while
			// refresh reloads.
			statusView.showLoading();
		}
		refresh();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	public int getSelectedCount() {
		return adapter.getSelectedCount();
	}
	
	public int getItemCount() {
		return adapter.getItemCount();
	}
	
	public boolean isInEditMode() {
		return adapter.isEditMode();
	}
	
	public void setItemListener(TransportListAdapter.Callback listener) {
		adapter.setCallback(listener);
	}
	
	public TransportDataSource getProvider() {
		return provider;
	}
	
	public void setEditMode(boolean editMode) {
		adapter.setEditMode(editMode);
	}
	
	public final void initViews(View contentView) {
		statusView = (MultiStatusView) findView(R.id.transport_status_view);
		recyclerView = (RecyclerView) findView(R.id.transport_list_view);
		adapter = new TransportListAdapter(getActivity(), getPageType(), getProvider());
		
		PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
		builder.bindRecyclerView(contentView, R.id.transport_list_view);
		builder.setDataAdapter(adapter);
		builder.setOrientation(OrientationHelper.VERTICAL);
		builder.build(getActivity());
		
		// Zero durations make item adds, changes, moves and removals apply instantly on each
		// reload.
		recyclerView.getItemAnimator().setAddDuration(0L);
		recyclerView.getItemAnimator().setChangeDuration(0L);
		recyclerView.getItemAnimator().setMoveDuration(0L);
		recyclerView.getItemAnimator().setRemoveDuration(0L);

        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Allows up to ten cached views each for view types 1 and 3, instead of the pool's default
        // per-type limit.
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(3, 10);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 闲时继续刷新
				isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
				// isIdle is true only for SCROLL_STATE_IDLE, so dragging or settling defers loads.
				// Returning to idle replays one deferred refresh.
				if (isIdle) {
					if (refreshPending) {
						refreshPending = false;
						refresh();
					}
				}
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});
		//创建数据加载器
		dataLoader = new TransportWrapper(GlobalManager.getSession(), spaceType);
	}

	public abstract void loadData();

	/**
	 * Runs the runnable synchronously, so data loads right away unless the list is scrolling.
	 */
	public final void refresh(){
		refreshRunnable.run();
	}

	public final void scheduleRefresh() {
		handler.removeCallbacks(refreshRunnable);
		// Example: if the last attempt was 300 ms ago, the refresh is posted 750 ms later. A burst
		// of events keeps replacing that single posted callback, because removeCallbacks runs
		// first. After 800 ms with no attempt, the next event refreshes at once.
		if (Math.abs(System.currentTimeMillis() - lastRefreshTime.get()) > 750) {
			refresh();
		} else {
			handler.postDelayed(refreshRunnable, 750);
		}
	}
	public abstract int getPageType();
	public void confirmDelete() {
		// The ids are captured when the dialog opens, so confirming deletes exactly the items
		// checked at that moment.
		final List<Long> selectedIds = adapter.getCheckedJobIds();
		Resources resources = getResources();
		String doTitle = resources.getString(R.string.transport_delete_more, selectedIds.size());
		
		DialogUtils.createSimpleTripleDialog(getContext(), "", doTitle, R.string.confirm_title, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteSelectedItems(selectedIds);
			}
		}, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		}, false, resources.getString(R.string.transport_delete_tips));
	}
	
	public final void deleteSelectedItems(List<Long> ids) {
		// Page type 2 goes to the store's removeJobs. Every other page type goes to the network
		// task queue.
		if(getPageType() == 2) {
			GlobalManager.getInstance().getSafeStoreByType(spaceType).removeJobs(ids, false);
		}else {
			GlobalManager.getInstance().getNetworkTaskByType(spaceType).removeBlocks(ids);
		}
	}
	
	public void clearSelection() {
		adapter.reset();
	}
	
	public void resetSelection() {
		adapter.refreshAll();
	}
	
	public abstract void unregisterListeners();
	
	public abstract void registerListeners();
}
