/*
 * Header row for the in-progress section, showing a title with the item count and an optional
 * enterprise name, plus a button that pauses or resumes every task in the section. mode 2 selects
 * downloads, which go to the data source's unfinished store; other modes are uploads, which go to
 * its task queue. The button's checked state mirrors the selection's hasActiveTask flag, and each
 * click flips both locally.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;

import app.common.dialog.ToastUtils;
import app.transport.ui.select.SafeBoxSelection;
import app.update.TrafficWarningDialog;

public class UnfinishedTitleHolder extends TransportTitleHolder<SafeBoxSelection> {

    private CheckedTextView mPauseButton;

    public UnfinishedTitleHolder(View view) {
        super(view);
        mPauseButton = (CheckedTextView) getView(R.id.pause_button);
    }


    /**
     * Colours the first occurrence of searchString with base_text. searchString must occur in
     * rawString, because indexOf otherwise returns -1 and the span would start at -1. getTitle
     * only passes the name it has just formatted into rawString.
     */
    private SpannableString formatTitle(Resources resources, String rawString, String searchString) {
        int index = rawString.indexOf(searchString);
        int endIndex = index + searchString.length();
        int color = resources.getColor(R.color.base_text);

        SpannableString ss = new SpannableString(rawString);

        //设置字体颜色
        ss.setSpan(new ForegroundColorSpan(color), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    private String formatEnterpriseName(String name) {
        // Null becomes empty, so getTitle can test for a name with a single isEmpty check.
        return TextUtils.isEmpty(name) ? "" : name;
    }

    @Override
    public CharSequence getTitle(SafeBoxSelection safeBoxSelection) {
        String enterpriseName = formatEnterpriseName(safeBoxSelection.title);
        int count = safeBoxSelection.getItemCount();
        Resources resources = itemView.getResources();
        // Without an enterprise name, the plain title takes only the count. With one, the title2
        // format takes the name and the count, and the name is coloured.
        if (safeBoxSelection.mode == 2) {
            if (TextUtils.isEmpty(enterpriseName)) {
                return resources.getString(R.string.transport_downloading_title, count);
            } else {
                String value = resources.getString(R.string.transport_downloading_title2, enterpriseName, count);
                return formatTitle(resources, value, enterpriseName);
            }
        } else {
            if (TextUtils.isEmpty(enterpriseName)) {
                return resources.getString(R.string.transport_uploading_title, count);
            } else {
                String value = resources.getString(R.string.transport_uploading_title2, enterpriseName, count);
                return formatTitle(resources, value, enterpriseName);
            }
        }
    }

    /**
     * Checked means tasks are running, so the button offers pause all; unchecked offers resume
     * all.
     */
    private void setPauseButton(boolean flg) {
        mPauseButton.setChecked(flg);
        int stringResId = flg ? R.string.transport_pause_all : R.string.transport_resume_all;
        mPauseButton.setText(stringResId);
    }

    private void doResumeJobs(SafeBoxSelection selection) {
        if (selection.mode == 2) {
            getTransportListContext().getUnfinishedStore().resumeAll();
        } else {
            getTransportListContext().getTaskQueue().resumeAll();
        }
    }

    /**
     * Follows TransportItemHolder.resumeJob: no network shows a toast, mobile data asks through
     * TrafficWarningDialog, and other connections resume at once.
     */
    private void resumeJobs(final SafeBoxSelection selection) {
        Context context = itemView.getContext();
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            ToastUtils.showErrorRes(context, R.string.network_disabled);
        } else if (NetworkMonitor.isMobileConnected(context)) {
            int stringResId;
            if (selection.mode == 2) {
                stringResId = R.string.continue_to_download;
            } else {
                stringResId = R.string.continue_to_upload;
            }
            new TrafficWarningDialog(context, stringResId, stringResId, new TrafficWarningDialog.Listener() {
                @Override
                public void onConfirm() {
                    doResumeJobs(selection);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            doResumeJobs(selection);
        }
    }

    private void pauseJobs(SafeBoxSelection selection) {
        if (selection.mode == 2) {
            getTransportListContext().getUnfinishedStore().pauseAll();
        } else {
            getTransportListContext().getTaskQueue().pauseAll();
        }
    }

    @Override
    public void setData(final SafeBoxSelection selection, int position) {
        super.setData(selection, position);

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts on the state shown before it: checked pauses all, unchecked
                // resumes all.
                boolean before = mPauseButton.isChecked();
                if (before) {
                    pauseJobs(selection);
                } else {
                    resumeJobs(selection);
                }
                // The flag and the button flip right after the call, even while the traffic dialog
                // is still open or after the no-network toast.
                selection.hasActiveTask = !before;
                setPauseButton(!before);
            }
        });
        // Each bind restores the button from hasActiveTask, so the flag set by a click survives
        // recycling.
        setPauseButton(selection.hasActiveTask);
    }
}
