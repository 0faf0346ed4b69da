/*
 * Local file browser for picking files to upload into a cloud folder. onCreate reads the space
 * type and target node from saved state or intent extras, builds the views, then selects "/",
 * which lists the storage roots. Navigation goes through LocationPathController and loadFolder,
 * which lists on a background thread and shows the result on the UI thread. Adapter selection
 * callbacks update the title-bar toggle and the upload button count. The upload button reaches
 * onUploadClick through UploadPathBar, which confirms with TrafficWarningDialog, then uploads and
 * finishes.
 */
package com.qihoo.cloudisk.upload.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.upload.UploadPathBar;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.file.ui.FileUtils2;
import app.common.dialog.ToastUtils;
import upload.location.FileUploadAdapter;
import upload.location.LocationPathController;
import app.common.util.ThreadUtils2;
import app.common.util.Analytics;
import app.widget.model.IndexedItem;
import app.common.recycler.PagedRecyclerHelper;
import app.common.recycler.DividerItemDecoration;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.manager.GlobalManager;
import app.cloud.upload.UploadJobWrapper;
import app.update.TrafficWarningDialog;
import app.cloud.client.sdk.util.storage.PathUtils;
import app.cloud.client.sdk.util.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class UploadFileActivity extends BaseActivity
    implements FileUploadAdapter.SelectionListener, UploadPathBar.OnUploadListener,
    LocationBarView.LocationClickListener {

  public TitleBarLayout titleBar;
  public LocationBarView locationBar;

  public MultiStatusView statusView;
  public RecyclerView listView;
  public UploadPathBar uploadPathBar;

  public LocationPathController navigator;
  public FileUploadAdapter adapter;

  /**
   * Defaults to 1 and keeps that value when no arguments are found; a value of 2 triggers the root
   * check in onUploadClick.
   */
  public int spaceType = 1;
  public NodeModel currentNode;

  /**
   * Bumped by every loadFolder call; a background listing is shown only if no newer call came
   * after it. Example: opening folder A then B gives generations 1 and 2, so A's listing, arriving
   * late, is dropped.
   */
  private int loadGeneration;

  public static void start(Context context, int spaceType, NodeModel nodeModel) {
    Intent i = new Intent(context, UploadFileActivity.class);
    i.putExtra("key.space.type", spaceType);
    i.putExtra("key.node.model", nodeModel);
    context.startActivity(i);
  }

  public final void readState(Bundle state) {
    // Saved state wins over intent extras, so a folder chosen in the selector and stored by
    // onSaveInstanceState survives recreation.
    if (state != null)
      readArguments(state);
    else
      readIntentArguments();
  }

  public final void readArguments(Bundle args) {
    if (args == null) {
      currentNode = NodeModel.ROOT_NODE;
      return;
    }
    spaceType = args.getInt("key.space.type", 1);
    currentNode = (NodeModel)args.getSerializable("key.node.model");
    // A missing node falls back to the root node, so later code reads currentNode.filePath without a
    // null check.
    if (currentNode == null)
      currentNode = NodeModel.ROOT_NODE;
  }

  public final void readIntentArguments() {
    Intent intent = getIntent();
    if (intent == null)
      return;
    readArguments(intent.getExtras());
  }

  @Override
  public void onNodeClick(IndexedItem indexedItem) {
    // Loads the folder given by the item's title directly, without updating navigator's path or
    // saving the scroll position as onPathSelected does.
    loadFolder(indexedItem.title);
  }

  public void initViews() {
    titleBar = findView(R.id.title_bar_layout);
    locationBar = findView(R.id.location_bar);
    statusView = findView(R.id.status_view);
    listView = findView(R.id.list_view);
    uploadPathBar = findView(R.id.upload_path_bar);

    titleBar.setTitle(getTitleText());
    navigator = new LocationPathController(locationBar, this);

    uploadPathBar.setOnUploadListener(this);
    // Needs currentNode already read by readState, since refreshPath reads it through
    // getCurrentNode.
    uploadPathBar.refreshPath();

    adapter = new FileUploadAdapter(this);
    adapter.setSelectionListener(this);
    adapter.notifySelectionChanged();

    // getFirstVisiblePosition and scrollTo cast the layout manager to LinearLayoutManager, so the
    // helper must install one.
    PagedRecyclerHelper.Builder b = new PagedRecyclerHelper.Builder();
    b.setRecyclerView(listView);
    b.setDataAdapter(adapter);
    b.setOrientation(RecyclerView.VERTICAL);
    b.setSpanCount(getSpanCount());
    b.setItemDecoration(new DividerItemDecoration(this,
        1, getResources().getDrawable(R.drawable.file_list_split_line_drawable)));
    b.build(this);
  }

  public final int getSpanCount() {
    return 1;
  }

  public final CharSequence getTitleText() {
    return "选择要上传的文件";
  }

  public final void refreshActions() {
    titleBar.getRightButton().setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    uploadPathBar.setFileCount(adapter.getSelectedCount());
  }

  // "/" lists the storage roots instead of a real folder.
  public final List<File> listFiles(String path) {
    if ("/".equals(path)) {
      return getStorageRoots();
    }

    File file = new File(path);
    return listVisibleFiles(file);
  }

  public final void loadFolder(final String path) {
    // The listing runs in the background, and the adapter and views are updated only on the UI
    // thread. Only the most recent request's listing is shown.
    final int generation = ++loadGeneration;
    ThreadUtils2.runInBackground(new Runnable() {
      @Override
      public void run() {
        final List<File> files = listFiles(path);
        ThreadUtils2.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (generation == loadGeneration) {
              showFiles(files);
            }
          }
        });
      }
    });
  }

  @Override
  public void onPathSelected(final String path) {
    // Record last position
    if (navigator.getLastNode() != null) {
      // Stores where the list was scrolled in the folder being left, so the position can be
      // restored later.
      navigator.getLastNode().setPosition(getFirstVisiblePosition(), getScrollOffset());
    }

    navigator.setPath(path);
    loadFolder(path);
  }

  public final void showFiles(List<File> files) {
    if (files.isEmpty()) {
      statusView.showEmptyMessage("空文件夹");
    } else {
      statusView.showContent();
    }
    adapter.setSelectedFiles(files);
    // Restores a position only when the navigator's last node holds one, then resets it so it is
    // applied once.
    if (navigator.getLastNode() != null
        && navigator.getLastNode().isPositioned()) {
      scrollTo(navigator.getLastNode().getGroupIndex(), navigator.getLastNode().getChildIndex());
      navigator.getLastNode().reset();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // The path bar gets the first look at every result; only results it declines reach the default
    // handling.
    if (!uploadPathBar.onSelectResult(requestCode, resultCode, intent)) {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onBackPressed() {
    if (!navigator.goBack())
      super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: state is read before initViews because the path bar reads currentNode there,
    // the layout is set before views are looked up, and the first path is selected last since it
    // needs navigator and adapter.
    readState(savedInstanceState);
    setContentView(R.layout.upload_file_activity);
    initViews();
    onPathSelected(File.separator);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("key.space.type", spaceType);
    outState.putSerializable("key.node.model", currentNode);
  }

  @Override
  public boolean canNavigate() {
    return true;
  }

  public int getScrollOffset() {
    // Reads the top of the first attached row, which is negative when that row is partly scrolled
    // off; it needs at least one row on screen.
    return listView.getChildAt(0).getTop();
  }

  public int getFirstVisiblePosition() {
    return ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
  }

  public void scrollTo(int position, int top) {
    ((LinearLayoutManager)listView.getLayoutManager()).scrollToPositionWithOffset(position, top);
  }

  @Override
  public void onAllSelected() {
    refreshActions();
    // With everything selected the right button offers to clear the selection; onPartialSelection
    // switches it back to select all.
    titleBar.setRightTextWithColor("全不选", Color.BLACK, v -> onSelectNoneClick(v));
  }

  @Override
  public void onPartialSelection() {
    refreshActions();
    titleBar.setRightTextWithColor("全选", Color.BLACK, v -> onSelectAllClick(v));
  }

  private void onSelectAllClick(View v) {
    adapter.selectAllItems();
  }

  private void onSelectNoneClick(View v) {
    adapter.clearSelection();
  }

  @Override
  public int getSpaceType() {
    return spaceType;
  }

  @Override
  public NodeModel getCurrentNode() {
    return currentNode;
  }

  @Override
  public void setCurrentNode(NodeModel model) {
    // Called from UploadPathBar.onSelectResult after the selector returns; the bar is refreshed so
    // both labels show the new folder.
    currentNode = model;
    uploadPathBar.refreshPath();
  }

  public final void countUploads(List<File> files) {
    FileUtils2.getTotalFileCount(files)
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer count) {
            HashMap<String, String> params = new HashMap<>();
            params.put("count", ""+count);
            Analytics.onEvent(UploadFileActivity.this, "positive.upload.all.count", params);
            Analytics.onEvent(UploadFileActivity.this, "positive.upload.normal.count", params);
          }
        });
  }

  public final void startUpload() {
    List<File> files = adapter.getSelectedFiles();
    // Nothing is uploaded when FileUtils2.areAllFoldersEmpty reports true; the user gets a toast
    // and the selection stays.
    if (FileUtils2.areAllFoldersEmpty(files)) {
      ToastUtils.showSuccessText(this, "空文件夹无法上传");
      return;
    }

    countUploads(files);

    // The upload job is chosen by space type and receives the target node's owner id, the selected
    // files and the node's path.
    UploadJobWrapper networkTask = GlobalManager.getInstance().getNetworkTaskByType(spaceType);
    NodeModel targetNode = currentNode;
    networkTask.uploadFiles(targetNode.ownerQid, files, targetNode.filePath);
  }

  @Override
  public void onUploadClick() {
    // The root of the shared space cannot hold uploads.
    if (spaceType == 2) {
      if (File.separator.equals(currentNode.filePath)) {
        ToastUtils.showInfoRes(this, R.string.select_or_new_a_share_folder);
        // Instead of uploading, the selector opens; its result comes back through onActivityResult
        // and setCurrentNode, and the user taps upload again.
        uploadPathBar.openSelector();
        return;
      }
    }
    new TrafficWarningDialog(this,
        R.string.upload, R.string.continue_to_upload, new TrafficWarningDialog.Listener() {
      @Override
      public void onConfirm() {
        // startUpload reads the adapter's selection, so it must run before clearSelection; the
        // screen then closes. Cancelling leaves everything as it was.
        startUpload();
        adapter.clearSelection();
        finish();
      }

      @Override
      public void onCancel() {
      }
    });
  }

  public final List<File> listVisibleFiles(File root) {
    List<File> files = new ArrayList<>();
    File[] children = root.listFiles();
    // A null from listFiles, as for a non-directory or an I/O error, and an empty folder both give
    // an empty list.
    if (children != null && children.length > 0) {
      List<File> folders = new ArrayList<>();
      List<File> regularFiles = new ArrayList<>();
      for (File file : children) {
        if (file.getName().startsWith(".") || file.isHidden()) {
          // Ignore hidden files and files starting with dot.
          continue;
        }

        // Entries reporting length 0 are left out, folders included, and File.length() for a
        // directory depends on the file system.
        if (file.length() != 0) {
          if (file.isDirectory()) {
            folders.add(file);
          } else {
            regularFiles.add(file);
          }
        }
      }

      Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
          if (o1 == null || o2 == null) {
            return 0;
          }
          return o1.getName().compareToIgnoreCase(o2.getName());
        }
      };
      // Folders come first, then files, each group sorted by name ignoring case: folder "A" with
      // files "b.txt", "a.txt" and ".x" gives A, a.txt, b.txt.
      Collections.sort(folders, comparator);
      files.addAll(folders);

      Collections.sort(regularFiles, comparator);
      files.addAll(regularFiles);
    }
    return files;
  }

  public final List<File> getStorageRoots() {
    List<File> roots = new ArrayList<>();
    for (StorageVolume volume : PathUtils.getStorageVolumes(this)) {
      roots.add(new File(volume.path));
    }
    return roots;
  }

}
