/*
 * Fragment that shows local pictures in a four-column grid and returns the tapped one to its host
 * Activity. The presenter must already be set when onViewCreated calls presenter.start(), as
 * LocalPicturePresenter's constructor does through setPresenter. The presenter then feeds batches
 * into showPictures, and the callback registered on the adapter switches between the empty message
 * and the content. Tapping a picture sets RESULT_OK with the LocalFile under extra.pic and
 * finishes the host. onDestroyView makes the presenter drop pending loads.
 */
package com.qihoo.cloudisk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.cloudisk.DisplayUtils;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.mvp.BaseStatusFragment;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.recycler.SpaceItemDecoration;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.util.List;

public class LocalPictureGridFragment extends BaseStatusFragment<FeedbackContract.Presenter> implements FeedbackContract.View {
    private MultiStatusView statusView;
    private RecyclerView recyclerView;
    private LocalPictureGridAdapter adapter;
    /**
     * Holds the host between onAttach and onDetach and is null otherwise, so each callback checks
     * it before finishing.
     */
    private Activity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached with an Activity as its context.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so back clicks or picks after detaching do nothing.
        this.activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_picture_grid, container,
                false);
        TitleBarLayout titleBar = (TitleBarLayout) view.findViewById(R.id.local_picture_grid_title_bar);
        titleBar.setTitle(R.string.upload_title_pic);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        statusView = (MultiStatusView) view.findViewById(R.id.file_view_mv);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Four columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // One dp in pixels is used for item spacing, for example 3 px at density 3.
        int padding = DisplayUtils.dpToPx(getContext(), 1);
        recyclerView.a(new SpaceItemDecoration(padding));
        adapter = new LocalPictureGridAdapter(getContext());
        adapter.b(true);
        adapter.setOnItemClickListener(new LocalPictureGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int itemPosition) {
                // The adapter item wraps the LocalFile in its data field, so the cast assumes
                // every item holds one.
                LocalFile file = (LocalFile) adapter.getItem(itemPosition).data;
                finishWithPicture(file);
            }
        });
        // The override shows the empty-image message when the adapter has no items and the content
        // otherwise.
        adapter.a(new RecyclerView.c() {
            @Override
            public void a() {
                super.a();
                if (adapter.getItemCount() == 0) {
                    showEmptyMessage(R.string.no_image_found);
                } else {
                    showContent();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The loading state stays until the registered callback switches to content or empty, or
        // until the presenter reports an error.
        showLoading();
        presenter.start();
    }

    /**
     * Does nothing once the fragment is detached.
     */
    private void finishWithPicture(LocalFile file) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("extra.pic", file);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void showPictures(List<LocalFile> files, boolean isHeader) {
        // isHeader is true when the presenter already holds earlier pictures.
        adapter.updateData(files, isHeader);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's subscriptions, so no batch reaches the adapter after the views
        // are gone.
        presenter.destroy();
    }

    @Override
    protected MultiStatusView getStatusView() {
        return statusView;
    }
}
