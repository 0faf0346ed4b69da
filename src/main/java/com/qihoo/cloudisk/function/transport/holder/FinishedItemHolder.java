/*
 * Binds a completed upload or download row: file icon, name, a destination line, and a click that
 * either toggles selection in edit mode or opens the file. Category 2 marks downloads, whose
 * location comes from the local path in fileHash. Other categories are uploads, located from
 * fileId under a root label that depends on whether remotePath names the current user's space.
 * Finish time, size and tag are filled on every bind, but the constructor hides their views.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.async2.path.PathUtils;
import app.cloud.transfer.TaskInfo;
import app.common.dialog.AppUtils;
import d.j.c.n.l.preview.FileCategoryNames;
import app.transport.ui.TimeFormatter;
import app.transport.ui.TransportListAdapter;
import app.common.util.FileLauncher;

import java.io.File;

public class FinishedItemHolder extends TransportItemHolder {

    private ImageView mFileIcon;

    private TextView mFileName;
    private TextView mFinishedTime;
    private TextView mFileSize;

    private TextView mTagView;
    private TextView mFilePath;

    public FinishedItemHolder(View view) {
        super(view);
        mFileIcon = (ImageView) getView(R.id.file_icon);
        mFileName = (TextView) getView(R.id.file_name);

        mFinishedTime = (TextView) getView(R.id.finished_time);
        mFileSize = (TextView) getView(R.id.file_size);

        mTagView = (TextView) getView(R.id.tag_view);
        mFilePath = (TextView) getView(R.id.file_path);

        mTagView.setVisibility(View.GONE);
        mFinishedTime.setVisibility(View.GONE);
        mFileSize.setVisibility(View.GONE);
    }

    private String getFilePath(TaskInfo task) {
        // Downloads use the parent folder of the local file in fileHash as the display path.
        if (task.category == 2) {
            File temp = new File(task.fileHash);
            return PathUtils.toDisplayPath(temp.getParent());
        }
        File saveFilePath = new File(task.fileId);
        String rootPath;
        if (!isMySpaceFile(task)) {
            rootPath = "共享文件";
        } else {
            // For own-space uploads, the root label comes from the category names, keyed by the
            // data source's task count.
            rootPath = FileCategoryNames.getCategoryName(getTransportListContext().getTaskCount());
        }
        String dir = saveFilePath.getParent();
        // The folder is appended after a colon unless it is missing or is the root separator:
        // fileId "/docs/a.txt" gives label + ":/docs", while "/a.txt" (parent "/") and "a.txt" (no
        // parent) give the label alone.
        if (!TextUtils.isEmpty(dir) && !File.separator.equals(dir)) {
            rootPath += ":" + dir;
        }
        return rootPath;
    }

    private String getTag(TaskInfo task) {
        if (task.category == 2) {
        }
        return "";
    }

    /**
     * A task counts as the user's own space when remotePath is empty or equals either the root
     * node's owner qid or the signed-in user's qid. If reading the session throws, it also counts
     * as own space.
     */
    private boolean isMySpaceFile(TaskInfo task) {
        try {
            final String prodQid = GlobalManager.getSession().user.qid;
            String remotePath = task.remotePath;
            return TextUtils.isEmpty(remotePath)
                    || TextUtils.equals(NodeModel.ROOT_NODE.ownerQid, remotePath)
                    || TextUtils.equals(prodQid, remotePath);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean isLastGroupItem(int position) {
        if (mAdapter instanceof TransportListAdapter) {
            // Delegates to the adapter's isOutOfRange; with any other adapter the row is never the
            // last of its group.
            return ((TransportListAdapter) mAdapter).isOutOfRange(position);
        }
        return false;
    }

    @Override
    public void setData(TaskInfo task, int position) {
        // super.setData records the task's position and binds the edit checkbox before this row's
        // own views are filled.
        super.setData(task, position);
        setFileIcon(mFileIcon, task);
        mFileName.setText(getFileName(task));

        long timespamp = task.finishTime;
        mFinishedTime.setText(TimeFormatter.formatRelativeTime(timespamp));
        mFileSize.setText(AppUtils.formatFileSize(task.totalSize));
        mTagView.setText(getTag(task));
        if (task.category == 2) {
            mFilePath.setText("已下载至： " + getFilePath(task));
        } else {
            mFilePath.setText("已上传至： " + getFilePath(task));
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode a row tap toggles the selection checkbox instead of opening the
                // file.
                if (isEditMode()) {
                    clickEditButton();
                } else {
                    FileLauncher.launch(v.getContext(), task.fileHash,
                            task.fileId, task.nid, task.remotePath);
                }
            }
        });
    }
}
