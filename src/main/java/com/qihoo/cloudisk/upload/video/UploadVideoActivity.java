/*
 * Video version of the upload picker. It gives the shared UploadActivity the video query, a
 * VideoUploadItem adapter, layout type 1, the title text and its own upload tag. launch puts the
 * space type and the current node into the start intent.
 */
package com.qihoo.cloudisk.upload.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.cloudisk.upload.UploadActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.media.MediaFile;
import app.media.MediaSelector;
import upload.item.video.VideoUploadItem;

import java.util.List;

public class UploadVideoActivity extends UploadActivity {

    public static void launch(Context context, int spaceType,
                              NodeModel curNode) {
        Intent intent = new Intent(context, UploadVideoActivity.class);
        intent.putExtra("key.space.type", spaceType);
        intent.putExtra("key.node.model", curNode);
        context.startActivity(intent);
    }

    @Override
    public List<MediaFile> getSourceItems() {
        return loader.queryVideos();
    }

    @Override
    public MediaSelector createAdapter() {
        return new VideoUploadItem(this);
    }

    @Override
    public void uploadItems(List<MediaFile> fileList) {
        // An empty query result shows the no-videos message in place of the list. The adapter's
        // selection is replaced with the list either way, including an empty one.
        if (fileList.isEmpty()) {
            statusView.showEmptyMessage("未找到视频文件");
        } else {
            statusView.showContent();
        }
        adapter.replaceSelection(fileList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so it is not yet set while the parent's onCreate is
        // running.
        uploadTag = "positive.upload.videos.count";
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    @Override
    public CharSequence getTitleText() {
        return "选择要上传的视频";
    }
}
