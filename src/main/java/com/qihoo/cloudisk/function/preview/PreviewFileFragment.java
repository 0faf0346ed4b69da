/*
 * Shows a cloud file node that is opened through the system rather than in-app: its type icon,
 * size, a caller-supplied description, and one button that either opens the local copy or queues a
 * download. The space type read from the arguments selects the download manager, upload manager
 * and status checker used by every other method. An integer status from the checker drives the
 * button label and the modification hint, and refreshState redraws only when that status differs
 * from lastState. A download listener is registered in onCreateView and removed in onDestroyView.
 * It refreshes that status, swaps between the progress and open layouts for this node's job, and
 * tries to open the file when the job begins or stops.
 */
package com.qihoo.cloudisk.function.preview;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import app.cloud.client.feature.account.AccountManager;
import app.file.ui.FileUtils2;
import cloud.telterix.net.TrendsApiClient;
import app.sync.cache.TaskFileChecker;
import app.download.manager.DownloadJobInfo;
import app.download.manager.DownloadManager2;
import app.download.manager.DownloadCache;
import transport.listener.NoOpListener;
import app.cloud.upload.UploadJobWrapper;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.FileActionHelper;
import app.common.util.FileLauncher;
import app.common.util.SizeFormatter;
import app.file.ui.DocumentChecker;
import app.common.util.Preconditions;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;

public class PreviewFileFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned only by readArguments; the views and listener callbacks read its path, nid and
     * owner, so they assume the node argument was present.
     */
    private NodeModel fileNode = null;

    private int spaceType;
    /**
     * Status last rendered by updateState; it starts at -1, so a first status of -1 counts as
     * already shown and does not trigger updateState.
     */
    private int lastState = -1;
    private ImageView fileIcon;
    private TextView fileSizeText;
    private TextView modifyRemindText;
    private TextView openButton;
    private View progressLayout;
    private View openLayout;
    private ProgressBar progressBar;
    private TextView progressDesc;
    private TaskFileChecker stateResolver;
    private String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run first, because the manager lookups and the checker below all depend on
        // spaceType; its boolean result is not checked here.
        readArguments();

        // The same listener object receives both job callbacks and state callbacks, and both
        // registrations are undone in onDestroyView.
        getDownloadManager().addListener(downloadListener);
        getDownloadManager().addStateListener(downloadListener);

        // Checker bound to the current session and space; it supplies the node's status code and
        // local absolute path.
        stateResolver = new TaskFileChecker(
                GlobalManager.getSession(),
                spaceType
        );

        return inflater.inflate(
                R.layout.fragment_preview_file,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Integer.MIN_VALUE marks a missing space type and fails the precondition; a missing node
     * shows an error toast, finishes the host activity and returns false.
     */
    private boolean readArguments() {
        spaceType = getArguments().getInt("extras.SPACE_TYPE", Integer.MIN_VALUE);
        description = getArguments().getString("desc");
        Preconditions.checkArgument(spaceType != Integer.MIN_VALUE, "space type must be set");

        Serializable serial = getArguments().getSerializable(
                "node_model");
        if (serial == null) {
            ToastUtils.showSuccessResToast(getActivity(),
                    R.string.node_error);
            getActivity().finish();
            return false;
        }
        fileNode = (NodeModel) serial;
        return true;
    }

    private void initViews(View rootView) {

        FileUtils2.getFileName(fileNode.filePath);

        fileIcon = (ImageView) rootView.findViewById(R.id.icon);
        fileIcon.setImageResource(DocumentChecker.getIconResId(
                FileUtils2.getFileExtension(fileNode.filePath))
        );

        fileSizeText = (TextView) rootView.findViewById(R.id.file_size);
        // countSize is turned into a readable size after a fixed label.
        fileSizeText.setText("大小：" + SizeFormatter.formatFileSize(fileNode.countSize));

        modifyRemindText = (TextView) rootView.findViewById(R.id.file_modify_remind_txt);

        openButton = (TextView) rootView.findViewById(R.id.open_file);
        openButton.setOnClickListener(this);
        // Safe this early because updateState only touches openButton and modifyRemindText, both
        // looked up above; the progress views are not yet bound.
        refreshState();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;

        progressLayout = rootView.findViewById(R.id.layoutProgress);
        openLayout = rootView.findViewById(R.id.layoutOpen);
        // Starts with the open layout showing; onResume callbacks for this node switch to the
        // progress layout.
        progressLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressDesc = (TextView) rootView.findViewById(R.id.progressDesc);

        TextView tv = (TextView) rootView.findViewById(R.id.tvCannotPreviewDesc);
        tv.setText(description);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.open_file) {
            onOpenClick();
        }
    }

    /**
     * Download-callback path: unlike onOpenClick, it also opens on status -2, and it does nothing
     * for any other status. Opening passes the checker's local path plus the node's path, nid and
     * owner to the launcher.
     */
    private void openFile() {
        final int status = stateResolver.getStatus(fileNode);
        final FragmentActivity hostActivity = getActivity();
        if (status == 10000
                || status == -3
                || status == -2) {
            FileLauncher.openFile(hostActivity,
                    stateResolver.getAbsolutePath2(fileNode), fileNode.filePath,
                    fileNode.nid, fileNode.ownerQid);
            //添加最近打开文件（空间类型 4 除外）
            if (spaceType != 4) {
                TrendsApiClient.getInstance().addPreviewTrends(AccountManager.getInstance().getQid(),
                        AccountManager.getInstance().getEid(),
                        fileNode);
            }
        }
    }

    /**
     * Click path: 10000 or -3 opens the local file. A status accepted by needsDownload, including
     * -2, queues a download of this single node and then refreshes. For example, status -2 fails
     * the first test, needsDownload(-2) is true, so the file is downloaded rather than opened. Any
     * other status does nothing.
     */
    private void onOpenClick() {
        final int status = stateResolver.getStatus(fileNode);
        final FragmentActivity hostActivity = getActivity();
        if (status == 10000
                || status == -3) {
            FileLauncher.openFile(hostActivity,
                    stateResolver.getAbsolutePath2(fileNode), fileNode.filePath,
                    fileNode.nid, fileNode.ownerQid);
            //添加最近打开文件（空间类型 4 除外）
            if (spaceType != 4) {
                TrendsApiClient.getInstance().addPreviewTrends(AccountManager.getInstance().getQid(),
                        AccountManager.getInstance().getEid(),
                        fileNode);
            }

        } else if (needsDownload(status)) {
            FileActionHelper.downloadFiles(
                    hostActivity,
                    spaceType,
                    Collections.singletonList(fileNode),
                    null,
                    0
            );
            refreshState();
        }
    }

    /**
     * Skips updateState when the status has not changed, so repeated listener callbacks cause no
     * redundant redraws.
     */
    private void refreshState() {
        int status = stateResolver.getStatus(fileNode);
        if (lastState != status) {
            updateState(status);
        }
    }

    /**
     * Openable and needs-download statuses share the same system-open label; any other status,
     * such as one from an active job, shows the downloading label.
     */
    private void updateState(int state) {
        lastState = state;

        if (state == 10000
                || state == -3) {
            openButton.setText(R.string.open_with_sys);
        } else if (needsDownload(state)) {
            openButton.setText(R.string.open_with_sys);
        } else {
            openButton.setText(R.string.preview_file_downloading);
        }

        // -2 shows a hint that a download is needed. -3 shows an HTML hint whose click uploads the
        // local copy. Other statuses hide the hint.
        if (lastState == -2) {
            modifyRemindText.setVisibility(View.VISIBLE);
            modifyRemindText.setText(R.string.file_modify_need_download);

        } else if (lastState == -3) {
            modifyRemindText.setVisibility(View.VISIBLE);
            modifyRemindText.setText(Html.fromHtml(getString(R.string.file_modify_need_upload)));

            // Clicking queues an upload of the checker's local file to the node's path for its
            // owner, then closes the host activity.
            modifyRemindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showErrorResToast(getActivity(), R.string.file_modify_upload);
                    getUploadManager().uploadFile(
                            fileNode.ownerQid,
                            new File(stateResolver.getAbsolutePath2(fileNode)),
                            fileNode.filePath
                    );
                    getActivity().finish();
                }
            });

        } else {
            modifyRemindText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks from reaching this fragment after its views are gone.
        getDownloadManager().removeListener(downloadListener);
        getDownloadManager().removeStateListener(downloadListener);
    }

    /**
     * Both managers are looked up per call from spaceType, so they match the ones used in
     * onCreateView.
     */
    private DownloadManager2 getDownloadManager() {
        return GlobalManager.getInstance().getSafeStoreByType(spaceType);
    }

    private UploadJobWrapper getUploadManager() {
        return GlobalManager.getInstance().getNetworkTaskByType(spaceType);
    }

    /**
     * onComplete and onCancel only refresh. onBegin also tries to open, which succeeds only if the
     * status is already openable.
     */
    private NoOpListener downloadListener = new NoOpListener() {
        @Override
        public void onComplete() {
            refreshState();
        }

        @Override
        public void onBegin(DownloadCache store) {
            refreshState();
            openFile();
        }

        @Override
        public void onCancel() {
            refreshState();
        }

        @Override
        public void onStop(DownloadJobInfo job) {
            // Events for other jobs are ignored by comparing nids; any exception in the handler is
            // printed and swallowed.
            try {
                if (job.nid.equals(fileNode.nid)) {
                    refreshState();

                    // Opens right after the refresh, so a finished download is launched without
                    // another click.
                    openFile();

                    progressLayout.setVisibility(View.GONE);
                    openLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(DownloadJobInfo job, Throwable t) {
            try {
                if (job.nid.equals(fileNode.nid)) {
                    refreshState();
                    // Reports the download failure, then restores the open layout so the user can
                    // retry.
                    ToastUtils.showSuccessToast(
                            getActivity(),
                            getString(R.string.preview_file_download_failure)
                    );

                    progressLayout.setVisibility(View.GONE);
                    openLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResume(DownloadJobInfo job) {
            super.onResume(job);

            if (job.nid.equals(fileNode.nid)) {
                progressLayout.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);

                // Fraction of blocks done. For example, progress 25 of totalBlock 100 gives 0.25,
                // so the bar shows 25, and for a 4 MB file the text shows 1 MB of 4 MB.
                double progress = 1.0 * job.progress / job.totalBlock;
                progressBar.setProgress((int) (progress * 100));

                String total = SizeFormatter.formatFileSize(job.fileSize);
                String curr = SizeFormatter.formatFileSize((long) (job.fileSize * progress));
                progressDesc.setText(String.format("正在加载文件（%s/%s）", curr, total));
            }
        }
    };

    /**
     * Statuses for which the button queues a download; -2 is also one that openFile accepts.
     */
    private boolean needsDownload(int status) {
        return status == -1
                || status == 4444
                || status == -2
                || status == 1000 || status == 1010
                || status == 1020;

    }
}
