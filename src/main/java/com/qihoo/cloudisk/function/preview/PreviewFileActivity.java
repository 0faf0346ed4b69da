/*
 * Previews one cloud file: it shows the file's name, icon and size, and offers one button that
 * either opens a local copy in another app or starts a download. onCreate reads the node and space
 * type from the intent, registers downloadListener with the space's DownloadManager2, builds a
 * TaskFileChecker and then builds the views. onDestroy removes the listener. Listener callbacks
 * and the button all lead to refreshState, which asks fileChecker for the node's status code. Only
 * when that code differs from currentState does updateState reword the button and the modification
 * notice. When a download for this node stops, openIfDownloaded launches the file.
 */
package com.qihoo.cloudisk.function.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.cloud.upload.UploadJobWrapper;
import app.sync.cache.TaskFileChecker;
import app.common.dialog.ToastUtils;
import app.download.manager.DownloadManager2;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadCache;
import transport.listener.NoOpListener;
import app.cloud.client.feature.account.AccountManager;
import app.file.dialog.FileInfoDialog;
import app.cloud.core.feature.preview.PreviewActionBar;
import cloud.telterix.net.TrendsApiClient;
import app.file.ui.FileUtils2;
import app.file.ui.DocumentChecker;
import app.common.util.Preconditions;
import app.common.util.FileActionHelper;
import app.common.util.FileLauncher;
import app.common.util.SizeFormatter;
import com.qihoo.cloudisk.utils.StatHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;

public class PreviewFileActivity extends BaseActivity implements View.OnClickListener {
    public ImageView iconView;
    public TextView fileSizeView;
    public TextView modifyRemindView;
    public TextView openFileView;
    public TitleBarLayout titleBar;
    public View progressLayout = null;
    public View openLayout = null;
    public ProgressBar progressBar = null;
    public TextView progressDesc = null;
    public PreviewActionBar actionBar = null;
    public NodeModel node = null;
    //检查此文件是否已经下载,下载的进度变化
    public TaskFileChecker fileChecker;
    public int spaceType;
    /**
     * Holds the last status code applied to the UI and starts at -1. If the first status is also
     * -1, updateState is skipped and the button and notice keep their layout defaults.
     */
    public int currentState = -1;

    //下载打开事件处理
    public NoOpListener downloadListener = new NoOpListener() {
        @Override
        public void onComplete() {
            ToastUtils.showText(PreviewFileActivity.this, "下载开始");
            refreshState();
        }

        @Override
        public void onBegin(DownloadCache file) {
            refreshState();
        }

        @Override
        public void onStop(DownloadJobInfo fileDetail) {
            // Any exception from the nid check or the view updates is printed and dropped rather
            // than passed back to the caller of the callback.
            try {
                if (fileDetail.nid.equals(node.nid)) {
                    refreshState();
                    // Launches the local copy only if the status is now 10000, -3 or -2. In every
                    // case the screen then swaps back to the open layout.
                    openIfDownloaded();
                    progressLayout.setVisibility(View.GONE);
                    openLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            refreshState();
        }

        @Override
        public void onResume(DownloadJobInfo fileDetail) {
            super.onResume(fileDetail);
            if (fileDetail.nid.equals(node.nid)) {
                openLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // Multiplying by 1.0 keeps the division in floating point. For example, 30 of 120
                // blocks gives 0.25: the bar is set to 25, and for a 40,000,000-byte file the
                // loaded size is formatted from 10,000,000 bytes. If totalBlock is 0, the fraction
                // is NaN or infinite, and the casts turn it into 0 or the type's maximum.
                double percent = fileDetail.progress * 1.0 / fileDetail.totalBlock;
                progressBar.setProgress((int) (percent * 100));
                String totalSize = SizeFormatter.formatFileSize(fileDetail.fileSize);
                String loadedSize = SizeFormatter.formatFileSize((long) (fileDetail.fileSize * percent));
                progressDesc.setText(String.format("正在加载文件（%s/%s）", loadedSize, totalSize));
            }
        }

        @Override
        public void onError(DownloadJobInfo fileDetail, Throwable e) {
            try {
                if (fileDetail.nid.equals(node.nid)) {
                    refreshState();
                    ToastUtils.showErrorText(PreviewFileActivity.this, getString(R.string.preview_file_download_failure));
                    progressLayout.setVisibility(View.GONE);
                    openLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * 预览云盘文件
     *
     * @param activity  上下文
     * @param file      文件
     * @param spaceType 空间类型
     */
    public static void start(Context activity, NodeModel file, int spaceType) {
        // A node whose filePath equals fake_file_category_path returns without starting anything.
        // Both file and its filePath must be non-null, or this line throws.
        if (file.filePath.equals("fake_file_category_path")) {
            return;
        }
        Intent intent = new Intent(activity, PreviewFileActivity.class);
        // These keys must match parseIntent: node_model and extras.SPACE_TYPE. Note the "s", which
        // the PDF screen's extra.SPACE_TYPE key lacks.
        intent.putExtra("node_model", file);
        intent.putExtra("extras.SPACE_TYPE", spaceType);
        activity.startActivity(intent);
    }

    /**
     * 打开文件
     */
    public final void openFile() {
        // Status 10000 or -3 opens the checker's local path. Codes accepted by needsDownload queue
        // a download of just this node. Any code in neither set makes the tap do nothing.
        int state = fileChecker.getStatus(node);
        //下载完成或本地已修改时直接打开
        if (state == 10000 || state == -3) {
            //打开文件
            String localFilePath = fileChecker.getAbsolutePath2(node);
            FileLauncher.launch(this, localFilePath, node.filePath, node.nid, node.ownerQid);
            // Preview trends are reported for every space type except 4.
            if (spaceType != 4) {
                TrendsApiClient.getInstance().addPreviewTrends(AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(), node);
            }
        } else {
            //需要下载时开始下载
            if (needsDownload(state)) {
                FileActionHelper.downloadFiles(this, spaceType, Collections.singletonList(node), null, 0);
                // Refreshes right after queueing so the button text can follow the new status as
                // soon as the checker reports it.
                refreshState();
            }
        }
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // Requires node to be set and fileChecker to be built, because this method reads
        // node.filePath and calls refreshState.
        titleBar = this.findView(R.id.preview_title_bar);
        String fileName = FileUtils2.getFileName(node.filePath);
        // This resource title is replaced a few lines below by the file name.
        titleBar.setTitle(R.string.preview_file_title);
        titleBar.addRightImageButton(R.drawable.ic_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileInfoDialog(PreviewFileActivity.this, node).show();
            }
        });
        iconView = this.findView(R.id.icon);
        String extension = FileUtils2.getFileExtension(node.filePath);
        int iconResId = DocumentChecker.getIconResId(extension);
        iconView.setImageResource(iconResId);
        titleBar.setTitle(fileName);
        fileSizeView = this.findView(R.id.file_size);
        fileSizeView.setText("大小：" + SizeFormatter.formatFileSize(node.countSize));

        modifyRemindView = this.findView(R.id.file_modify_remind_txt);
        //打开文件按钮
        openFileView = this.findView(R.id.open_file);
        openFileView.setOnClickListener(this);
        refreshState();

        // When the action bar reports a non-null node, it replaces node. Later status checks,
        // launches and uploads then use the new node, and the title shows its name. A null node
        // leaves everything unchanged.
        actionBar = new PreviewActionBar(this, node, spaceType, new Function1<NodeModel, Unit>() {
            @Override
            public Unit invoke(NodeModel file) {
                if (file != null) {
                    node = file;
                    titleBar.setTitle(file.getFileName());
                }
                return null;
            }
        });
        // The action bar is added over the existing content, full width and pinned to the bottom.
        FrameLayout.LayoutParams mActionBarParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionBarParams.gravity = Gravity.BOTTOM;
        addContentView(actionBar, mActionBarParams);

        progressLayout = findViewById(R.id.layoutProgress);
        openLayout = findViewById(R.id.layoutOpen);
        // Starts on the open layout. onResume callbacks for this node swap to the progress layout,
        // and onStop and onError swap back.
        progressLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressDesc = (TextView) findViewById(R.id.progressDesc);
    }

    /**
     * 根据下载状态更新下载图标
     */
    public final void updateState(int state) {
        // currentState is stored before the notice branch below, so that branch reads the new
        // code.
        currentState = state;
        if (state == 10000 || state == -3) {
            I_setOpenWithSys();
        } else {
            // Codes accepted by needsDownload keep the open text, because a tap will start the
            // download. Any other code that is not openable shows the downloading text.
            if (needsDownload(state)) {
                openFileView.setText(R.string.open_with_sys);
            } else {
                //正在下载
                openFileView.setText(R.string.preview_file_downloading);
            }
        }

        //修改提示默认不显示
        if (currentState == -2) {
            modifyRemindView.setVisibility(View.VISIBLE);
            modifyRemindView.setText(R.string.file_modify_need_download);
        } //文件已修改，需要上传
        else if (currentState == -3) {
            modifyRemindView.setVisibility(View.VISIBLE);
            modifyRemindView.setText(Html.fromHtml(getString(R.string.file_modify_need_upload)));
            modifyRemindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showInfoRes(PreviewFileActivity.this, R.string.file_modify_upload);
                    // Uploads the checker's local file for the node to the node's filePath under
                    // its owner through the space's UploadJobWrapper, then closes the screen.
                    getFileInfoManager().uploadFile(node.ownerQid, new File(fileChecker.getAbsolutePath2(node)), node.filePath);
                    finish();
                }
            });
        } else {
            modifyRemindView.setVisibility(View.GONE);
        }
    }

    private void I_setOpenWithSys() {
        openFileView.setText(R.string.open_with_sys);
    }

    /**
     * 更新下载图标
     */
    public final void refreshState() {
        // Comparing with currentState avoids redrawing when callbacks repeat the same status.
        int state = fileChecker.getStatus(node);
        // 状态改变才更新UI
        if (currentState != state) {
            updateState(state);
        }
    }

    /**
     * 下载完成后自动打开文件
     */
    public final void openIfDownloaded() {
        int state = fileChecker.getStatus(node);
        // Unlike openFile, this also launches on -2, which is one of the needsDownload codes.
        if (state == 10000 || state == -3 || state == -2) {
            String localFilePath = fileChecker.getAbsolutePath2(node);
            FileLauncher.launch(this, localFilePath, node.filePath, node.nid, node.ownerQid);
            if (spaceType != 4) {
                TrendsApiClient.getInstance().addPreviewTrends(AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(), node);
            }
        }
    }

    /**
     * 根据空间类型，获取对应空间的文件信息管理
     */
    public final UploadJobWrapper getFileInfoManager() {
        // Both getters look up by spaceType, so they only give the intended space's manager after
        // parseIntent has set it.
        return GlobalManager.getInstance().getNetworkTaskByType(spaceType);
    }

    /**
     * 获取对应空间动作事件处理器
     */
    public final DownloadManager2 getActionHandler() {
        return GlobalManager.getInstance().getSafeStoreByType(spaceType);
    }

    public final boolean parseIntent() {
        // MIN_VALUE marks a missing extra, which makes checkState fail. A missing node instead
        // shows a toast, finishes, and returns false so onCreate stops.
        spaceType = getIntent().getIntExtra("extras.SPACE_TYPE", Integer.MIN_VALUE);
        Preconditions.checkState(spaceType != Integer.MIN_VALUE, "space type must be set");
        Serializable object = getIntent().getSerializableExtra("node_model");
        if (object == null) {
            ToastUtils.showErrorRes(this, R.string.node_error);
            finish();
            return false;
        }
        node = (NodeModel) object;
        return true;
    }

    public final boolean needsDownload(int state) {
        // These six codes count as needing a download. 10000 and -3 are handled elsewhere as
        // openable, and any other code is treated as in progress.
        return state == -1
                || state == 4444
                || state == -2
                || state == 1000
                || state == 1010
                || state == 1020;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView, listener registration and view setup. onDestroy
        // still runs its listener removals.
        if (!parseIntent()) {
            return;
        }
        StatHelper.onEvent(this, "preview_other_file");

        setContentView(R.layout.preview_file_activity);

        // The same instance is registered twice, so onDestroy must remove it from both lists.
        getActionHandler().addListener(downloadListener);
        //监听提交操作改变带来的下载状态的处理
        getActionHandler().addStateListener(downloadListener);
        // Built before initViews because refreshState, called from initViews, queries it.
        fileChecker = new TaskFileChecker(GlobalManager.getSession(), spaceType);
        initViews();
        titleBar.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_file:
                openFile();
                break;
        }
    }


    @Override
    public void onDestroy() {
        getActionHandler().removeListener(downloadListener);
        getActionHandler().removeStateListener(downloadListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards results so that actions started from the action bar can finish. actionBar is
        // only non-null once initViews has run.
        actionBar.handleActivityResult(requestCode, responseCode, data);
    }
}
