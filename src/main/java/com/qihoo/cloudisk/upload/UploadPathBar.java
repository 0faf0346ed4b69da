/*
 * Vertical bar showing the upload target folder, with a select button and an upload button. The
 * target lives in the OnUploadListener host: refreshPath reads its space type and node to fill
 * both labels, and the select button opens SelectUploadPathActivity. The host forwards that
 * activity's result to onSelectResult, which hands the chosen node back through setCurrentNode.
 * setOnUploadListener must come before refreshPath, openSelector or a select click, since these
 * call the listener directly.
 */
package com.qihoo.cloudisk.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import d.j.c.n.l.preview.FileCategoryNames;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.Locale;

public class UploadPathBar extends LinearLayout implements View.OnClickListener {

  public final TextView title;
  public TextView uploadPath;
  public View selectButton;
  public TextView uploadButton;

  public OnUploadListener listener;

  public UploadPathBar(Context context) {
    this(context, null);
  }

  public UploadPathBar(Context context, AttributeSet atts) {
    super(context, atts);
    setOrientation(VERTICAL);
    inflate(context, R.layout.upload_path_bar, this);

    title = findView(R.id.title);
    selectButton = findView(R.id.select_button);
    uploadPath = findView(R.id.upload_path);
    uploadButton = findView(R.id.upload_button);

    selectButton.setOnClickListener(this);
    uploadButton.setOnClickListener(this);

    setFileCount(0);
  }

  /**
   * The root path "/" yields the category name alone; any other path is appended directly, so
   * "/docs" gives the name followed by "/docs".
   */
  public final String buildPathText(int spaceType, String path) {
    String categoryName = FileCategoryNames.getCategoryName(spaceType);
    if (!"/".equals(path)) {
      return categoryName + path;
    }

    return categoryName;
  }

  // Name of the last folder in the path; the space name for the root.
  public final String getParentName(int spaceType, String path) {
    if (File.separator.equals(path)) {
      return FileCategoryNames.getCategoryName(spaceType);
    }

    // Drops everything from the last slash, then returns the segment after the new last slash:
    // "/a/b/c" gives "b", "/a/b/" gives "b", and a path with only a leading slash such as "/a"
    // gives an empty string.
    int idx = path.lastIndexOf("/");
    if (idx > 0) {
      path = path.substring(0, idx);
      idx = path.lastIndexOf("/");
      return path.substring(idx + 1);
    }

    return "";
  }

  @SuppressWarnings("unchecked")
  public <T> T findView(int id) {
    return (T) findViewById(id);
  }

  public boolean onSelectResult(int requestCode, int resultCode, Intent intent) {
    // Consumes only a result whose request and result codes both equal 3000; the returned flag
    // tells the host whether to pass the result on.
    if (requestCode == 3000 && resultCode == 3000) {
      NodeModel node = (NodeModel)intent.getSerializableExtra("key.node.model");
      listener.setCurrentNode(node);
      return true;
    }
    return false;
  }

  public void openSelector() {
    // The hosting Context must be an Activity for this cast.
    SelectUploadPathActivity.start((Activity) getContext(), listener.getSpaceType(),
        listener.getCurrentNode());
  }

  public void refreshPath() {
    int spaceType = listener.getSpaceType();
    String nodePath = listener.getCurrentNode().filePath;
    title.setText(buildPathText(spaceType, nodePath));
    uploadPath.setText(getParentName(spaceType, nodePath));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.select_button:
        openSelector();
        break;
      case R.id.upload_button:
        if (listener != null) {
          listener.onUploadClick();
        }
        break;
    }
  }

  public void setFileCount(int count) {
    // A count of 3 enables the button with the label "上传(3)"; zero or less disables it with the
    // plain label, which is also the state the constructor sets.
    if (count <= 0) {
      uploadButton.setEnabled(false);
      uploadButton.setText("上传");
    } else {
      uploadButton.setEnabled(true);
      uploadButton.setText(String.format(Locale.getDefault(), "上传(%d)", count));
    }
  }

  public void setOnUploadListener(OnUploadListener listener) {
    this.listener = listener;
  }

  public interface OnUploadListener {
    int getSpaceType();

    NodeModel getCurrentNode();

    void setCurrentNode(NodeModel model);

    void onUploadClick();
  }
}
