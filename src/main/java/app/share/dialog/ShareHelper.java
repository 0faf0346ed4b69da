/*
 * Runs the share flow for one cloud node. showShareDialog rejects empty files, then either
 * resolves a local copy or starts a download into a temporary folder. It then opens the share
 * dialog with a ShareClickListener that shares the same result holders. For file targets,
 * prepareFile hands a PendingFile to a ShareWaitTask that polls on a background thread and reports
 * on the UI thread. For link sharing, shareFileLink calls preShare and then either shows the
 * returned share or creates a new one.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.cloud.client.feature.account.AccountManager;
import app.backup.BackupMarker;
import app.cloud.share.model.ShareResponse;
import app.common.dialog.ToastUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.common.util.ThreadUtils2;
import app.file.ui.FileListFragment;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.preview.DownloadListener;
import app.preview.PreviewDownloader;
import d.j.c.n.share.api.ShareApi;
import d.j.c.n.share.api.ShareStatusResponse;
import app.sync.cache.TaskFileChecker;
import app.ui.dialog.CurrentDialog;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * 获取到分享文件后的回调，必须在UI线程操作
     */
    public interface ShareCallback {
        void onReady(File shareFile);
        void onFailed();
    }


    /**
     * 准备好分享文件
     */
    public static void prepareFile(final PendingFile fileInfo, ShareCallback callback) {
        // The callback is invoked on the UI thread through ShareWaitTask and ShareResultPoster,
        // never on the caller's stack.
        runWhenReady(fileInfo, callback);
    }

    /**
     * A source of a value that becomes available later: isReady is polled, and getData is read
     * once it returns true.
     */
    public interface PendingFile<T> {
        boolean isReady();
        T getData();
    }

    public static void runWhenReady(final PendingFile<File> context,
                                    final ShareCallback callback) {
        ThreadUtils2.executeInBackground(new ShareWaitTask(context, callback));
    }

    public static File getTempFile(NodeModel item) {
        // Builds the temporary download folder from the session's user root and the folder name
        // BackupMarker.findBackupDir returns for the node's owner and eid, e.g. root /r with
        // folder b gives /r/b/.tmp.
        String userRootPath = GlobalManager.getSession().userDirs.getRootDir().getAbsolutePath();
        String tempDirParent = userRootPath + File.separator + BackupMarker.findBackupDir(userRootPath, item.ownerQid, item.eid);
        return new File(tempDirParent, "/.tmp/");
    }

    public interface FileCallback {
        void onFile(File file);
    }

    /**
     * Joins the nodes' file paths with a pipe, e.g. /a and /b give /a|/b. One node gives its path
     * alone, and a null or empty list gives an empty string.
     */
    public static String joinFileNames(List<NodeModel> nodeModels) {
        if(nodeModels == null || nodeModels.isEmpty())
            return "";
        StringBuilder result = new StringBuilder(nodeModels.get(0).filePath);
        for(int i = 1; i < nodeModels.size(); i++){
            result.append("|" + nodeModels.get(i).filePath);
        }
        return result.toString();
    }



    public static void shareFileLink(final Context context, final FileListFragment listFragment,
                                     List<NodeModel> nodeModels) {
        Analytics.onEvent(App.getInstance(), "share.file");
        // The loading dialog stays up across both API calls and is closed on every failure and
        // success path.
        CurrentDialog.showLoading(context);
        String files = joinFileNames(nodeModels);
        ShareApi.getInstance().preShare(new ResultCallback<ShareStatusResponse>() {
            @Override
            public boolean onFailure(int code, String msg) {
                CurrentDialog.dismissCurrent();
                return false;
            }

            @Override
            public void onSuccess(ShareStatusResponse response) {
                // When isLink is 1, the details from the preShare response are shown directly with
                // the final flag false. Any other value creates a new share and shows its details
                // with the flag true. The context must be an Activity for these dialog casts.
                if (1 == response.getIsLink()) {
                    CurrentDialog.dismissCurrent();
                    new ShareFileDialog((Activity) context, new ShareInfo(response.getShare().getDescription(),
                            response.getShare().getExpire(),
                            response.getShare().getExpireDayCountArr(),
                            response.getShare().getRenewTips(),
                            response.getShare().getLinkType(),
                            response.getShare().getLinkUrl(),
                            response.getShare().getThumb(),
                            response.getShare().getPassword(),
                            response.getShare().getShortUrl(),
                            false)
                    ).show();
                } else {
                    // createShare takes the order id and pay type from the preShare response, so
                    // it can only run after preShare succeeds.
                    ShareApi.getInstance().createShare(new ResultCallback<ShareResponse>() {
                        @Override
                        public boolean onFailure(int code, String msg) {
                            CurrentDialog.dismissCurrent();
                            return false;
                        }

                        @Override
                        public void onSuccess(ShareResponse response) {
                            CurrentDialog.dismissCurrent();
                            if (listFragment != null) {
                                // The list is reloaded after a new share is created so it reflects
                                // the change; a null fragment skips this.
                                listFragment.reloadList();
                            }
                            ShareResponse.ShareDetail shareDetail = response.getShare();
                            new ShareFileDialog((Activity) context, new ShareInfo(shareDetail.getDescription(),
                                    shareDetail.getExpireTime(),
                                    shareDetail.getExpireDayCounts(),
                                    shareDetail.getRenewTips(),
                                    response.getShare().getLinkType(),
                                    shareDetail.getLinkUrl(),
                                    response.getShare().getThumb(),
                                    shareDetail.getPassword(),
                                    shareDetail.getShortUrl(),
                                    true)
                            ).show();
                        }
                    }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(),
                            response.getInfo().getOrderId(), String.valueOf(response.getInfo().getPayType()));
                }
            }
        }, AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), files);

    }


    public static void showShareDialog(final Context context, final FileListFragment listFragment,
                                       int fileLocationType, TaskFileChecker checker, NodeModel nodeModel) {
        // A node with zero size shows a toast and opens no dialog.
        if (nodeModel.countSize == 0) {
            ToastUtils.showSuccessText(context, "文件大小为0，无法分享");
            return;
        }
        // One-element arrays let the download listener, this method and ShareClickListener share
        // the result; writes and reads synchronize on fileRef.
        final File[] fileRef = new File[1];
        final boolean[] failed = new boolean[1];
        failed[0] = false;
        // When the checker reports status 10000, the local path is set before the dialog opens, so
        // shareWith can share it immediately if the file exists.
        if (checker.getStatus(nodeModel) == 10000) {
            // 已下载
            fileRef[0] = new File(checker.getAbsolutePath2(nodeModel));
        } else {
            // 从云盘直接下载
            new PreviewDownloader(fileLocationType, new DownloadListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onProgress(int current, int total) {

                }

                @Override
                public void onComplete(File outputFile) {
                    synchronized (fileRef) { fileRef[0] = outputFile; }
                }

                @Override
                public void onError(PreviewDownloader previewDownloader, Exception e) {
                    synchronized (fileRef) { failed[0] = true; }
                }
            })
                    .startDownload(nodeModel, getTempFile(nodeModel).getAbsolutePath());
        }
        // 初始化分享窗口
        boolean isPic = nodeModel.fileCategory == 1 ? true : false;
        DirectShareDialogLayer dialog = new DirectShareDialogLayer((Activity) context, isPic);
        dialog.show();
        int fileType = nodeModel.fileCategory;
        final ShareClickListener listener = new ShareClickListener(dialog, listFragment, nodeModel, context,
                fileType, fileRef, failed);
        dialog.getContentView().findViewById(R.id.btn_share_to_qq).setOnClickListener(listener);
        dialog.getContentView().findViewById(R.id.btn_share_to_weixin_chat).setOnClickListener(listener);
        View timelineView = dialog.getContentView().findViewById(R.id.btn_share_to_weixin_timeline);
        // Only the timeline button is null-checked, so a layout without it still works; the other
        // four buttons must exist.
        if (timelineView != null)
            timelineView.setOnClickListener(listener);
        dialog.getContentView().findViewById(R.id.btn_share_to_share_link).setOnClickListener(listener);
        dialog.getContentView().findViewById(R.id.btn_share_to_share_else).setOnClickListener(listener);
    }

}
