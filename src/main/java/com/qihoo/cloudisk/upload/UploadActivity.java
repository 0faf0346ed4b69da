/*
 * Base screen for choosing local media files and uploading them to a cloud folder; subclasses
 * supply the source list, adapter, title and layout type. The destination space type and folder
 * come from saved state or intent extras and are saved again on recreation. Items load on a
 * background thread and are handed to uploadItems on the main thread. Selection changes swap the
 * title button between select-all and deselect-all and update the path bar's count, and confirming
 * runs a VIP check before uploading the selection and closing.
 */
package com.qihoo.cloudisk.upload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.update.TrafficWarningDialog;
import app.media.MediaFile;
import app.media.MediaQuery;
import app.media.MediaSelector;
import app.cloud.upload.UploadJobWrapper;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.recycler.PagedRecyclerHelper;
import app.common.util.Analytics;
import app.common.util.ThreadUtils2;
import action.SubscriptionVipStep;
import action.VipChecker;
import action.VoidAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadActivity extends BaseActivity implements MediaSelector.SelectionListener,
        UploadPathBar.OnUploadListener {

    public MediaQuery loader;

    public MultiStatusView statusView;
    public RecyclerView listView;
    public UploadPathBar uploadPathBar;
    public TitleBarLayout titleBar;

    public MediaSelector adapter;
    public int spaceType = 1;
    public NodeModel nodeModel;//当前的云盘目录
    /**
     * Extra analytics event name for reportUploadCount; skipped when empty.
     */
    public String uploadTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are restored before initViews so nodeModel is set when the path bar is first
        // refreshed.
        restoreState(savedInstanceState);
        setContentView(R.layout.upload_activity);

        initViews();

        // loadItems needs the views from initViews, since it shows the loading state first.
        loader = new MediaQuery(this);
        loadItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key.space.type", spaceType);
        outState.putSerializable("key.node.model", nodeModel);
    }

    /**
     * A null intent leaves the defaults; an intent without extras passes null, which restoreArgs
     * turns into the root node.
     */
    public final void readArgsFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            restoreArgs(intent.getExtras());
        }

    }

    public final void loadItems() {
        statusView.showLoading();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // getSourceItems runs off the main thread; only uploadItems touches the UI.
                final List<MediaFile> items = getSourceItems();
                ThreadUtils2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadItems(items);
                    }
                });
            }
        };

        ThreadUtils2.runInBackground(task);

    }

    public void initViews() {
        statusView = (MultiStatusView) findView(R.id.status_view);
        listView = (RecyclerView) findView(R.id.list_view);
        uploadPathBar = (UploadPathBar) findView(R.id.upload_path_bar);
        titleBar = findViewById(R.id.title_bar_layout);
        titleBar.setTitle(getTitleText());
        // The right button starts as select-all; onAllSelected and onSelectionNotFull then swap
        // its label and handler.
        titleBar.setRightTextWithColor("全选", Color.BLACK, view -> onSelectAllClick(view));
        uploadPathBar.setOnUploadListener(this);
        uploadPathBar.refreshPath();

        adapter = createAdapter();
        adapter.setListener(this);
        adapter.notifyListener();

        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.setRecyclerView(listView);
        builder.setDataAdapter(adapter);
        builder.setOrientation(LinearLayoutManager.VERTICAL);
        // The subclass's layout type is passed as the span count.
        builder.setSpanCount(getLayoutType());

        builder.build(this);
    }

    public abstract MediaSelector createAdapter();

    public abstract void uploadItems(final List<MediaFile> list);

    public abstract CharSequence getTitleText();

    public abstract List<MediaFile> getSourceItems();

    public abstract int getLayoutType();

    @Override
    public void onUploadClick() {
        // A share space (type 2) at "/" is not a valid target, so the folder selector opens
        // instead.
        if (spaceType == 2 && File.separator.equals(nodeModel.filePath)) {
            ToastUtils.showInfoRes(this, R.string.select_or_new_a_share_folder);
            uploadPathBar.openSelector();
            return;
        }
        new TrafficWarningDialog(this, R.string.upload, R.string.continue_to_upload, new TrafficWarningDialog.Listener() {
            @Override
            public void onConfirm() {
                VoidAction action = new VoidAction() {
                    @Override
                    public void call() {
                        // The upload runs before clearSelection because uploadSelectedFiles reads
                        // the current selection.
                        uploadSelectedFrom(UploadActivity.this);
                        adapter.clearSelection();
                        UploadActivity.this.finish();
                    }
                };

                VipChecker checker = new VipChecker(UploadActivity.this);
                // Space type 4 adds a subscription step to the VIP check before the upload action
                // runs.
                if (spaceType == 4) {
                    checker.append(new SubscriptionVipStep());
                }

                checker.start(action);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onAllSelected() {
        updateTitleState();
        titleBar.setRightTextWithColor("全不选", Color.BLACK, view -> onDeselectAllClick(view));
    }

    @Override
    public void onSelectionNotFull() {
        updateTitleState();
        titleBar.setRightTextWithColor("全选", Color.BLACK, view -> onReselectAllClick(view));
    }

    public final void updateTitleState() {
        // Hides the toggle when the list is empty; the path bar shows the number selected.
        titleBar.getRightButton().setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        uploadPathBar.setFileCount(adapter.getSelectedCount());
    }

    @Override
    public int getSpaceType() {
        return spaceType;
    }

    @Override
    public NodeModel getCurrentNode() {
        return nodeModel;
    }

    @Override
    public void setCurrentNode(NodeModel model) {
        nodeModel = model;
        uploadPathBar.refreshPath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The path bar gets first claim on results; only unclaimed ones reach super.
        if (uploadPathBar.onSelectResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onSelectAllClick(View v) {
        adapter.reselectAll();
    }

    private void onDeselectAllClick(View v) {
        adapter.clearSelection();
    }

    /**
     * Same as select-all; bound when the selection is partial.
     */
    private void onReselectAllClick(View v) {
        adapter.reselectAll();
    }

    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreArgs(savedInstanceState);
        } else {
            readArgsFromIntent();
        }
    }

    /**
     * With no bundle, the folder is the root and spaceType keeps its default of 1; missing keys
     * likewise fall back to 1 and the root node.
     */
    public final void restoreArgs(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            nodeModel = NodeModel.ROOT_NODE;
            return;
        }
        spaceType = savedInstanceState.getInt("key.space.type", 1);
        nodeModel = (NodeModel) savedInstanceState.getSerializable("key.node.model");
        if (nodeModel == null) {
            nodeModel = NodeModel.ROOT_NODE;
        }
    }

    /**
     * Each selected item's path becomes a File, uploaded through the network task for the current
     * spaceType into the chosen node.
     */
    public final void uploadSelectedFiles() {
        List<MediaFile> mediaFiles = adapter.getSelectedItems();

        List<File> files = new ArrayList<>();
        for (MediaFile file : mediaFiles) {
            files.add(new File(file.path));
        }

        reportUploadCount(files);

        UploadJobWrapper wrapper = GlobalManager.getInstance().getNetworkTaskByType(spaceType);
        wrapper.uploadFiles(nodeModel.ownerQid, files, nodeModel.filePath);
    }

    public static void uploadSelectedFrom(UploadActivity activity) {
        activity.uploadSelectedFiles();
    }

    /**
     * The count is the list size, taken synchronously; the base event is always sent, the
     * uploadTag event only when a tag is set.
     */
    public final void reportUploadCount(List<File> files) {
        Map<String, String> params = new HashMap<>();
        params.put("count", "" + files.size());
        Analytics.trackEventWithParams(this, "positive.upload.all.count", params);
        if (!TextUtils.isEmpty(uploadTag)) {
            Analytics.trackEventWithParams(this, uploadTag, params);
        }
    }
}
