/*
 * Drives the local upload tabs: tab 0 for all files and tab 1 for files not yet uploaded. start
 * subscribes to the source's pages on an IO thread and handles them on the main thread. Each
 * LocalFilePair page is appended to tabFiles and pushed to whichever tab views are alive. The
 * selection lives in groupedFiles, keyed by a tag per file, and every change reports its count and
 * an all-selected flag to view2. Tab views register through openList and leave through openFolder.
 * reset clears everything and resubscribes, and stop cancels the subscriptions and closes the
 * source.
 */
package app.upload.local;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;

import album.NoAlbumException;
import app.common.util.MultiMap;
import app.upload.filepair.LocalFilePair;
import app.upload.select.FileSelectPresenter;
import app.upload.select.FileSelectPresenterBase;
import app.upload.select.FileSelectScreen;
import app.upload.select.FileSelectView;
import upload.tab.util.FileDateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LocalUploadPresenter extends FileSelectPresenterBase implements TimelinePresenter {

  private final CompositeSubscription subscriptions;
  /**
   * First list backs tab 0 and second list backs tab 1. Pages only append to them, and reset
   * clears them.
   */
  private final LocalFilePair tabFiles = new LocalFilePair(new ArrayList<LocalFile>(), new ArrayList<LocalFile>());
  /**
   * For each file from source.getSelectedFiles, removes it from the unuploaded tab, the selection
   * and tab 1's list; tab 0's list keeps it.
   */
  private final Subscriber<LocalFile> fileSubscriber = new Subscriber<LocalFile>() {
    @Override public void onCompleted() {

    }

    @Override public void onError(Throwable e) {
      e.printStackTrace();
    }

    @Override public void onNext(LocalFile localFile) {
      if (unuploadedTab != null && unuploadedTab.isAlive()) {
        unuploadedTab.onFileClicked(localFile);
      }
      groupedFiles.remove(tagOf(localFile), localFile);
      tabFiles.getSecondFiles().remove(localFile);
    }
  };
  private TimelineView source;
  /**
   * The current selection, with each file stored under tagOf(file); its getSize is the selected
   * count sent to view2.
   */
  private final MultiMap<Object, LocalFile> groupedFiles;
  private FileSelectScreen<TimelinePresenter> view2;
  private FileSelectView allTab;
  private FileSelectView unuploadedTab;
  private FileSelectPresenter.FileTransformer tagProvider;
  /**
   * Set after the first page arrives. Until then, a newly opened tab only has its loading state
   * hidden rather than receiving files.
   */
  private boolean albumsLoaded = false;
  /**
   * Kept so the next subscribeAlbums can cancel the previous load.
   */
  private Subscriber<LocalFilePair> albumsSubscriber;

  public LocalUploadPresenter(
      FileSelectScreen<TimelinePresenter> view2,
      TimelineView source,
      FileSelectPresenter.FileTransformer tagProvider) {
    super(source, view2);
    this.view2 = view2;
    this.tagProvider = tagProvider;
    // view2 gets its presenter here, before start runs.
    this.view2.setPresenter(this);
    this.source = source;
    this.subscriptions = new CompositeSubscription();
    this.groupedFiles = new MultiMap<Object, LocalFile>();
  }

  @Override public void showProgress() {
    // Confirms every selected file across all tags.
    confirmSelection(groupedFiles.values());
  }

  @Override public void selectGroup(int tabId, Object tag, Collection<LocalFile> files, boolean selected) {
    if (selected) {
      this.groupedFiles.putAll(tag, files);
    } else {
      this.groupedFiles.removeValues(tag, files);
    }
    updateCounts(tabId);
  }

  /**
   * Stores the picked album id in the source, then reloads. reset resubscribes, so the new album
   * is read.
   */
  @Override public void showTitle(String title) {
    source.showMessage(title);
    reset();
  }

  @Override public void setItemChecked(int tabId, LocalFile localFile, boolean isChecked) {
    setFileSelected(localFile, isChecked);
    updateCounts(tabId);
  }

  /**
   * Without a tagProvider every file shares "NO_TAG", the same key showError uses.
   */
  private Object tagOf(LocalFile localFile) {
    return tagProvider != null ? tagProvider.transform(localFile) : "NO_TAG";
  }

  @Override public int countSelected(Object tag) {
    Collection<LocalFile> files = groupedFiles.get(tag);
    return files != null ? files.size() : 0;
  }

  /**
   * Replaces the selection with every file of the tab, grouped by tag. It then refreshes the tab
   * and reports the count with the all-selected flag set to true.
   */
  @Override public void showError(int tabId) {
    Collection<LocalFile> files;
    if (tabId == 0) {
      files = tabFiles.getFirstFiles();
    } else if (tabId == 1) {
      files = tabFiles.getSecondFiles();
    } else {
      throw new UnsupportedOperationException("tab id " + tabId + " unsupported");
    }

    if (files != null) {
      this.groupedFiles.clear();
      if (tagProvider == null) {
        this.groupedFiles.putAll("NO_TAG", files);
      } else
        for (LocalFile f : files) {
          this.groupedFiles.put(tagProvider.transform(f), f);
        }

    }

    FileSelectView view = getTabView(tabId);
    if (view != null && view.isAlive()) {
      view.onRefresh();
    }
    this.view2.setLoading(true);
    this.view2.setItemEnabled(this.groupedFiles.getSize(), true);
  }

  /**
   * Builds the file window for a preview. Lists over 800 files are cut to 400 on each side of the
   * file. For example, 2000 files with index 1500 give subList(1100, 1900) and anchor 400, while
   * index 100 gives subList(0, 500) and anchor 100. If the file is not found in a long list, the
   * window is just that file with anchor 0.
   */
  @Override public void addItem(int tag, LocalFile localFile) {
    FileSelectView fileSelectView = getTabView(tag);
    List<LocalFile> files = filesOfTab(tag);
    int index = FileDateUtils.indexOfFile(localFile, files);

    int anchor;
    if (files.size() > 800) {
      if (index != -1){
        files = files.subList(Math.max(0, index - 400),
            Math.min(files.size(), index + 400));
        anchor = index - Math.max(0, index - 400);
      }else {
        files = Collections.singletonList(localFile);
        anchor = 0;
      }
    }else anchor = index;
    // A short list that lacks the file gives index -1, which is clamped here to 0.
    anchor = Math.max(0, anchor);

    // Indexes are relative to the window, marking files already in the selection.
    ArrayList<Integer> collect = new ArrayList<Integer>();
    for (int i = 0; i < files.size(); i++) {
      LocalFile f = files.get(i);
      if (isSelectable(f)) collect.add(i);
    }
    int[] selected = new int[collect.size()];
    for (int i = 0; i < selected.length; i++) {
      selected[i] = collect.get(i);
    }

    if (fileSelectView != null && fileSelectView.isAlive()) {
      fileSelectView.onFilesSelected(files.toArray(new LocalFile[0]), selected, anchor);
    }
  }

  @Override public void removeItem(int tabId) {
    // Empties the whole selection, reports zero selected, and refreshes the tab.
    this.groupedFiles.clear();
    this.view2.setItemEnabled(0, false);
    this.view2.setLoading(false);

    FileSelectView view = getTabView(tabId);
    if (view != null && view.isAlive()) {
      view.onRefresh();
    }
  }

  /**
   * Reloads both tabs, whatever the tab id.
   */
  @Override public void setTitle(int tabId) {
    reset();
  }

  /**
   * Drops the view of the given tab only; the other tab may still be shown.
   */
  @Override public void openFolder(int tabId, FileSelectView view) {
    if (tabId == 0) {
      allTab = null;
    } else if (tabId == 1) {
      unuploadedTab = null;
    }
  }

  /**
   * Type 1 selects and type 0 deselects; other types are skipped. A null or empty array changes
   * nothing and triggers no refresh.
   */
  @Override public void applyActions(int tabId, SelectAction[] actions) {
    if (actions != null && actions.length > 0) {
      for (SelectAction action : actions) {
        switch (action.getType()) {
          case 1:
            setFileSelected(action.getFile(), true);
            break;
          case 0:
            setFileSelected(action.getFile(), false);
            break;
        }
      }
      updateCounts(tabId);

      //refresh
      FileSelectView tabView = getTabView(tabId);
      if (tabView != null && tabView.isAlive()){
        tabView.onRefresh();
      }
    }
  }

  @Override public void deselectGroup(int tabId, Object tag) {
    this.groupedFiles.removeKey(tag);
    updateCounts(tabId);
  }

  /**
   * The all-selected flag is true when the selected count equals the tab's file count; for
   * example, 30 of 30 in tab 1 gives true. An unknown tab id uses -1, which never matches.
   */
  private void updateCounts(int tabId) {
    int selectableCount;
    if (tabId == 0) {
      selectableCount = tabFiles.getFirstFiles().size();
    } else if (tabId == 1) {
      selectableCount = tabFiles.getSecondFiles().size();
    } else {
      selectableCount = -1;
    }

    view2.setLoading(this.groupedFiles.getSize() > 0);
    this.view2.setItemEnabled(this.groupedFiles.getSize(), selectableCount == this.groupedFiles.getSize());
  }

  /**
   * Views are emptied before the lists are cleared and the load resubscribes, so the next page
   * starts from empty lists and reaches appendFilesToTab with more false.
   */
  public void reset() {
    if (unuploadedTab != null && unuploadedTab.isAlive()) {
      unuploadedTab.onFilesLoaded(Collections.<LocalFile>emptyList(), false);
      unuploadedTab.hideLoading();
    }
    if (allTab != null && allTab.isAlive()) {
      allTab.onFilesLoaded(Collections.<LocalFile>emptyList(), false);
      allTab.hideLoading();
    }
    if (view2 != null && view2.isAlive()) {
      view2.updateProgress(1, -1);
      view2.updateProgress(0, -1);
    }
    tabFiles.getSecondFiles().clear();
    tabFiles.getFirstFiles().clear();
    groupedFiles.clear();
    albumsLoaded = false;
    subscribeAlbums();
  }

  private void subscribeAlbums() {
    // Cancels the previous load so pages from an earlier album cannot append after a reset.
    if (this.albumsSubscriber != null && !this.albumsSubscriber.isUnsubscribed()){
      this.albumsSubscriber.unsubscribe();
    }
    this.albumsSubscriber = new AlbumsSubscriber();
    // Pages load on an IO thread and arrive on the main thread, where onNext touches the views.
    Subscription s = source.observeEvents()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this.albumsSubscriber);
    subscriptions.add(s);
  }

  @Override public void stop() {
    // clear, unlike unsubscribe, leaves the composite usable, so a later start can add
    // subscriptions again.
    subscriptions.clear();
    source.close();
  }

  private class AlbumsSubscriber extends Subscriber<LocalFilePair> {

    @Override public void onCompleted() {

    }

    /**
     * A missing album shows the no-album message with the empty-folder icon and no refresh. Any
     * other error shows the load-failed message with a refresh option and icon -1.
     */
    @Override public void onError(Throwable e) {
      int titleString;
      boolean showRefresh;
      int iconResource;
      if (e instanceof NoAlbumException){
        titleString = R.string.local_file_failed_no_album_found;
        showRefresh = false;
        iconResource = R.drawable.ic_empty_folder;
      }else {
        titleString = R.string.local_file_load_failed;
        showRefresh = true;
        iconResource = -1;
      }

      if (unuploadedTab != null && unuploadedTab.isAlive()) {
        unuploadedTab.showErrorCode(iconResource, titleString, showRefresh);
      }
      if (allTab != null && allTab.isAlive()) {
        allTab.showErrorCode(iconResource, titleString, showRefresh);;
      }
      e.printStackTrace();
    }

    @Override public void onNext(LocalFilePair localFilePair) {

      // The second list of each page goes to the unuploaded tab and the first list goes to the all
      // tab.
      appendFilesToTab(unuploadedTab, tabFiles.getSecondFiles(), localFilePair.getSecondFiles());
      appendFilesToTab(allTab, tabFiles.getFirstFiles(), localFilePair.getFirstFiles());

      if (view2 != null && view2.isAlive()) {
        // Progress reports the running totals after this page is appended.
        view2.updateProgress(1, tabFiles.getSecondFiles().size());
        view2.updateProgress(0, tabFiles.getFirstFiles().size());
      }
      albumsLoaded = true;
    }
  }

  private void appendFilesToTab(FileSelectView view, List<LocalFile> dest, List<LocalFile> updateSet) {
    if (view != null && view.isAlive()) {
      // The more flag is computed before addAll, so it is false for the first page and true after
      // that. Without a live view the files are still kept, so openList can hand them over later.
      view.onFilesLoaded(updateSet, dest.size() != 0);
      dest.addAll(updateSet);
    } else {
      dest.addAll(updateSet);
    }
  }

  private void setFileSelected(LocalFile localFile, boolean isChecked) {
    if (isChecked) {
      groupedFiles.put(tagOf(localFile), localFile);
    } else {
      groupedFiles.remove(tagOf(localFile), localFile);
    }
  }

  @Override public void start() {
    super.start();
    // In select mode tab 1 is listed before tab 0; otherwise only tab 0 is shown.
    if (source.isSelectMode()){
      this.view2.setOptions(source.getTab(1), source.getTab(0));
    }else
      this.view2.setOptions(source.getTab(0));
    subscribeAlbums();
    // Only observeOn is set, so this stream is subscribed on the calling thread and delivered on
    // the main thread.
    Subscription sub = source.getSelectedFiles()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(fileSubscriber);
    subscriptions.add(sub);
  }

  @Override public void openList(int tabId, FileSelectView fileSelectView) {
    if (tabId == 0) {
      allTab = fileSelectView;
    } else if (tabId == 1) {
      unuploadedTab = fileSelectView;
    } else {
      throw new UnsupportedOperationException("tab id " + tabId + " not support");
    }
   // Hands the newly registered view any files already loaded.
   updateTabItems(tabId, fileSelectView);
  }

  private List<LocalFile> filesOfTab(int tabId) {
    switch (tabId) {
      case 0:
        return tabFiles.getFirstFiles();
      case 1:
        return tabFiles.getSecondFiles();
    }

    throw new UnsupportedOperationException("tab id " + tabId + " unsupported");
  }

  private FileSelectView getTabView(int tabId) {
    if (tabId == 0) {
      return allTab;
    } else if (tabId == 1) {
      return unuploadedTab;
    } else {
      throw new UnsupportedOperationException("tab id " + tabId + " unsupported");
    }
  }

  private void updateTabItems(int tabId, FileSelectView tab) {
    List<LocalFile> localFiles;
    if (tabId == 0) {
      localFiles = tabFiles.getFirstFiles();
    } else if (tabId == 1) {
      localFiles = tabFiles.getSecondFiles();
    } else throw new UnsupportedOperationException("tab id " + tabId + " not support");


    // Before the first page, the view only hides its loading state; later pages reach it through
    // appendFilesToTab.
    if (tab != null && tab.isAlive() && albumsLoaded){
      tab.onFilesLoaded(localFiles, false);
    }else if (tab != null && tab.isAlive()){
      tab.hideLoading();
    }
  }

  /**
   * True when the file is already in the selection under its tag; addItem uses this to mark
   * preselected indexes.
   */
  @Override public boolean isSelectable(LocalFile localFile) {
    return groupedFiles.containsEntry(tagOf(localFile), localFile);
  }


}
