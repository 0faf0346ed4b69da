/*
 * Shared logic for rows that each stand for one transfer task (TaskInfo): naming, icon and
 * thumbnail loading, and the pause, resume and delete actions. Each action routes by category:
 * category 2 goes to the data source's unfinished store and every other category to its task
 * queue. Resume first checks connectivity and asks for confirmation on mobile data; delete asks
 * for confirmation before removing. Binding records the task's adapter position before the edit
 * checkbox is set up.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.cloud.transfer.TaskInfo;
import app.common.dialog.ApiException2;
import app.common.dialog.AppUtils;
import app.common.dialog.ToastUtils;
import app.file.ui.FileUtils2;
import app.transport.ui.TransportListAdapter;
import app.update.TrafficWarningDialog;
import app.ui.dialog.DialogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

public abstract class TransportItemHolder extends EditViewHolder<TaskInfo> {

    public TransportItemHolder(View view) {
        super(view);
    }

    /**
     * Subclasses decide from the adapter whether this position closes its section.
     */
    abstract public boolean isLastGroupItem(int position);

    /**
     * For category 2 the name comes from fileId, unless status is 10000, in which case
     * fileHash is used. Other categories always use fileHash. ApiException2 is thrown when the
     * chosen field is null.
     */
    public String getFileName(TaskInfo task) {
        String rawName = null;
        String tempName = null;
        if (task.category == 2) {
            if (task.status != 10000) {
                rawName = task.fileId;
            } else {
                tempName = task.fileHash;
            }
        } else {
            tempName = task.fileHash;
        }
        String name;
        // The branches above set exactly one of tempName and rawName, so the order of these checks
        // does not change the result.
        if (tempName != null) {
            name = FileUtils2.getFileName(tempName);
        } else if (rawName != null) {
            name = FileUtils2.getFileName(rawName);
        } else {
            throw new ApiException2("can not happen");
        }
        return name;
    }

    /**
     * Stores the taskId-to-position mapping in the adapter on every bind, so the mapping follows
     * rows as they are recycled; other adapters skip this.
     */
    private void putIdPosition(long id, int position) {
        if (mAdapter instanceof TransportListAdapter) {
            ((TransportListAdapter) mAdapter).putJobPosition(id, position);
        }
    }

    @Override
    public void setData(TaskInfo task, int position) {
        putIdPosition(task.taskId, position);
        super.setData(task, position);
    }

    /**
     * A type icon or placeholder is set first. A thumbnail load from fileHash follows only when
     * its file name is an image: always for non-download categories, and for category 2 only when
     * status is 10000.
     */
    public void setFileIcon(ImageView fileIcon, TaskInfo task) {
        // The icon chosen from fileId is set at once. For images, Glide also loads the
        // placeholder, which replaces any request still pending on this view from an earlier
        // binding.
        if (AppUtils.isImageFile(task.fileId)) {
            fileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fileIcon.setImageResource(R.drawable.img_default);
            Glide.with(itemView.getContext()).load(R.drawable.img_default).into(fileIcon);
        } else {
            // Clearing the view's Glide request stops an earlier thumbnail load from overwriting
            // the type icon when the view is reused.
            Glide.with(itemView.getContext()).clear(fileIcon);
            fileIcon.setScaleType(ImageView.ScaleType.CENTER);
            fileIcon.setImageResource(FileUtils2.getFileCount(FileUtils2.getFileExtension(task.fileId)));
        }

        String url = null;
        if (task.category == 2) {
            if (task.status == 10000) {
                url = task.fileHash;
            }
        } else {
            url = task.fileHash;
        }

        // A null or empty url, or one whose file name is not an image, leaves the icon set above
        // in place.
        if (!TextUtils.isEmpty(url)) {
            if (AppUtils.isImageFile(FileUtils2.getFileName(url))) {
                RequestBuilder<Drawable> task1 = Glide.with(itemView.getContext()).load(url).centerCrop();
                task1.placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default)
                        .into(fileIcon);
            }
        }
    }


    public void resumeJob(final TaskInfo task) {
        Context context = itemView.getContext();
        // With no network only an error toast is shown. On mobile data the resume runs only from
        // the dialog's onConfirm, and cancelling leaves the task as it is. Other connections
        // resume at once.
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            ToastUtils.showErrorRes(context, R.string.network_disabled);
        } else if (NetworkMonitor.isMobileConnected(context)) {
            int stringResId;
            if (task.category == 2) {
                stringResId = R.string.continue_to_download;
            } else {
                stringResId = R.string.continue_to_upload;
            }
            new TrafficWarningDialog(context, stringResId, stringResId, new TrafficWarningDialog.Listener() {
                @Override
                public void onConfirm() {
                    doResumeJob(task);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            doResumeJob(task);
        }
    }

    private void doResumeJob(final TaskInfo task) {
        // Category 2 tasks live in the unfinished store and all others in the task queue; pauseJob
        // and doDeleteJob route the same way.
        if (task.category == 2) {
            getTransportListContext().getUnfinishedStore().retryJob(task.taskId);
        } else {
            getTransportListContext().getTaskQueue().retryJob(task.taskId);
        }
    }

    public void pauseJob(TaskInfo task) {
        if (task.category == 2) {
            getTransportListContext().getUnfinishedStore().pauseJob(task.taskId);
        } else {
            getTransportListContext().getTaskQueue().pauseJob(task.taskId);
        }
    }

    public void deleteJob(final TaskInfo task) {
        final Resources resources = itemView.getResources();
        // Only the confirm button deletes; the cancel handler takes no action.
        DialogUtils.createSimpleTripleDialog(itemView.getContext(),
                "", resources.getString(R.string.transport_delete_one),
                R.string.confirm_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDeleteJob(task);
                    }
                }, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, false, resources.getString(R.string.transport_delete_tips));
    }

    private void doDeleteJob(TaskInfo task) {
        if (task.category == 2) {
            getTransportListContext().getUnfinishedStore().removeJob(task.taskId);
        } else {
            getTransportListContext().getTaskQueue().removeJob(task.taskId);
        }
    }
}
