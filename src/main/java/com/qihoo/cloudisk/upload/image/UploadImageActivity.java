/*
 * Turns the generic upload screen into an image picker. It pads the list sideways, supplies an
 * image selector as the adapter, and draws its source items from the loader's image query.
 * uploadItems shows an empty message or the content and then hands the list to the adapter.
 */
package com.qihoo.cloudisk.upload.image;

import android.os.Bundle;

import com.qihoo.cloudisk.upload.UploadActivity;

import app.core2.DisplayUtils;
import app.media.MediaFile;
import app.media.MediaSelector;
import app.media.upload.UploadImageSelector;

import java.util.List;

public class UploadImageActivity extends UploadActivity {

    @Override
    public void initViews() {
        super.initViews();
        // The value comes from 5.0 for this context and is used as left and right padding only, so
        // top and bottom stay 0.
        int dip2px = DisplayUtils.dip2px(this, 5.0f);
        this.listView.setPadding(dip2px, 0, dip2px, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uploadTag = "positive.upload.pic";
    }

    @Override
    public int getLayoutType() {
        return 3;
    }

    @Override
    public MediaSelector createAdapter() {
        return new UploadImageSelector(this);
    }

    @Override
    public CharSequence getTitleText() {
        return "选择要上传的图片";
    }

    @Override
    public List<MediaFile> getSourceItems() {
        return this.loader.queryImages();
    }

    @Override
    public void uploadItems(List<MediaFile> items) {
        // Only the status view depends on emptiness; the adapter receives the list in both cases.
        if (items.isEmpty()) {
            this.statusView.showEmptyMessage("未找到图片文件");
        } else {
            this.statusView.showContent();
        }
        this.adapter.replaceSelection(items);
    }
}
