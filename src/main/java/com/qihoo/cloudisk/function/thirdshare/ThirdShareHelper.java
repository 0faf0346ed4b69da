/*
 * Drives two sharing flows for cloud files. shareFiles joins the selected node paths, asks
 * ShareApi for a pre-share result, and then either shows the link it returns in a ShareDialog or
 * creates a share first and shows that one; a loading dialog covers the network calls.
 * shareSingleFile makes one file available locally, either by reusing a finished download or by
 * starting a PreviewDownloader into a temp folder, while a DirectShareDialog lets the user pick a
 * target app. The click listener and the downloader callbacks share a one-slot file holder and an
 * error flag, both guarded by the holder's lock. When the file is not there yet, waitForFile polls
 * them on a background thread and reports back on the UI thread.
 */
package com.qihoo.cloudisk.function.thirdshare;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.function.file.FileListFragment;
import com.qihoo.cloudisk.function.thirdshare.network.PreShareModel;
import com.qihoo.cloudisk.function.thirdshare.network.ShareApi;
import com.qihoo.cloudisk.function.thirdshare.network.model.CreateShareModel;
import com.qihoo.cloudisk.sdk.core.node.DownloadStatusResolver;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewDownloader;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewListener;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.share.QqShareHelper;
import com.qihoo.cloudisk.share.ShareImage;
import com.qihoo.cloudisk.share.WxShareHelper;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.utils.ThreadUtils;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import com.qihoo.cloudisk.sdk.BackupFolderHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ThirdShareHelper {

    /**
     * Checks the poller every 500 ms on a background thread until isDone returns true, then calls
     * back on the UI thread. It calls onFailure when getResult is null, which is how a download
     * error ends up, and onSuccess with the file otherwise. The loop has no time limit and ends
     * only when isDone returns true. An interrupt during the sleep is printed and polling goes on.
     */
    private static void waitForFile(final ResultPoller<File> poller, final ShareFileCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                while (!poller.isDone()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (poller.getResult() == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(poller.getResult());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a share link for the given nodes in a ShareDialog. The context must be an Activity
     * because both dialog paths cast it. The loading dialog shown here is dismissed on each
     * outcome of preShare and of the nested createShare.
     */
    public static void shareFiles(final Context context, final FileListFragment fragment, List<NodeModel> nodes) {
        StatHelper.recordEvent(App.getInstance(), "share.file");
        LoadingDialogManager.showLoading(context);
        final String filePaths = joinFilePaths(nodes);
        ShareApi.getInstance().preShare(new ResultCallback<PreShareModel>() {
            @Override
            public void onSuccess(PreShareModel model) {
                // When isLink is 1, the share that preShare returned is shown as it is. Any other
                // value leads to a createShare call, which uses the path and type from the
                // pre-share info rather than the joined paths.
                if (1 == model.getIsLink()) {
                    LoadingDialogManager.dismissLoading();
                    ShareDialog shareDialog = new ShareDialog((Activity) context, new ShareItem(model.getShare().getDescription(),
                            model.getShare().getExpire(), model.getShare().getExpireDayCountArray(), model.getShare().getRenewTips(),
                            model.getShare().getLinkType(), model.getShare().getTargetUrl(), model.getShare().getThumbUrl(),
                            model.getShare().getPassword(), model.getShare().getShorturl(), false));
                    shareDialog.show();
                } else {
                    ShareApi.getInstance().createShare(new ResultCallback<CreateShareModel>() {
                        @Override
                        public void onSuccess(CreateShareModel model) {
                            LoadingDialogManager.dismissLoading();
                            // fragment may be null. When it is present, it is refreshed only on
                            // this create path, not when preShare already returned a link.
                            if (fragment != null) {
                                fragment.refresh();
                            }
                            CreateShareModel.Share share = model.getShare();
                            ShareDialog shareDialog = new ShareDialog((Activity) context,
                                    new ShareItem(share.getDescription(), share.getExpire(), share.getExpireDayCountArray(), share.getRenew_tips(),
                                            model.getShare().getLinkType(),
                                            share.getTargetUrl(), model.getShare().getThumbUrl(),
                                            share.getPassword(), share.getShorturl(), true));
                            shareDialog.show();
                        }

                        @Override
                        public boolean onFailure(int resultCode, String resultMsg) {
                            LoadingDialogManager.dismissLoading();
                            return false;
                        }
                    }, AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(), model.getInfo().getPath(), String.valueOf(model.getInfo().getType()));
                }
            }

            @Override
            public boolean onFailure(int resultCode, String resultMsg) {
                LoadingDialogManager.dismissLoading();
                return false;
            }
        }, AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid(), filePaths);
    }

    /**
     * Joins the nodes' filePath values with "|" between them. For example, paths /a and /b/c give
     * "/a|/b/c". A single node gives its path alone, and a null or empty list gives an empty
     * string.
     */
    private static String joinFilePaths(List<NodeModel> nodes) {
        if (nodes == null || nodes.isEmpty()) return "";
        StringBuilder resModel = new StringBuilder(nodes.get(0).filePath);
        for (int i = 1; i < nodes.size(); i++) {
            resModel.append("|" + nodes.get(i).filePath);
        }

        return resModel.toString();

    }

    /**
     * Receives the outcome of waitForFile on the UI thread: either the ready file, or a failure
     * with no details.
     */
    interface ShareFileCallback {
        void onSuccess(File file);
        void onFailure();
    }

    /**
     * Condition that waitForFile polls: isDone ends the wait, and a null getResult afterwards is
     * treated as failure.
     */
    interface ResultPoller<T> {
        boolean isDone();
        T getResult();
    }

    /**
     * Share action to run with the local file once that file is available.
     */
    interface FileConsumer {
        void onFileReady(File file);
    }

    /**
     * Shows the direct-share dialog for one node and makes its file available locally for the
     * chosen target. A node with countSize 0 gets a warning toast, and nothing else starts. The
     * download begins right away, before any button is tapped, so the file may already be present
     * when the user chooses. The context must be an Activity for the dialog cast.
     */
    public static void shareSingleFile(final Context context, final FileListFragment fragment, int downloadGroup, final DownloadStatusResolver resolver, final NodeModel node) {
        if (node.countSize == 0) {
            ToastUtils.showWarningToast(context, "文件大小为0，无法分享");
            return;
        }

        // The one-element arrays let the anonymous listeners below write the result and the error
        // flag. resultHolder is also the lock for both, because the poller reads them from a
        // background thread.
        final File[] resultHolder = new File[1];
        final boolean[] errorHolder = new boolean[] { false };

        // Start preview downloading if not downloaded already.
        if (resolver.getDownloadStatus(node) == 10000) {
            // With status 10000, the resolver's local path is used directly and no download
            // starts. This write happens before any listener exists.
            resultHolder[0] = new File(resolver.getLocalPath(node));
        } else {
            PreviewDownloader previewDownloader
                    = new PreviewDownloader(downloadGroup, new PreviewListener() {
                // The progress callbacks do nothing; only onFinished and onError change the shared
                // state.
                @Override
                public void onPrepared() {

                }

                @Override
                public void onBlockDownloaded(int block, int total) {

                }

                @Override
                public void onFinished(File file) {
                    synchronized (resultHolder) { resultHolder[0] = file; }
                }

                @Override
                public void onError(PreviewDownloader downloader, Exception e) {
                    // Setting the error flag makes isDone true while the result stays null, and
                    // waitForFile reports that as a failure.
                    synchronized (resultHolder) { errorHolder[0] = true; }
                }
            });

            // The preview is written under the folder that getTempDir builds for this node.
            previewDownloader.start(node, getTempDir(node).getAbsolutePath());
        }

        final int fileCategory = node.fileCategory;
        // The second argument is true only for file category 1. That same category later selects
        // the image calls for QQ and WeChat chat.
        final DirectShareDialog dialog = new DirectShareDialog((Activity) context,
                fileCategory == 1);
        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(true);

                // QQ and WeChat chat choose image or file sharing by category, while timeline and
                // the system chooser always go through ShareImage. The link button hands this
                // single node to shareFiles and does not wait for the download. Each stat event is
                // recorded when the button is tapped, which may be before the file is ready.
                switch (v.getId()) {
                    case R.id.btn_share_to_qq:
                        shareWith(new FileConsumer() {
                            @Override
                            public void onFileReady(File file) {
                                if (context instanceof Activity) {
                                    if (fileCategory == 1) {
                                        new QqShareHelper((Activity) context).shareImage(file.getAbsolutePath());
                                    } else {
                                        new QqShareHelper((Activity) context).shareFile(file.getAbsolutePath());
                                    }
                                }
                            }
                        });
                        StatHelper.recordEvent(context, "share_to_qq");
                        break;
                    case R.id.btn_share_to_weixin_chat:
                        shareWith(new FileConsumer() {
                            @Override
                            public void onFileReady(File file) {
                                if (context instanceof Activity) {
                                    if (fileCategory == 1) {
                                        new ShareImage((Activity) context).share(ShareImage.Dest.WX_SESSION, file.getAbsolutePath());
                                    } else {
                                        new WxShareHelper((Activity) context).shareFileToWx(context, file);
                                    }
                                }
                            }
                        });
                        StatHelper.recordEvent(context, "share_to_wx");
                        break;
                    case R.id.btn_share_to_weixin_timeline:
                        shareWith(new FileConsumer() {
                            @Override
                            public void onFileReady(File file) {
                                if (context instanceof Activity)
                                    new ShareImage((Activity) context).share(ShareImage.Dest.WX_TIMELINE, file.getAbsolutePath());
                            }
                        });
                        StatHelper.recordEvent(context, "share_to_timeline");
                        break;
                    case R.id.btn_share_to_share_link:
                        shareFiles(v.getContext(), fragment, Collections.singletonList(node));
                        break;
                    case R.id.btn_share_to_share_else:
                        shareWith(new FileConsumer() {
                            @Override
                            public void onFileReady(File file) {
                                if (context instanceof Activity)
                                    new ShareImage((Activity) context).share(ShareImage.Dest.SYSTEM, file.getAbsolutePath());
                            }
                        });
                        StatHelper.recordEvent(context, "share_to_sms");
                        break;
                }
            }

            // Runs the consumer at once when the held file exists on disk. Otherwise it shows a
            // loading dialog and waits through waitForFile until the download finishes or fails. A
            // held file that no longer exists also takes the waiting path. There isDone is already
            // true, so the consumer receives that same file.
            private void shareWith(final FileConsumer consumer) {
                if (resultHolder[0] != null && resultHolder[0].exists()) {
                    consumer.onFileReady(resultHolder[0]);
                    dialog.dismiss(true);
                    return;
                }

                dialog.dismiss(true);
                LoadingDialogManager.showLoading(context);

                waitForFile(new ResultPoller<File>() {
                    @Override
                    public boolean isDone() {
                        synchronized (resultHolder) { return resultHolder[0] != null || errorHolder[0]; }
                    }

                    @Override
                    public File getResult() {
                        // Reads the holder under the same lock that isDone uses.
                        return getFile();
                    }

                    public File getFile() {
                        synchronized (resultHolder) { return resultHolder[0]; }
                    }
                }, new ShareFileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        LoadingDialogManager.dismissLoading();
                        consumer.onFileReady(file);
                    }

                    @Override
                    public void onFailure() {
                        LoadingDialogManager.dismissLoading();
                        // Reached only when the download's onError set the flag before any file
                        // arrived.
                        ToastUtils.showToast(context, "分享失败", 2);
                    }
                });
            }
        };

        dialog.getContentView().findViewById(R.id.btn_share_to_qq)
                .setOnClickListener(clickListener);
        dialog.getContentView().findViewById(R.id.btn_share_to_weixin_chat)
                .setOnClickListener(clickListener);
        // Only the timeline button is null-checked, so the listener is attached to it only when
        // the dialog's view contains it.
        View timeline = dialog.getContentView().findViewById(R.id.btn_share_to_weixin_timeline);
        if (timeline != null)
            timeline.setOnClickListener(clickListener);
        dialog.getContentView().findViewById(R.id.btn_share_to_share_link)
                .setOnClickListener(clickListener);
        dialog.getContentView().findViewById(R.id.btn_share_to_share_else)
                .setOnClickListener(clickListener);
    }

    /**
     * Builds the root path, then the backup folder name for the node's owner and eid, then ".tmp"
     * as the download target. File resolves the "/.tmp/" child under that folder, not as an
     * absolute path.
     */
    private static File getTempDir(NodeModel node) {
        String baseDir = GlobalManager.getSdkContext().pathManager.getRootPath();
        String folder = baseDir + File.separator
                + BackupFolderHelper.getFolderName(baseDir, node.ownerQid, node.eid);
        return new File(folder, "/.tmp/");
    }
}
