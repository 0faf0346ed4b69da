/*
 * Shows one tab's local images in a three-column grid split into date sections, filled by the
 * presenter through showFiles and showFile. A ScrollDragLayout bound to the list shows the date of
 * the item under the drag position, and it is visible only while the list can scroll further down.
 * showSelection opens LocalImagePreviewActivity. Its result comes back to onActivityResult, which
 * scrolls to the last previewed file and hands the selection changes to the presenter. Refresh
 * requests that arrive while the fragment is not resumed wait for onResume.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.file_category.ScrollDragLayout;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.LocalImagePreviewActivity;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;
import com.qihoo.cloudisk.upload.local.state.view.tabs.BaseTabFragment;
import app.common.util.IntentExtras;
import app.common.util.Preconditions;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.section.SectionItemDecoration;
import com.qihoo.cloudisk.widget.section.YearMonthDay;

import java.io.IOException;
import java.util.List;

public class ImageListFragment extends BaseTabFragment<ImageContract.ImageView2> implements ImageContract.ImageSelectView {
    private RecyclerView recyclerView;
    private MultiStatusView statusView;
    private ImageTimelineAdapter adapter;
    /**
     * Set when onRefresh arrives while the fragment is not resumed; onResume then runs the
     * deferred adapter call once and clears it.
     */
    private boolean pendingRefresh = false;
    private ScrollDragLayout dragLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        statusView = (MultiStatusView) view.findViewById(R.id.file_view_mv);
        dragLayout = (ScrollDragLayout) view.findViewById(R.id.scroll_drag_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(-100,10);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,50);
        dragLayout.bindRecyclerView(recyclerView);
        dragLayout.setOnStopDragListener(new ScrollDragLayout.OnStopDragListener() {
            @Override
            public void onProgressChanged(double progress) {
                // Returns early while the layout manager's count is zero, so no item is looked up
                // in an empty list.
                int count = recyclerView.getLayoutManager().x();
                if (count == 0) {
                    return;
                }
                // Scales drag progress by the count to pick an item view; for example, progress
                // 0.5 with a count of 30 gives index 15, and the int cast truncates fractions.
                View itemView = recyclerView.getLayoutManager().i((int) (progress * count));
                int position = recyclerView.f(itemView);
                // Only a non-negative position is used: its section index gives the YearMonthDay
                // that the drag layout displays.
                if (position >= 0) {
                    int section = adapter.getSectionIndex(position);
                    final YearMonthDay yearMonthDay = adapter.getDay(section);
                    dragLayout.setDate(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day);
                }
            }

            @Override
            public void onStopDrag() {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Three columns. The adapter gets this layout manager, this fragment and the tab, and the
        // section decoration is built from the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        adapter = new ImageTimelineAdapter(layoutManager, this, tab);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(new SectionItemDecoration(adapter));
        adapter.b(true);
        recyclerView.setAdapter(adapter);
        // The callback registered on the adapter re-checks scrollability each time it fires. When
        // the list can still scroll down the drag layout is visible; otherwise it is INVISIBLE, so
        // it keeps its space.
        adapter.a(new RecyclerView.c() {
            @Override
            public void a() {
                super.a();
                // Posted instead of run inline so the check runs in a later main-thread message,
                // after the RecyclerView has handled the adapter change; any exception there is
                // printed and dropped.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (recyclerView.canScrollVertically(1)) {
                                dragLayout.setVisibility(View.VISIBLE);
                            } else {
                                dragLayout.setVisibility(View.INVISIBLE);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },0);

            }
        });
    }

    @Override
    public void showFiles(List<LocalFile> files, boolean incremental) {
        adapter.setFiles(files, incremental);
        // Emptiness is judged after setFiles, from the adapter count; tab id 1 gets the
        // not-uploaded wording and any other tab gets the general one.
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(tab.getId() == 1 ? R.string.no_unuploaded_image_found : R.string.no_image_found);
        } else {
            showContent();
        }
    }

    @Override
    public void showFile(LocalFile file) {
        // Removes the file from the adapter; the presenter calls this when a file leaves the
        // pending list, and the same empty check follows.
        adapter.removeFile(file);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(tab.getId() == 1 ? R.string.no_unuploaded_image_found : R.string.no_image_found);
        } else {
            showContent();
        }
    }

    @Override
    public void showSelection(LocalFile[] file, int[] ints, int i) {
        // Passes the file window, the indices of selected files and the start position; the result
        // returns to onActivityResult under this fragment's request code.
        LocalImagePreviewActivity.start(this, tab.getId(), file, ints, i, requestCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onViewCreated, so a refresh requested before then stays pending.
        if (pendingRefresh && adapter != null) {
            adapter.g();
            pendingRefresh = false;
        }
    }
    @Override
    public void onRefresh() {
        // While the fragment is not resumed, the refresh is only recorded.
        if (!isResumed()) {
            pendingRefresh = true;
        } else {
            adapter.g();
        }
    }

    @Override
    protected MultiStatusView getStatusView() {
        return statusView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this fragment's request code and result code 666 are handled; if the
        // tab id extra is missing, the precondition fails.
        if (requestCode == requestCode() && resultCode == 666) {
            int tabId = data.getIntExtra("extras.TAB_ID", -1);
            Preconditions.checkArgument(tabId != -1, "Extra LocalImagePreviewActivity#EXTRA_TAB_ID missing");
            // The preview reports a tab id, and actions are applied only when it matches this
            // fragment's tab.
            if (tabId == tab.getId()) {
                SelectAction[] actions = null;
                try {
                    // readExtra runs first, so an IOException skips both the scroll and the
                    // actions; the error is only printed.
                    actions = IntentExtras.readExtra(data, "extras.SELECT_ACTIONS", SelectAction[].class);
                    LocalFile file = data.getParcelableExtra("extras.CURRENT_LOCAL_FILE");
                    if (file != null) {
                        // The last previewed file is looked up in the adapter, and its position is
                        // handed to the RecyclerView only if it is within the adapter's item
                        // range.
                        int position = adapter.findPosition(file);
                        if (position >= 0 && position < adapter.getItemCount()) {
                            recyclerView.a(position);
                        }
                    }
                    presenter.applyActions(tabId, actions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Masks to the low 16 bits, so the code is always in 0..65535 as fragment request codes must
     * be. For example, a hashCode of 0x12345 plus 233 is 0x1242E, which masks to 0x242E. Launch
     * and check both call this on the same instance, so they match.
     */
    private int requestCode() {
        return (hashCode() + 233) & 0xFFFF;
    }
}
