/*
 * Shows local images in a four-column grid and returns the tapped image to the host activity as
 * the "extra.pic" extra with RESULT_OK, then finishes. The presenter is started in onViewCreated
 * once the adapter is attached, and stopped in onDestroyView. Data arrives through showFiles. An
 * adapter data observer then switches the status view between the loading state, the grid and an
 * empty-result error page.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.DisplayUtils;
import app.mvp.status.MvpStatusFragment;
import app.common.recycler.SpaceItemDecoration;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.feedback.LocalPictureGridAdapter;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.util.List;

/**
 * 本地图片网格选择页
 */

public class LocalPictureFragment extends MvpStatusFragment<LocalPicturePresenter> implements LocalPictureView {

    /**
     * Used for finishing and returning a result. It is cleared in onDetach, so every use is
     * null-checked.
     */
    public Activity activity;
    public RecyclerView recyclerView;
    public LocalPictureGridAdapter adapter;
    public MultiStatusView multiStatusView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_local_picture_grid, container, false);
        // 处理 TitleBar
        TitleBarLayout titleBarLayout = (TitleBarLayout) mView.findViewById(R.id.local_picture_grid_title_bar);
        titleBarLayout.setTitle(R.string.upload_title_pic);
        titleBarLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onDetach clears the activity, back taps do nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        // 初始化状态管理.
        multiStatusView = (MultiStatusView) mView.findViewById(R.id.file_view_mv);
        // 初始化RecyclerView
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Without an item animator, appended or replaced items appear at once instead of
        // animating.
        recyclerView.setItemAnimator(null);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the presenter cancels its running load, so results that arrive after the views
        // are gone are not delivered.
        presenter.stop();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public MultiStatusView getMultiStatusView() {
        return multiStatusView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converts one dp to pixels for the gap that SpaceItemDecoration puts between cells.
        int space = DisplayUtils.dpToPx(getContext(), 1.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));

        adapter = new LocalPictureGridAdapter(getContext());
        // Stable ids let RecyclerView keep views matched to items across full data changes; this
        // relies on the adapter's item ids being unique.
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener(new LocalPictureGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 获取当前点击位置的文件
                LocalFile localFile = adapter.getDataItem(position).data;
                // 当点击的时候, 就直接返回, 选择结束.
                returnFileToCaller(localFile);
            }
        });
        // This runs on every data change. A result of 0 from getItemCount() shows the no-image error page;
        // any other value hides the status view, including the loading view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0) {
                    showErrorPage(R.string.no_image_found);
                } else {
                    hideStatus();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Loading is shown before the presenter starts, so the status view covers the grid until
        // the first onChanged replaces it.
        showLoading();
        presenter.start();
    }

    @Override
    public void showFiles(List<LocalFile> files, boolean append) {
        // The append flag comes from the presenter: false for the first batch after a start or
        // retry, true once files are already held.
        this.adapter.setItems(files, append);
    }

    /*
     * 讲当前选中的 LocalFile 对象返回给调用方
     */
    public final void returnFileToCaller(LocalFile localFile) {
        // Once the fragment has been detached, a tap returns nothing.
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("extra.pic", localFile);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
