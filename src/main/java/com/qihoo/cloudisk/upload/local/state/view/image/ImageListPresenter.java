/*
 * Keeps the loaded image lists and the selection for the upload screen's all (id 0) and
 * not-uploaded (id 1) tabs. start shows the tabs and subscribes to two streams. observeSelection()
 * delivers ScanResult batches on the main thread to AlbumLoadSubscriber, which appends them to the
 * cached lists and to any bound, active tab. observeFileSelection() reports single files that
 * leave the pending list. Tabs attach through bindTab and receive the cache at once if loading has
 * finished. Every selection change ends in updateCounts, which pushes the selected count to the
 * container view.
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.result.ScanResult;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract;
import com.qihoo.cloudisk.upload.local.state.view.UploadPresenter;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;
import com.qihoo.cloudisk.upload.local.state.view.exception.NoAlbumFoundException;
import com.qihoo.cloudisk.upload.local.state.view.image.preview.SelectAction;
import com.qihoo.cloudisk.upload.local.state.view.util.LocalFileUtils;
import com.qihoo.cloudisk.utils.CollectionMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ImageListPresenter extends UploadPresenter implements ImageContract.ImageView2 {
    /**
     * Cache of everything delivered so far: getFiles() backs tab 0 and getPending() backs tab 1.
     * reset clears both lists, while applySelection removes files from the pending list only.
     */
    private final ScanResult files = new ScanResult(new ArrayList<LocalFile>(),new ArrayList<LocalFile>());
    /**
     * Selected files grouped by tagOf(file); any key used here must come from the same rule, or
     * contains and remove will not find the file.
     */
    private final CollectionMultimap<Object, LocalFile> selection;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The current load, kept so subscribeFiles can cancel an earlier load before it starts
     * another.
     */
    private Subscriber<ScanResult> filesSubscriber;
    private UploadContract.TabView2 unuploadedTab;
    private UploadContract.TabView2 allTab;
    private UploadContract.UploadView<ImageContract.ImageView2> view2;
    private UploadContract.Presenter.FileMapper tagProvider;
    private ImageContract.ImagePresenter dataSource;
    /**
     * True once a batch has arrived since the last reset; pushFiles shows the cache only then and
     * shows a loading state otherwise.
     */
    private boolean loaded = false;
    public ImageListPresenter(UploadContract.UploadView<ImageContract.ImageView2> view2, ImageContract.ImagePresenter dataSource,
                              UploadContract.Presenter.FileMapper tagProvider) {
        super(dataSource, view2);
        this.view2 = view2;
        this.tagProvider = tagProvider;
        this.view2.setPresenter(this);
        this.dataSource = dataSource;
        selection = new CollectionMultimap<>();
    }

    /**
     * The incremental flag is decided before the batch is added, so the first batch after a reset
     * (empty cache) replaces the tab's content and later batches append. The cache grows even when
     * no tab is active, so a tab bound later still gets everything through pushFiles.
     */
    private void appendFiles(UploadContract.TabView2 view, List<LocalFile> cache, List<LocalFile> files) {
        if (view != null && view.isActive()) {
            view.showFiles(files, cache.size() != 0);
            cache.addAll(files);
        } else {
            cache.addAll(files);
        }
    }

    @Override
    public void start() {
        super.start();
        // When isSelecting() is true both tabs are shown, not-uploaded first; otherwise only the
        // all-files tab is shown.
        if (dataSource.isSelecting()) {
            view2.showTabs(new Tab[]{dataSource.getTab(1), dataSource.getTab(0)});
        } else {
            view2.showTabs(new Tab[]{dataSource.getTab(0)});
        }
        subscribeFiles();
        Subscription subscription = dataSource.observeFileSelection()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(selectionSubscriber);
        subscriptions.add(subscription);
    }

    private void subscribeFiles() {
        // Cancels a previous load so two loads never append into the same cache; the old
        // subscription stays in the composite but is already unsubscribed.
        if (filesSubscriber != null && !filesSubscriber.isUnsubscribed()) {
            filesSubscriber.unsubscribe();
        }
        filesSubscriber = new AlbumLoadSubscriber();
        // Loading runs on the IO scheduler and results arrive on the main thread, where all view
        // calls and cache writes happen.
        Subscription subscription = dataSource.observeSelection()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filesSubscriber);
        subscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        // Unsubscribes everything added so far, then calls dataSource.clear().
        subscriptions.clear();
        dataSource.clear();
    }

    @Override
    public void onTabRemoved(int index) {
        reset();
    }
    /**
     * Returns to the not-loaded state: active tabs are emptied and show loading, both counts get
     * -1, the caches, selection and loaded flag are cleared, and a new load starts. Clearing
     * before subscribeFiles makes the next batch a non-incremental first batch.
     */
    public void reset() {
        if (unuploadedTab != null && unuploadedTab.isActive()) {
            unuploadedTab.showFiles(Collections.<LocalFile>emptyList(), false);
            unuploadedTab.showLoading();
        }
        if (allTab != null && allTab.isActive()) {
            allTab.showFiles(Collections.<LocalFile>emptyList(), false);
            allTab.showLoading();
        }
        if (view2 != null && view2.isActive()) {
            view2.showMessage(1, -1);
            view2.showMessage(0, -1);
        }
        files.getPending().clear();
        files.getFiles().clear();
        selection.clear();
        loaded = false;
        subscribeFiles();
    }
    /**
     * Only ids 0 and 1 are accepted; the view is stored and immediately gets the cached files or a
     * loading state.
     */
    @Override
    public void bindTab(int index, UploadContract.TabView2 view) {
        switch (index) {
            case 0:
                allTab = view;
                break;
            case 1:
                unuploadedTab = view;
                break;
            default:
                throw new UnsupportedOperationException("tab id " + index + " not support");
        }
        pushFiles(index, view);
    }

    @Override
    public void unbindTab(int index, UploadContract.TabView2 view) {
        // Only the unbound tab's reference is dropped; the other tab may still be shown.
        switch (index) {
            case 0:
                allTab = null;
                break;
            case 1:
                unuploadedTab = null;
                break;
        }
    }

    /**
     * Selects every file of the tab by replacing the selection with that tab's cached list. Files
     * are grouped by the same rule as tagOf ("NO_TAG" without a tagProvider), so later contains
     * and remove calls match them.
     */
    @Override
    public void selectTab(int index) {
        Collection<LocalFile> files = null;
        switch (index) {
            case 0:
                files = this.files.getFiles();
                break;
            case 1:
                files = this.files.getPending();
                break;
            default:
                throw new UnsupportedOperationException("tab id " + index + " unsupported");
        }
        if (files != null) {
            selection.clear();
            if (tagProvider == null) {
                selection.putAll("NO_TAG", files);
            } else {
                for (LocalFile file : files) {
                    selection.put(tagProvider.map(file), file);
                }
            }
        }
        // The active tab refreshes to show the new checks, and the container gets the selected
        // count with the all-selected flag set to true.
        final UploadContract.TabView2 tabView = getTabView(index);
        if (tabView != null && tabView.isActive()) {
            tabView.onRefresh();
        }
        view2.setLoading(true);
        view2.setTabEnabled(selection.getSize(), true);
    }

    /**
     * Clears the whole selection, not only this tab's files, and reports zero selected.
     */
    @Override
    public void unselectTab(int index) {
        selection.clear();
        view2.setTabEnabled(0, false);
        view2.setLoading(false);
        final UploadContract.TabView2 tab = getTabView(index);
        if (tab != null && tab.isActive()) {
            tab.onRefresh();
        }
    }

    @Override
    public void setFileChecked(int tabId, LocalFile file, boolean checked) {
        updateSelection(file, checked);
        updateCounts(tabId);
    }

    /**
     * Adding and removing both go through tagOf, so a file is found only under the key it was
     * stored with.
     */
    private void updateSelection(LocalFile file, boolean checked) {
        if (checked) {
            selection.put(tagOf(file), file);
        } else {
            selection.remove(tagOf(file), file);
        }
    }

    /**
     * sourceGroup is used as given, so callers must pass the key tagOf produces for these files;
     * group is only the tab id passed to updateCounts.
     */
    @Override
    public void selectGroup(int group, Object sourceGroup, Collection<LocalFile> files, boolean selected) {
        if (selected) {
            selection.putAll(sourceGroup, files);
        } else {
            selection.removeValues(sourceGroup, files);
        }
        updateCounts(group);
    }

    /**
     * Returns whether the file is currently in the selection under its tag.
     */
    @Override
    public boolean isSelectable(LocalFile file) {
        return selection.contains(tagOf(file), file);
    }

    // Switches to the given album bucket and reloads all tabs
    @Override
    public void showToast(String bucketId) {
        dataSource.showError(bucketId);
        reset();
    }

    @Override
    public void clearGroup(int tabId, Object group) {
        selection.removeAll(group);
        updateCounts(tabId);
    }

    private void updateCounts(int group) {
        // size starts at -1, so an unknown tab id never matches a selection count. For example, if
        // tab 1 holds 5 pending files, 5 selected gives true and 4 gives false. The selected count
        // covers the whole selection, whichever tab its files came from.
        int size = -1;
        if (group == 0) {
            size = this.files.getFiles().size();
        } else if (group == 1) {
            size = this.files.getPending().size();
        }
        view2.setLoading(selection.getSize() > 0);
        view2.setTabEnabled(selection.getSize(), size == selection.getSize());
    }

    /**
     * The number of selected files under one group key, or 0 when the key has none.
     */
    @Override
    public int indexOf(Object groupBy) {
        Collection<LocalFile> values = selection.get(groupBy);
        return values != null ? values.size() : 0;
    }

    @Override
    public void release() {
        final Collection<LocalFile> videos = selection.values();
        indexOf(videos);
    }

    private Object tagOf(LocalFile file) {
        if (tagProvider != null) {
            return tagProvider.map(file);
        }
        return "NO_TAG";
    }

    /**
     * Builds the preview input for a file: a list of files, the indices of selected files within
     * that list, and a start position.
     */
    @Override
    public void toggleFile(int tabId, LocalFile localVideo) {
        UploadContract.TabView2 view2 =getTabView(tabId);
        final List<LocalFile> availableFiles = getFiles(tabId);
        int position = LocalFileUtils.findSameTimeIndex(localVideo, availableFiles);
        final List<LocalFile> files;
        // Large lists are cut down to a window of 400 files around the chosen one
        if (availableFiles.size() > 800) {
            if (position != -1) {
                // The window is [position-400, position+400) clipped to the list. For example,
                // with 1000 files, position 700 gives subList(300, 1000) and a new position of
                // 400, while position 100 gives subList(0, 500) and position 100.
                files = availableFiles.subList(Math.max(0, position - 400), Math.min(availableFiles.size(), position + 400));
                position = Math.min(position, 400);
            } else {
                // When the file's index is -1, the preview gets only this file.
                files = Collections.singletonList(localVideo);
                position = 0;
            }
        } else {
            files = availableFiles;
        }
        // For lists of 800 files or fewer, an index of -1 becomes 0, so the preview starts at the
        // first file.
        position = Math.max(0, position);
        ArrayList<Integer> cacluateInts = new ArrayList<>();
        // Indices are counted within the list the preview receives, not within the full tab list.
        for (int i = 0; i < files.size(); i++) {
            if (isSelectable(files.get(i))) {
                cacluateInts.add(i);
            }
        }
        int[] result = new int[cacluateInts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = cacluateInts.get(i);
        }
        if (view2 != null && view2.isActive()) {
            view2.showSelection(files.toArray(new LocalFile[]{}), result, position);
        }
    }

    /**
     * Mode 1 adds the file to the selection, mode 0 removes it, and other modes are skipped.
     * Counts and the tab refresh run once after all actions; a null or empty array changes
     * nothing.
     */
    @Override
    public void applyActions(int tabId, SelectAction[] actions) {
        if (actions != null && actions.length > 0) {
            for (SelectAction action: actions) {
                switch (action.getMode()) {
                    case 1:
                        updateSelection(action.getFile(), true);
                        break;
                    case 0:
                        updateSelection(action.getFile(), false);
                        break;
                }
            }
            updateCounts(tabId);
            final UploadContract.TabView2 view2 = getTabView(tabId);
            if (view2 != null && view2.isActive()) {
                view2.onRefresh();
            }
        }
    }

    /**
     * Hands over the cache list itself with incremental set to false, so the tab replaces its
     * content; before the first batch an active tab shows loading instead.
     */
    private void pushFiles(int tabId, UploadContract.TabView2 view2) {
        List<LocalFile> pending = null;
        switch (tabId) {
            case 0:
                pending = files.getFiles();
                break;
            case 1:
                pending = files.getPending();
                break;
            default:
                throw new UnsupportedOperationException("tab id " + tabId + " not support");
        }
        if (view2 != null && view2.isActive() && loaded) {
            view2.showFiles(pending, false);
        } else if (view2 != null && view2.isActive()){
            view2.showLoading();
        }
    }

    /**
     * Returns null when the tab is not bound; ids other than 0 and 1 throw.
     */
    private UploadContract.TabView2 getTabView(int tabId) {
        switch (tabId) {
            case 0:
                return allTab;
            case 1:
                return unuploadedTab;
            default:
                throw new UnsupportedOperationException("tab id " + tabId + " unsupported");
        }
    }

    private List<LocalFile> getFiles(int tabId) {
        switch (tabId) {
            case 0:
                return files.getFiles();
            case 1:
                return files.getPending();
            default:
                throw new UnsupportedOperationException("tab id " + tabId + " unsupported");
        }
    }

    // An Observer, not a Subscriber: each subscribe wraps it anew, so a start after destroy's
    // clear() still receives selection updates.
    private final Observer<LocalFile> selectionSubscriber = new Observer<LocalFile>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onNext(LocalFile localFile) {
            applySelection(localFile);
        }

        // A reported file leaves the not-uploaded tab, the selection and the pending cache; the
        // all-files cache and the shown counts stay as they are.
        public void applySelection(LocalFile localFile) {
            if (unuploadedTab != null && unuploadedTab.isActive())
                unuploadedTab.showFile(localFile);
            selection.remove(tagOf(localFile), localFile);
            files.getPending().remove(localFile);
        }
    };

    private class AlbumLoadSubscriber extends Subscriber<ScanResult> {

        @Override
        public void onCompleted() {

        }

        /**
         * NoAlbumFoundException gets the empty-folder image and no reload button; any other error
         * gets no image (-1) and a reload option. Every active tab shows the same error.
         */
        @Override
        public void onError(Throwable throwable) {
            int titleText;
            int imageId;
            boolean showReload;
            if (throwable instanceof NoAlbumFoundException) {
                titleText = R.string.local_file_failed_no_album_found;
                imageId = R.drawable.ic_empty_folder;
                showReload = false;
            } else {
                titleText = R.string.local_file_load_failed;
                imageId = -1;
                showReload = true;
            }
            if (unuploadedTab != null && unuploadedTab.isActive()) {
                unuploadedTab.showErrorResource(imageId, titleText, showReload);
            }
            if (allTab != null && allTab.isActive()) {
                allTab.showErrorResource(imageId, titleText, showReload);
            }
            throwable.printStackTrace();
        }

        @Override
        public void onNext(ScanResult s) {
            applyLoaded(s);
        }

        /**
         * Appends one batch to each cache and active tab, then shows running totals; for example,
         * batches of 3 and 2 pending files show 3 and then 5. Setting loaded last makes later
         * bindTab calls show the cache.
         */
        public void applyLoaded(ScanResult s) {
            appendFiles(unuploadedTab, files.getPending(), s.getPending());
            appendFiles(allTab, files.getFiles(), s.getFiles());
            if (view2 != null && view2.isActive()) {
                view2.showMessage(1, files.getPending().size());
                view2.showMessage(0, files.getFiles().size());
            }
            loaded = true;
        }
    }
}
