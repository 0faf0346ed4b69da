/*
 * Shows one tab of local images as a three-column grid split into day sections, with a drag
 * scroller that displays the day under the drag point. Taps reach the presenter. A preview is
 * opened through onFilesSelected, using a request code unique to this fragment instance. When a
 * preview returns, its select and deselect actions go back to the presenter and the grid scrolls
 * to the last viewed file. Refreshes that arrive while the fragment is not resumed are held in
 * pendingRefresh and replayed in onResume. The adapter only exists after onViewCreated.
 */
package app.upload.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.file_category.ScrollDragLayout;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.LocalImagePreviewActivity;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;
import com.qihoo.cloudisk.widget.MultiStatusView;

import app.common.util.IntentExtras;
import app.common.util.Preconditions;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.SectionItemDecoration;
import app.upload.select.FileSelectView;
import upload.tab.base.BaseTabFragment;

import java.io.IOException;
import java.util.List;

/**
 * Photo stream view
 */
public class LocalImageFragment extends BaseTabFragment<TimelinePresenter> implements FileSelectView<TimelinePresenter> {

  private RecyclerView recyclerView;
  private MultiStatusView statusView;
  private ScrollDragLayout scrollDragLayout;
  private TimelineAdapter adapter;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result code 666 marks a preview that returned selection changes; the request code ties the
    // result to this fragment instance.
    if (requestCode == getRequestCode() && resultCode == 666) {

      //through tabId
      int tabId = data.getIntExtra("extras.TAB_ID", -1);
      Preconditions.checkArgument(tabId != -1, "Extra LocalImagePreviewActivity#EXTRA_TAB_ID missing");
      // Results meant for the other tab are ignored.
      if (tabId != tab.getTabId()) return;

      try {
        // If reading the actions throws IOException, the catch below runs, so neither the scroll
        // nor the actions are applied.
        SelectAction[] actions = IntentExtras.readExtra(data, "extras.SELECT_ACTIONS", SelectAction[].class);

        //locate to last position
        LocalFile localFile = data.getParcelableExtra("extras.CURRENT_LOCAL_FILE");
        if (localFile != null) {
          int i = adapter.indexOfFile(localFile);
          // Scroll only for an index inside [0, adapter.getItemCount()); a file not found in the adapter is
          // ignored.
          if (i >= 0 && i < adapter.getItemCount()) {
            recyclerView.scrollToPosition(i);
          }
        }

        // Applies select and deselect actions from the preview; LocalUploadPresenter then updates
        // counts and refreshes this tab.
        this.presenter.applyActions(tabId, actions);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onFilesSelected(LocalFile[] files, int[] selected, int anchor) {
    LocalImagePreviewActivity.startPreview(
        this,
        tab.getTabId(),
        files,
        selected,
        anchor,
        getRequestCode());
  }

  private int getRequestCode() {
    // Fragment request codes must fit in the lower 16 bits, hence the mask. For example, hashCode
    // 0x12345 plus 233 is 0x1242E, which masks to 0x242E. The same value is used to start the
    // preview and to match its result.
    return ((hashCode() + 233) & 0xFFFF);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list, container, false);

    this.recyclerView = view.findViewById(R.id.recycler_view);
    this.statusView = view.findViewById(R.id.file_view_mv);
    this.scrollDragLayout = view.findViewById(R.id.scroll_drag_layout);

    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    // Caps recycled views per view type: up to 10 of type -100 and 50 of type 0.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(-100, 10);
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);

    scrollDragLayout.attachRecyclerView(recyclerView);
    scrollDragLayout.setOnStopDragListener(new ScrollDragLayout.DragCallback() {
      @Override public void onProgressChanged(double dragPercent) {
        int y = recyclerView.getLayoutManager().getChildCount();
        if (y == 0) return;

        // Maps the drag fraction onto the visible children; with 10 visible children and
        // dragPercent 0.45, child 4 is read.
        int dragY = (int) (dragPercent * y);
        View childAt = recyclerView.getLayoutManager().getChildAt(dragY);
        int position = recyclerView.getChildAdapterPosition(childAt);
        // A child not bound to an adapter position gives a negative value and is skipped.
        if (position < 0) return;
        int sectionIndex = adapter.getSectionIndex(position);
        CalendarDay key = adapter.getSectionKey(sectionIndex);
        // Shows the day of the section that contains the child under the drag point.
        scrollDragLayout.setDate(key.year, key.month, key.day);
      }

      @Override public void onDragStop() {

      }
    });
    return view;
  }

  /**
   * When isResumed() is false the refresh is deferred through pendingRefresh and replayed in onResume.
   */
  @Override public void onRefresh() {
    if (!isResumed()) {
      pendingRefresh = true;
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Set only by onRefresh and cleared only after the replay in onResume.
   */
  boolean pendingRefresh = false;


  @Override public void onFileClicked(LocalFile localFile) {
    // LocalUploadPresenter calls this for files from its selected-files stream, so those files
    // leave the grid. When the grid empties, tab 1 shows the no-unuploaded message and other tabs
    // show the no-image message.
    adapter.removeFile(localFile);
    if (adapter.getItemCount() == 0) {
      int emptyTitle = tab.getTabId() == 1
          ? R.string.no_unuploaded_image_found
          : R.string.no_image_found;
      showErrorPage(emptyTitle);
    } else hideStatus();
  }

  @Override public void onResume() {
    super.onResume();
    // The adapter is null until onViewCreated, so a pending refresh waits until it exists.
    if (pendingRefresh && adapter != null) {
      adapter.notifyDataSetChanged();
      pendingRefresh = false;
    }
  }

  @Override public MultiStatusView getMultiStatusView() {
    return statusView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    adapter = new TimelineAdapter(layoutManager, this, tab);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SectionItemDecoration(adapter));
    // Stable ids must be set before setAdapter, because RecyclerView refuses to change this once
    // the adapter has observers.
    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        super.onChanged();
        // Posted so that canScrollVertically is checked after the new data is laid out; the drag
        // scroller is visible only when the content can still scroll down.
        recyclerView.postDelayed(new Runnable() {
          @Override public void run() {
            try {
              if (recyclerView.canScrollVertically(1)) {
                scrollDragLayout.setVisibility(View.VISIBLE);
              } else {
                scrollDragLayout.setVisibility(View.INVISIBLE);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, 0);
      }
    });
  }

  @Override public void onFilesLoaded(List files, boolean more) {
    // LocalUploadPresenter passes more as true when the tab already held files before this page,
    // and false for the first page after a reset.
    adapter.addFiles(files, more);
    if (adapter.getItemCount() == 0) {
      int emptyTitle = tab.getTabId() == 1 ?
          R.string.no_unuploaded_image_found :
          R.string.no_image_found;
      showErrorPage(emptyTitle);
    } else hideStatus();
  }
}
