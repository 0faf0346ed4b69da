/*
 * Keeps the breadcrumb list of visited directories shown in a LocationBarView and registers itself
 * as the bar's click listener. pushPath appends a node for each opened directory. A node click, or
 * goBack, cuts the list back to that node and then forwards the click to the wrapped listener.
 */
package com.qihoo.cloudisk.upload.file;

import android.text.TextUtils;

import com.qihoo.cloudisk.sdk.core.sdcard.PathUtils;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.location.LocationNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadLocationHistory implements LocationBarView.LocationBarClickListener {
  private LocationBarView barView;
  private LocationBarView.LocationBarClickListener listener;
  private final List<LocationNode> nodes = new ArrayList<>();

  public UploadLocationHistory(LocationBarView barView, LocationBarView.LocationBarClickListener listener) {
    this.barView = barView;
    this.barView.setLocationBarClickListener(this);
    this.listener = listener;
  }

  private String resolveNodeName(String filePath) {
    // The root separator gets a fixed label; any other path takes its name from PathUtils.
    if (File.separator.equals(filePath)) {
      return "手机";
    }
    File file = new File(filePath);
    return PathUtils.getDisplayName(file);
  }

  /**
   * Keeps nodes up to and including the first one whose filePath matches; if none matches, every
   * node stays.
   */
  private void truncateTo(LocationNode target) {
    List<LocationNode> newValue = new ArrayList<>();
    for (LocationNode node : nodes) {
      newValue.add(node);
      if (node.filePath.equals(target.filePath)) {
        break;
      }
    }

    nodes.clear();
    nodes.addAll(newValue);
    barView.setNodeList(nodes);
  }

  /**
   * With nodes [/, /sdcard, /sdcard/a], targets /sdcard and leaves two nodes; with one node or
   * none it returns false.
   */
  public boolean goBack() {
    if (nodes.size() <= 1) {
      return false;
    }

    LocationNode target = nodes.get(nodes.size() - 2);
    onNodeClick(target);
    return true;
  }

  public void pushPath(String path) {
    // An empty path adds nothing, but the bar is still refreshed.
    if (!TextUtils.isEmpty(path)) {
      addNode(path);
    }
    barView.setNodeList(nodes);
  }

  private void addNode(String filePath) {
    nodes.add(new LocationNode(filePath, resolveNodeName(filePath), null));
  }

  public LocationNode getCurrentNode() {
    return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
  }

  @Override public void onNodeClick(LocationNode node) {
    truncateTo(node);
    if (listener != null) {
      listener.onNodeClick(node);
    }
  }

  @Override public boolean isNavigable() {
    return listener.isNavigable();
  }
}
