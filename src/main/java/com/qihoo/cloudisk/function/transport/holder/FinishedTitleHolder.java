/*
 * Section header for finished transfers: the title is the downloaded text when the selection's
 * mode is 2 and the uploaded text otherwise, and the checkbox and click handling come from
 * TransportTitleHolder.
 */
package com.qihoo.cloudisk.function.transport.holder;

import android.view.View;

import com.qihoo.cloudisk.R;

import app.transport.ui.select.UploadSelection;

public class FinishedTitleHolder extends TransportTitleHolder<UploadSelection> {

    public FinishedTitleHolder(View view) {
        super(view);
    }

    @Override
    public CharSequence getTitle(UploadSelection selection) {
        int titleResId;
        if (selection.mode == 2) {
            titleResId = R.string.transport_downloaded_title;
        } else {
            titleResId = R.string.transport_uploaded_title;
        }
        return itemView.getResources().getString(titleResId);
    }

    @Override
    public void setData(UploadSelection selection, int position) {
        super.setData(selection, position);
    }
}
