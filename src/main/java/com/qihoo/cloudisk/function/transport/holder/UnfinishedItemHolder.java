package com.qihoo.cloudisk.function.transport.holder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.cloud.transfer.TaskInfo;
import app.common.dialog.AppUtils;
import app.common.dialog.ErrorMessages2;
import app.transport.ui.TransportListAdapter;

import java.math.BigDecimal;

public class UnfinishedItemHolder extends TransportItemHolder {

    private ImageView mFileIcon;
    private ProgressBar mProgressBar;
    private TextView mFileName;
    private TextView mFileSize;
    private ImageView mStatusIcon;
    private TextView mStatusText;


    private ImageView mPauseButton;

    public UnfinishedItemHolder(View view) {
        super(view);

        mFileIcon = (ImageView) getView(R.id.file_icon);
        mProgressBar = (ProgressBar) getView(R.id.progress);
        mFileName = (TextView) getView(R.id.file_name);
        mFileSize = (TextView) getView(R.id.file_size);
        mStatusIcon = (ImageView) getView(R.id.transport_status_icon);
        mStatusText = (TextView) getView(R.id.transport_status_hint);
        mPauseButton = (ImageView) getView(R.id.pause_button);
    }

    @Override
    public boolean isLastGroupItem(int position) {
        if (mAdapter instanceof TransportListAdapter) {
            return ((TransportListAdapter) mAdapter).isFinishedSection(position);
        }
        return false;
    }

    private void setFileName(TaskInfo task) {
        mFileName.setText(getFileName(task));
    }

    /**
     * Progress is clamped to 0..100. The bar is hidden and only the total size is shown when
     * status is 4444, or when progress is 0 and status is not 1. Otherwise the bar is
     * shown at no less than 1, so a running task at 0 still shows a sliver.
     */
    private void setProgress(TaskInfo task) {
        long totalSize = task.totalSize;
        int state = task.status;
        int progress = Math.max(0, Math.min(100, task.progress));

        if ((state == 4444) || (progress <= 0 && state != 1)) {
            mProgressBar.setProgress(progress);
            mProgressBar.setVisibility(View.GONE);
            mFileSize.setText(AppUtils.formatFileSize(totalSize));
        } else {
            mProgressBar.setProgress(Math.max(1, progress));
            mProgressBar.setVisibility(View.VISIBLE);
            // Bytes done come from the percentage: progress 37 with totalSize 2000 gives 0.37 ×
            // 2000 = 740. A whole percentage divides by 100 exactly, so ROUND_UP never alters it,
            // and longValue truncates the product.
            BigDecimal b1 = new BigDecimal(progress);
            BigDecimal b2 = new BigDecimal(100);
            b1 = b1.divide(b2, 2, BigDecimal.ROUND_UP);
            long readyBytes = b1.multiply(new BigDecimal(totalSize)).longValue();
            mFileSize.setText(AppUtils.formatFileSize(readyBytes)
                    + "/" + AppUtils.formatFileSize(totalSize));
        }
    }

    private void setStatusIcon(TaskInfo task) {
        int category = task.category;
        // 1 进行中(下载/上传)
        // 500等待中
        // 1000暂停中
        // 4444失败
        int retry = task.status;
        mStatusIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a string resource for status 1, 500, 1000, 1010 or 1020, and -1 for any other
     * value, which leaves the status text hidden. With status 1, taskType 0 picks the
     * preparing text instead of the transferring one.
     */
    private int getStatusText(TaskInfo task) {
        int category = task.category;
        int retry = task.status;
        int type = task.taskType;
        int displayText = -1;
        if (retry == 1) {
            if (type == 0) {
                displayText = category == 2 ? R.string.ready_download : R.string.job_cal_hash;
            } else {
                displayText = category == 2 ? R.string.downloading : R.string.uploading;
            }
        } else if (retry == 500) {
            displayText = category == 2 ? R.string.job_waiting_down : R.string.job_waiting_up;
        } else if (retry == 1000 || retry == 1010
                || retry == 1020) {
            if (category == 2) {
                if (retry == 1020) {
                    displayText = R.string.mobile_network_pause_down;
                } else if (retry == 1010) {
                    displayText = R.string.waiting_wifi_to_download;
                } else {
                    displayText = R.string.pause_download;
                }
            } else {
                if (retry == 1020) {
                    displayText = R.string.mobile_network_pause_up;
                } else if (retry == 1010) {
                    displayText = R.string.waiting_wifi_to_upload;
                } else {
                    displayText = R.string.pause_upload;
                }
            }
        }
        return displayText;
    }


    private void setStatusText(TaskInfo task) {
        CharSequence text = "";
        // For status 4444 the message resolved from priority and parentPath is shown in red.
        // When that message is empty, the unknown-error text containing priority is used instead.
        if (task.status == 4444) {

            String message = ErrorMessages2.resolveMessage(task.priority, task.parentPath);
            if (TextUtils.isEmpty(message)) {
                message = itemView.getResources().getString(R.string.unknown_error, task.priority);
            }
            SpannableString content = new SpannableString(message);
            int color = itemView.getResources().getColor(R.color.base_showRed);
            int len = message.length();
            content.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = content;
        } else {
            int textId = getStatusText(task);
            if (textId != -1) {
                text = itemView.getResources().getString(textId);
            }
        }
        // An empty text is hidden as INVISIBLE, not GONE, so the row keeps its layout space.
        if (!TextUtils.isEmpty(text)) {
            mStatusText.setText(text);
            mStatusText.setVisibility(View.VISIBLE);
        } else {
            mStatusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * status 1 or 500 shows the pause image; 1000, 1010, 1020 and 4444 show the play image;
     * any other value hides the button.
     */
    public void setPauseButton(final TaskInfo task) {
        int retry = task.status;
        if (retry == 1 || retry == 500) {
            mPauseButton.setImageResource(R.drawable.transfer_pause);
            mPauseButton.setVisibility(View.VISIBLE);
        } else if (retry == 1000
                || retry == 1010
                || retry == 1020
                || retry == 4444) {
            mPauseButton.setImageResource(R.drawable.transfer_play);
            mPauseButton.setVisibility(View.VISIBLE);
        } else {
            mPauseButton.setVisibility(View.INVISIBLE);
        }

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is read again at click time: 1 or 500 pauses the task, and any other
                // value resumes it.
                int retry = task.status;
                if (retry == 1 || retry == 500) {
                    pauseJob(task);
                } else {
                    resumeJob(task);
                }
            }
        });

        // Edit mode hides the button; outside edit
        // mode the visibility set above is kept.
        if (isEditMode()) mPauseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setData(TaskInfo task, int position) {
        super.setData(task, position);
        setFileName(task);
        setFileIcon(mFileIcon, task);
        setStatusIcon(task);
        setStatusText(task);
        setProgress(task);
        setPauseButton(task);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a row tap toggles the checkbox; otherwise the tap does nothing.
                if (isEditMode()) {
                    clickEditButton();
                }
            }
        });
    }
}
