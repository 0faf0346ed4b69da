/*
 * Binds a list of NodeModel items in several row layouts and tracks a multi-selection keyed by
 * nid. onBindData records which nid each recycled holder shows and at which position, wires the
 * row checkbox to selectedNodes, and sends row taps either to the checkbox or to clickListener.
 * When a download stops, selectionObserver uses the nid-to-position map to ask selectionListener
 * to refresh only that row; it is attached and detached through registerDownloadListener and
 * unregisterDownloadListener. Rows whose filePath is the category sentinel are never bulk-selected
 * and get a transparent background.
 */
package app.file.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.collection.ArrayMap;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.viewholder.BaseFileItemHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileCategoryViewHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileDirItemViewHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileDirShareItemViewHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileDocItemViewHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileDocShareItemViewHolder;
import com.qihoo.cloudisk.function.file.viewholder.FileShareRootItemViewHolder;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.common.recycler.PagedRecyclerHelper;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.sync.cache.TaskFileChecker;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadManager2;
import transport.listener.NoOpListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry pairs a view type number with the layout and holder class that the multi-type base
 * adapter uses for it.
 */
@ItemViews(
        {
                @ItemView(
                        layout = R.layout.layout_home_functions,
                        holder = FileCategoryViewHolder.class,
                        viewType = 6
                ),
                @ItemView(
                        layout = R.layout.file_doc_item,
                        holder = FileDocItemViewHolder.class,
                        viewType = 1
                ),
                @ItemView(
                        layout = R.layout.file_doc_share_item,
                        holder = FileDocShareItemViewHolder.class,
                        viewType = 2
                ),
                @ItemView(
                        layout = R.layout.file_share_root_item,
                        holder = FileShareRootItemViewHolder.class,
                        viewType = 5
                ),
                @ItemView(
                        layout = R.layout.file_dir_item,
                        holder = FileDirItemViewHolder.class,
                        viewType = 3
                ),
                @ItemView(
                        layout = R.layout.file_dir_share_item,
                        holder = FileDirShareItemViewHolder.class,
                        viewType = 4
                ),
        }
)
public class FileListAdapter extends MultiTypeAdapter<NodeModel> {
    /**
     * 选择状态
     */
    public ArrayMap<String, NodeModel> selectedNodes = new ArrayMap<>();
    /**
     * 保存已加载文件的viewholder与对应的nid
     */
    public ArrayMap<BaseViewHolder, String> holderPaths = new ArrayMap<>();
    /**
     * 已绑定的文件的nid对应的列表item的position
     */
    public ArrayMap<String, Integer> nodePositions = new ArrayMap<>();
    // Asked to refresh one row when a download stops; it may be null, and the observer then does
    // nothing.
    public PagedRecyclerHelper selectionListener;
    public ItemClickListener clickListener;
    // One instance shared by every file-item holder, handed over in onCreateViewHolder.
    public TaskFileChecker downloadStatusHolder;

    public FileListAdapter(Context context, int spaceType) {
        super(context);
        downloadStatusHolder = new TaskFileChecker(
                GlobalManager.getSession(),
                spaceType
        );
        downloadManager = GlobalManager.getInstance().getSafeStoreByType(spaceType);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The instanceof check already fails for null; only BaseFileItemHolder rows receive the
        // checker.
        if ((null != holder) && (holder instanceof BaseFileItemHolder)) {
            ((BaseFileItemHolder) holder).setDownloadStatusHolder(downloadStatusHolder);
        }
        return holder;
    }

    /**
     * 全选
     */
    public void fillSelectedNodes() {
        List<NodeModel> nodes = getDataList();
        for (NodeModel node : nodes) {
            // Rows carrying the sentinel category path are skipped, so select-all counts only real
            // nodes.
            if ("fake_file_category_path".equals(node.filePath)) {
                continue;
            }
            selectedNodes.put(node.nid, node);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选择数量
     *
     * @return 选择的数量
     */
    public int getSelectedCount() {
        return selectedNodes.size();
    }

    /**
     * 获取选择文件节点列表
     *
     * @return 选择的节点列表
     */
    public ArrayList<NodeModel> getSelectedNodeList() {
        // Returns a new list built from the map's values, so callers can modify it without
        // touching the selection.
        return new ArrayList<>(selectedNodes.values());
    }

    /**
     * {@inheritDoc}
     * <p>
     * 绘制文件列表项
     *
     * @param holder   列表项 view holder
     * @param node     列表文件项对应的节点
     * @param position 列表项index
     */
    @Override
    public void onBindData(final BaseViewHolder<?> holder, final NodeModel node, final int position) {
        super.onBindData(holder, node, position);
        // A recycled holder still maps to the nid it showed before; that nid's position entry is
        // removed, so nodePositions only holds nodes that are currently bound. Example: a holder
        // that showed nid a at 3 and is now bound to nid b at 10 ends up with only b mapped to 10.
        String previousItemPath = holderPaths.get(holder);
        applyItemBackground(holder, node, position);
        if (!TextUtils.isEmpty(previousItemPath)) {
            nodePositions.remove(previousItemPath);
        }

        holderPaths.put(holder, node.nid);
        nodePositions.put(node.nid, position);

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.file_item_cb);
        if (null != checkBox) {
            checkBox.setEnabled(true);
            // The click listener reports the tap; the checked-change listener below keeps
            // selectedNodes and the background in step.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCheckClick(checkBox, node, position);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedNodes.put(node.nid, node);
                        holder.getItemView().setBackgroundColor(Color.parseColor("#F6F7F9"));
                    } else {
                        selectedNodes.remove(node.nid);
                        applyItemBackground(holder, node, position);
                    }
                }
            });
            // The listeners are set before setChecked, so this call also runs the new listener,
            // which writes the same state into selectedNodes.
            if (selectedNodes.containsKey(node.nid)) {
                checkBox.setChecked(true);
                holder.getItemView().setBackgroundColor(Color.parseColor("#F6F7F9"));
            } else {
                checkBox.setChecked(false);
                applyItemBackground(holder, node, position);
            }
        }
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While anything is selected, tapping a row toggles its checkbox, but only when
                // the box is visible; otherwise the tap goes to clickListener.
                if (selectedNodes.size() > 0) {
                    if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.performClick();
                    }
                } else {
                    clickListener.onItemClick(view, node, position);
                }
            }
        });
    }

    /**
     * 注册下载状态监听
     */
    public void registerDownloadListener() {
        // Must be paired with unregisterDownloadListener, because the manager holds a reference to
        // this adapter's observer.
        downloadManager.addListener(selectionObserver);
    }

    /**
     * 取消注册下载监听
     */
    public void unregisterDownloadListener() {
        downloadManager.removeListener(selectionObserver);
    }

    /**
     * 清除已选择的文件
     */
    public void clearSelection() {
        // Refreshes the list only when the selection actually changed.
        if (selectedNodes.size() > 0) {
            selectedNodes.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 设置下载停止时刷新列表项的回调
     *
     * @param listener 监听器
     */
    public void setSelectionListener(PagedRecyclerHelper listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置列表行点击事件监听
     *
     * @param listener 监听器
     */
    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public NoOpListener selectionObserver = new NoOpListener() {
        @Override
        public void onStop(DownloadJobInfo job) {
            super.onStop(job);
            // A stopped job is matched to a row through its nid; jobs for nodes that are not bound
            // are ignored, and stale positions outside the current item count are also skipped.
            Integer position = nodePositions.get(job.nid);

            if ((position != null) && (null != selectionListener)) {
                if ((position >= 0) && (position < getItemCount())) {
                    selectionListener.updateItem(position);
                }
            }
        }
    };

    public final void applyItemBackground(BaseViewHolder<?> holder, NodeModel node, int position) {
        // Positions 0 and 1 get the first-row drawable unless the row is the category sentinel;
        // the sentinel is transparent anywhere, and all other rows are white. Example: a file at
        // position 1 gets the drawable, a file at position 5 gets white.
        if ((position == 0 || position == 1) && !node.filePath.equals("fake_file_category_path")) {
            holder.itemView.setBackgroundResource(R.drawable.shape_file_list_item_first);
        } else {
            if (node.filePath.equals("fake_file_category_path")) {
                holder.itemView.setBackgroundColor(0x00000000);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    // Assigned in the constructor from the store for the given space type; the download listener
    // is registered on it.
    public DownloadManager2 downloadManager;

    public interface ItemClickListener {
        public void onCheckClick(View view, NodeModel node, int position);

        public void onItemClick(View view, NodeModel node, int position);
    }
}
