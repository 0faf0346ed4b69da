/*
 * Keeps a breadcrumb bar in step with a department path. showPath breaks a slash path into its
 * ancestors from "/" down and gives the bar one node for each, labelling the root with the text
 * from setRootPath, so setRootPath must be called first. Clicks on a node come back here, cut the
 * list after that node and are passed on to the wrapped listener; goBackOneLevel does the same for
 * the parent node.
 */
package com.qihoo.cloudisk.function.member.invite.departs;

import android.text.TextUtils;

import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.location.LocationNode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DepartLocationController implements LocationBarView.LocationBarClickListener {

  private final List<LocationNode> nodes = new ArrayList<>();
  private LocationBarView.LocationBarClickListener clickListener;
  private String currentRoot;

  private LocationBarView locationBar;

  @Override
  public void onNodeClick(LocationNode node) {
    // Nothing changes unless the wrapped listener allows navigation.
    if (clickListener.isNavigable()) {
      truncateTo(node);
      clickListener.onNodeClick(node);
    }
  }

  @Override
  public boolean isNavigable() {
    return true;
  }

  public DepartLocationController(LocationBarView locationBar,
      LocationBarView.LocationBarClickListener clickListener) {
    this.clickListener = clickListener;
    this.locationBar = locationBar;
    locationBar.setLocationBarClickListener(this);
  }

  public void setRootPath(String rootLabel) {
    currentRoot = rootLabel;
  }


  public void showPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    // For "/a/b" the loop collects "/", "/a", "/a/b" in that order, and stops because the root has
    // no parent.
    LinkedList<String> path2root = new LinkedList<>();
    File f = new File(path);
    while (true) {
      path2root.addFirst(f.getAbsolutePath());
      f = f.getParentFile();
      if (f == null) {//根目录("/")的getParentFile()为null,循环到此结束
        break;
      }
    }

    // 从根("/")开始,更新LocationBar
    nodes.clear();
    for (String parent : path2root) {
      addNode(parent);
    }
    locationBar.setNodeList(nodes);
  }

  public boolean goBackOneLevel() {
    // With only the root or nothing shown there is no parent to go to. Otherwise it returns true,
    // even if the wrapped listener blocked the click.
    if (nodes.size() <= 1) {
      return false;
    }
    onNodeClick(nodes.get(nodes.size() - 2));
    return true;
  }

  private void addNode(String path) {
    String name = nodeNameFor(path);
    // Every node except the root gets a trailing separator, so "/a" is stored as "/a/" while "/"
    // stays "/"; truncateTo compares these stored paths.
    nodes.add(new LocationNode(path.equals(File.separator) ? path : (path + File.separator), name,
        null));
  }

  private String nodeNameFor(String path) {
    if (File.separator.equals(path)) {
      return currentRoot;
    }
    return FileUtils2.getFileName(path);
  }

  /**
   * Keeps nodes up to and including the first one with the target's path; if none matches, the
   * list stays whole but is still pushed to the bar.
   */
  private void truncateTo(LocationNode target) {
    List<LocationNode> tmp = new ArrayList<>();
    for (LocationNode node : nodes) {
      tmp.add(node);
      if (node.filePath.equals(target.filePath)) {
        break;
      }
    }
    nodes.clear();
    nodes.addAll(tmp);
    locationBar.setNodeList(nodes);
  }
}
