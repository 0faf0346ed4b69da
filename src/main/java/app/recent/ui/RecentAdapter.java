/*
 * Multi-type RecyclerView adapter for the recent list, mapping view types 1, 2 and 3 to node,
 * collection and time-header holders through the ItemViews annotation. setItems keeps the given
 * list in items2 and rebuilds the base adapter's typed rows from it, so each item's getType must
 * be one of those view types. Node holders get the shared TaskFileChecker and the checked listener
 * when created, and each bound row sends its clicks to clickListener.
 */
package app.recent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.recent.view.RecentCollectionsViewHolder;
import com.qihoo.cloudisk.function.recent.view.RecentNodeViewHolder;
import com.qihoo.cloudisk.function.recent.view.RecentTimeHeaderViewHolder;

import app.common.recycler.BaseViewHolder;
import app.common.recycler.ItemView;
import app.common.recycler.ItemViews;
import app.common.recycler.MultiTypeAdapter;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.SelectableItem;
import app.sync.cache.TaskFileChecker;
import app.manager.GlobalManager;

import java.util.Collections;
import java.util.List;

@ItemViews({
    @ItemView(
        holder = RecentNodeViewHolder.class,
        layout = R.layout.recent_item_node,
        viewType = 1),
    @ItemView(
        holder = RecentCollectionsViewHolder.class,
        layout = R.layout.recent_item_collection,
        viewType = 2),
    @ItemView(
        holder = RecentTimeHeaderViewHolder.class,
        layout = R.layout.recent_item_time_header,
        viewType = 3)})
public class RecentAdapter extends MultiTypeAdapter<BaseItem> {

  public OnItemClickListener clickListener;
  public OnItemCheckedListener<SelectableItem> checkedListener;
  public TaskFileChecker downloadStatusHolder;
  // Starts empty rather than null so getItems2().isEmpty() works before the first setItems;
  // RecentFragment uses it as the old side of its diff.
  public List<BaseItem> items2 = Collections.emptyList();

  public interface OnItemClickListener {
    void onItemClick(View view, BaseItem item, int position);
  }

  public RecentAdapter(Context context, OnItemCheckedListener<SelectableItem> listener, OnItemClickListener clickListener) {
    super(context);
    this.checkedListener = listener;
    // One TaskFileChecker built from the current session is shared by every node holder this
    // adapter creates.
    this.downloadStatusHolder = new TaskFileChecker(GlobalManager.getSession());
    this.clickListener = clickListener;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    BaseViewHolder result = super.onCreateViewHolder(parent, viewType);

    if (result instanceof RecentNodeViewHolder) {
      RecentNodeViewHolder nodeHolder = (RecentNodeViewHolder) result;
      nodeHolder.attachNodeDownloadStatusHolder(downloadStatusHolder);
      nodeHolder.setItemCheckedListener(checkedListener);
    }

    return result;
  }

  public List<BaseItem> getItems2() {
    return items2;
  }

  @Override
  public void onBindData(BaseViewHolder<?> holder, final BaseItem item, final int position) {
    super.onBindData(holder, item, position);
    holder.getItemView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // position is the value at bind time; RecentFragment's handler reads getAdapterPosition
        // instead.
        clickListener.onItemClick(v, item, position);
      }
    });
  }

  public void setItems(final List<BaseItem> items) {
    this.items2 = items;
    // clearItems drops the previous rows so the loop below does not append to them.
    clearItems();

    for (final BaseItem i : items) {
      addTypedItem(i.getType(), i);
    }
  }
}
