/*
 * Lets the user choose which photo albums are backed up automatically and saves the choice when
 * leaving. The album list is loaded once into a cached observable; the first page shows only
 * albums worth backing up, meaning already stored ones or folders holding a file over 20 KB, with
 * stored IDs preselected. Expanding the footer appends the remaining albums. On back, the selected
 * media IDs are saved, backup is marked as opened, and the IDs are returned to the caller under
 * "data". initViews must run before loadAlbums, which uses the adapter, status view, pager and
 * footer.
 */
package com.qihoo.cloudisk.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.album.AlbumAdapter;
import app.album.AlbumFooter;
import app.backup.media.MediaItemInfo;
import app.backup.media.MediaPaths;
import app.common.recycler.PagedRecyclerHelper;
import app.log.LogHelper;
import app.manager.GlobalManager;
import app.upload.select.album.AlbumListLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.CachedObservable;

/**
 * Shows a list of photo albums from which to backup files
 */
public class BackupSelectAlbumActivity extends BaseActivity {

    public TitleBarLayout titleBar;
    public MultiStatusView statusView;
    public RecyclerView listView;

    public AlbumAdapter adapter;
    public PagedRecyclerHelper pageLoader;
    public AlbumFooter selectController;

    /**
     * Set once the first album load succeeds; it decides whether back saves the selection or
     * cancels.
     */
    public boolean dataChanged;
    /**
     * cache() makes every subscriber share a single album query instead of loading again per
     * subscription.
     */
    public CachedObservable<List<MediaItemInfo>> albumsCache = createAlbumCache();

    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, BackupSelectAlbumActivity.class), requestCode);
    }

    public final void loadAlbums() {
        statusView.showLoading();

        getBackupableAlbums()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaItemInfo>>() {
                    @Override
                    public void call(List<MediaItemInfo> albums) {
                        // index albums by id
                        Map<String, MediaItemInfo> albumsById = new HashMap<>();
                        // Later albums with the same mediaId overwrite earlier ones in this index.
                        for (MediaItemInfo album : albums) {
                            albumsById.put(album.mediaId, album);
                        }

                        // create new list of initial selected albums
                        // matching with the stored IDs
                        List<String> storedAlbums = MediaPaths.readStoredPaths();
                        List<MediaItemInfo> selectedAlbums = new ArrayList<>();
                        // Stored IDs with no matching album are dropped, and a null stored list
                        // leaves nothing preselected.
                        if (storedAlbums != null) {
                            for (String albumId : storedAlbums) {
                                MediaItemInfo album = albumsById.get(albumId);
                                if (album != null) {
                                    selectedAlbums.add(album);
                                }
                            }
                        }

                        adapter.replaceSelection(albums, selectedAlbums);
                        pageLoader.checkLoadMore();

                        if (albums.isEmpty()) {
                            statusView.showEmptyMessage("没有找到相册");
                        } else {
                            statusView.showContent();
                        }

                        // The cache has already emitted, since these albums were derived from it,
                        // so this blocking read returns at once with the total count.
                        int allAlbums = albumsCache.toBlocking().first().size();
                        // If every album passed the backup filter there is nothing left to expand,
                        // so the footer is hidden.
                        if (albums.size() == allAlbums) {
                            // no more albums
                            selectController.hide();
                        }

                        // Set even without user changes, so pressing back after a successful load
                        // always saves the current selection.
                        dataChanged = true;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findView(R.id.title_bar);
        statusView = (MultiStatusView) findView(R.id.status_view);
        listView = (RecyclerView) findView(R.id.list_view);

        titleBar.setTitle(getString(R.string.backup_select_album));

        adapter = new AlbumAdapter(this);

        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectController = new AlbumFooter(this, new AlbumFooter.OnExpandListener() {
            @Override
            public void onExpand() {
                // The footer's expand action appends the albums that the backup filter left out of
                // the first list.
                zipNonBackupAlbums()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<MediaItemInfo>>() {
                            @Override
                            public void call(List<MediaItemInfo> albums) {
                                adapter.addAllItems(albums);
                                pageLoader.checkLoadMore();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        });
        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.setRecyclerView(listView);
        builder.setDataAdapter(adapter);
        builder.enablePaging();
        builder.setLoadingIndicator(selectController);
        builder.setOrientation(RecyclerView.VERTICAL);
        pageLoader = builder.build(this);
    }

    /**
     * Both sources emit one list each, so zip pairs them once; removeAll drops each entry of the
     * full list that equals one of the backupable ones.
     */
    public final Observable<List<MediaItemInfo>> zipNonBackupAlbums() {
        return Observable.zip(albumsCache, getBackupableAlbums(),
                new Func2<List<MediaItemInfo>, List<MediaItemInfo>, List<MediaItemInfo>>() {
                    @Override
                    public List<MediaItemInfo> call(List<MediaItemInfo> allAlbums, List<MediaItemInfo> backupableAlbums) {
                        allAlbums.removeAll(backupableAlbums);
                        return allAlbums;
                    }
                });
    }

    public final Observable<List<MediaItemInfo>> getBackupableAlbums() {
        // Flattens the cached list into single albums, filters them, then gathers the survivors
        // back into one list.
        return albumsCache.flatMap(new Func1<List<MediaItemInfo>, Observable<MediaItemInfo>>() {
            @Override
            public Observable<MediaItemInfo> call(List<MediaItemInfo> albums) {
                return Observable.from(albums);
            }
        }).filter(new Func1<MediaItemInfo, Boolean>() {
            @Override
            public Boolean call(MediaItemInfo album) {
                // already backed up
                List<String> storedPaths = MediaPaths.readStoredPaths();
                if (storedPaths != null) {
                    for (String backupAlbum : storedPaths) {
                        if (album.mediaId.equals(backupAlbum)) {
                            return true;
                        }
                    }
                }

                // at least one file must be larger than 20kb
                File[] files = new File(album.displayName).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // 20480 bytes is 20 × 1024; a folder with files of 10 KB and 25 KB passes,
                        // while one with only 10 KB files does not.
                        if (file.length() > 20480L) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }).toList();
    }

    public final CachedObservable<List<MediaItemInfo>> createAlbumCache() {
        return (CachedObservable) new AlbumListLoader(App.getInstance())
                .loadAlbums(true)
                .onErrorReturn(new Func1<Throwable, List<MediaItemInfo>>() {
                    @Override
                    public List<MediaItemInfo> call(Throwable throwable) {
                        return new ArrayList<>();
                    }
                })
                .cache();
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            List<MediaItemInfo> albums = adapter.getSelectedItems();
            final ArrayList<String> bucketIds = new ArrayList<String>(albums.size());
            for (MediaItemInfo item : albums) {
                bucketIds.add(item.mediaId);
            }
            // Leaving after a successful load turns backup on and overwrites the stored paths,
            // even when no album is selected.
            GlobalManager.getSession().accountManager.setBackupOpened(true);
            LogHelper.debugWithTag(this.getClass().getName(),"save auto backup: " + bucketIds.size());
            MediaPaths.savePaths(bucketIds);
            Intent intent = new Intent();
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it.
            intent.putStringArrayListExtra("data", bucketIds);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_select_album_activity);
        initViews();
        loadAlbums();
    }
}
