/*
 * Audio variant of the upload picker, built on UploadActivity hooks. start packs the space type
 * and target node into intent extras under the same keys UploadFileActivity reads. getSourceItems
 * queries audio through loader, and uploadItems shows the list or an empty message.
 */
package com.qihoo.cloudisk.upload.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.cloudisk.upload.UploadActivity;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.media.MediaFile;
import app.media.MediaSelector;
import upload.item.audio.AudioUploadItem;

import java.util.List;

public class UploadAudioActivity extends UploadActivity {

  public static void start(Context context, int spaceType, NodeModel nodeModel) {
    Intent i = new Intent(context, UploadAudioActivity.class);
    i.putExtra("key.space.type", spaceType);
    i.putExtra("key.node.model", nodeModel);
    context.startActivity(i);
  }

  @Override
  public List<MediaFile> getSourceItems() {
    return loader.queryAudio();
  }

  @Override
  public MediaSelector createAdapter() {
    return new AudioUploadItem(this);
  }

  @Override
  public void uploadItems(List<MediaFile> items) {
    // The empty-message or content state is chosen first, and the list, even when empty, still
    // replaces the adapter's selection.
    if (items.isEmpty()) {
      statusView.showEmptyMessage("未找到音乐文件");
    } else {
      statusView.showContent();
    }
    adapter.replaceSelection(items);
  }

  @Override
  public int getLayoutType() {
    return 1;
  }

  @Override
  public CharSequence getTitleText() {
    return "选择要上传的音乐";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Assigned after super.onCreate returns, so it is not yet set while the base onCreate runs.
    uploadTag = "positive.upload.musics.count";
  }
}
