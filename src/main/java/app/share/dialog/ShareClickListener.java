/*
 * Handles taps on the share dialog's buttons, turning each into a share of one cloud node to QQ,
 * WeChat chat, WeChat timeline, the system share sheet or a share link. Every target except the
 * link needs a local file. shareWith either uses the file already in files[0] or waits, behind a
 * loading dialog, for the download started by ShareHelper.showShareDialog, then passes the file to
 * a target-specific FileCallback. The one-element files and failed arrays are shared with that
 * download and read under the lock of files.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qihoo.cloudisk.R;

import app.common.dialog.ToastUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.Analytics;
import app.file.ui.FileListFragment;
import app.share.ShareDispatcher;
import app.ui.dialog.CurrentDialog;

import java.io.File;
import java.util.Collections;

/**
 * 文件的分享入口。
 */

public final class ShareClickListener implements View.OnClickListener {
    public final DirectShareDialogLayer dialog;
    public final FileListFragment listFragment;
    public final NodeModel node;
    public final Context context;
    public final int shareType;
    /**
     * One-element holders written by the download listener: files[0] stays null until the download
     * completes, and failed[0] turns true on a download error.
     */
    public final File[] files;
    public final boolean[] failed;

    public ShareClickListener(DirectShareDialogLayer dialog, FileListFragment listFragment, NodeModel node, Context context, int shareType, File[] files, boolean[] failed) {
        this.dialog = dialog;
        this.listFragment = listFragment;
        this.node = node;
        this.context = context;
        this.shareType = shareType;
        this.files = files;
        this.failed = failed;
    }

    public final void shareWith(final ShareHelper.FileCallback callback) {
        // A file that is already set and exists on disk is shared at once, with no loading dialog.
        if (this.files[0] != null && this.files[0].exists()) {
            callback.onFile(this.files[0]);
            dialog.dismiss(true);
            return;
        }

        dialog.dismiss(true);

        CurrentDialog.showLoading(context);
        // prepareFile polls on a background thread and calls back on the UI thread, so the loading
        // dialog is closed there in both outcomes.
        ShareHelper.prepareFile(new ShareFileSource(this), new ShareHelper.ShareCallback() {
            @Override
            public void onReady(File shareFile) {
                CurrentDialog.dismissCurrent();
                callback.onFile(shareFile);
            }

            @Override
            public void onFailed() {
                CurrentDialog.dismissCurrent();
                ToastUtils.showWithType(context, "分享失败", 2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before any branch, including the link branch, which never calls
        // shareWith.
        dialog.dismiss(true);
        switch (v.getId()) {
            case R.id.btn_share_to_qq: {
                shareWith(new QqShareCallback(this));
                // The analytics event is sent once the share has started, not when it finishes,
                // since shareWith may return before the file is ready.
                Analytics.onEvent(context, "share_to_qq");
                break;
            }
            case R.id.btn_share_to_weixin_chat: {
                shareWith(new WeChatShareCallback(this));
                Analytics.onEvent(context, "share_to_wx");
                break;
            }
            case R.id.btn_share_to_weixin_timeline: {
                shareWith(new ShareHelper.FileCallback() {
                    @Override
                    public void onFile(File file) {
                        if (context instanceof Activity) {
                            ShareDispatcher wxShare = new ShareDispatcher((Activity) context);
                            wxShare.dispatch(ShareDispatcher.ShareTarget.WX_TIMELINE, file.getAbsolutePath());

                        }
                    }
                });
                Analytics.onEvent(context, "share_to_timeline");
                break;
            }
            case R.id.btn_share_to_share_else: {
                shareWith(new ShareHelper.FileCallback() {
                    @Override
                    public void onFile(File file) {
                        if (context instanceof Activity) {
                            ShareDispatcher wxShare = new ShareDispatcher((Activity) context);
                            wxShare.dispatch(ShareDispatcher.ShareTarget.SYSTEM, file.getAbsolutePath());
                        }
                    }
                });
                Analytics.onEvent(context, "share_to_sms");
                break;
            }
            case R.id.btn_share_to_share_link: {
                // A link share works on the cloud node itself and does not wait for the local
                // file.
                ShareHelper.shareFileLink(v.getContext(), listFragment, Collections.singletonList(node));
                break;
            }
            default:
                break;
        }
    }


}
