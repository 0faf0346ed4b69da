/*
 * Base row holder for selectable media items: the row's checkbox mirrors and changes the selection
 * kept by the adapter when that adapter is a MediaSelector. Clicking anywhere on the row toggles
 * the checkbox.
 */
package com.qihoo.cloudisk.upload;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.cloudisk.R;

import app.media.MediaFile;
import app.media.MediaSelector;
import app.common.recycler.BaseViewHolder;

public abstract class UploadItemHolder extends BaseViewHolder<MediaFile> {

    public CheckBox mEditButton;

    public UploadItemHolder(View itemView) {
        super(itemView);
        mEditButton = (CheckBox) getView(R.id.edit_button);
    }

    /**
     * With an adapter that is not a MediaSelector, check and unckeck do nothing and isChecked
     * returns false.
     */
    public void check(MediaFile file){
        if (mAdapter instanceof MediaSelector){
            ((MediaSelector) mAdapter).select(file);
        }
    }

    public boolean isChecked(MediaFile file){
        if (mAdapter instanceof MediaSelector){
            return ((MediaSelector) mAdapter).isSelected(file);
        }
        return false;
    }

    public void unckeck(MediaFile file){
        if (mAdapter instanceof MediaSelector){
            ((MediaSelector) mAdapter).deselect(file);
        }
    }

    @Override
    public void setData(final MediaFile mediaFile, int position) {
        // The listener is removed before setting the state, so a recycled view does not select or
        // deselect the item it now shows.
        mEditButton.setOnCheckedChangeListener(null);
        mEditButton.setChecked(isChecked(mediaFile));
        mEditButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    check(mediaFile);
                } else {
                    unckeck(mediaFile);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the checkbox toggles it and fires the listener above, so row clicks and
                // box clicks share one selection path.
                mEditButton.performClick();
            }
        });
    }
}
