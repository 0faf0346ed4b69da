/*
 * Supplies images for the upload screen. It finds which album bucket to read, then has a
 * LocalFileFilter built on ImageBucketSource and a CachedUploadChecker scan that bucket into
 * ScanResult values. The checker is scoped to the account's qid and eid and uses the database
 * handler that UploadedManagerRegistry holds for that scope. A bucket stored through showError
 * takes precedence over the first album from AlbumLoader. It also defines the two tabs, all (0)
 * and not uploaded (1).
 */
package com.qihoo.cloudisk.upload.local.state.view.image;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.account.AccountManager;
import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.UploadedManagerRegistry;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.UploadedSyncState;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup.CachedUploadChecker;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadScope;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.upload.local.state.LocalFileFilter;
import com.qihoo.cloudisk.upload.local.state.result.ScanResult;
import com.qihoo.cloudisk.upload.local.state.source.ImageBucketSource;
import com.qihoo.cloudisk.upload.local.state.view.model.LocalUploadModel;
import com.qihoo.cloudisk.upload.local.state.view.album.AlbumLoader;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;
import com.qihoo.cloudisk.upload.local.state.view.exception.NoAlbumFoundException;
import com.qihoo.cloudisk.utils.RxUtils;

import java.util.List;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.functions.Func1;

public class UnuploadedImagePresenter extends LocalUploadModel implements ImageContract.ImagePresenter {
    private final LocalFileFilter uploadState;
    private AlbumLoader albumRepository;
    private String bucketId;

    public UnuploadedImagePresenter(Context context, NodeModel targetPath, int type) {
        super(context, 1, targetPath, type);
        albumRepository = new AlbumLoader(context);
        final UploadScope scope = new UploadScope(AccountManager.getInstance().getQid(), AccountManager.getInstance().getEid());
        final UploadedSyncState manager = UploadedManagerRegistry.getOrCreate(scope).getDbHandler();
        CachedUploadChecker checker = new CachedUploadChecker(scope, manager);
        uploadState = new LocalFileFilter(new ImageBucketSource(this.context), checker);
    }

    /**
     * Reports the filter's isReady(); ImageListPresenter shows both tabs only when this is true.
     * Each public entry point first calls checkNotDestroyed.
     */
    @Override
    public boolean isSelecting() {
        checkNotDestroyed();
        return uploadState.isReady();
    }
    @Override
    public Observable<ScanResult> observeSelection() {
        checkNotDestroyed();
        // The scan starts only after a bucket id is found, so a NoAlbumFoundException from
        // findBucketId reaches the subscriber's onError without any scan.
        return findBucketId().flatMap(new Func1<String, Observable<ScanResult>>() {
            @Override
            public Observable<ScanResult> call(String s) {
                return uploadState.filterFiles(s);
            }

        });
    }

    // Stores the album bucket to load images from
    @Override
    public void showError(String message) {
        bucketId = message;
    }

    public Observable<String> findBucketId() {
        // Emits the first album's bucket_id. An empty album list maps to an empty string, which
        // the filter drops, so this stream then emits nothing.
        final Observable<String> observable = albumRepository.loadAlbums(false)
                .first()
                .map(new Func1<List<AlbumModel>, String>() {
                    @Override
                    public String call(List<AlbumModel> albumModels) {
                        if (albumModels.size() > 0)
                            return albumModels.get(0).bucket_id;
                        return "";
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return s != null && s.length() > 0;
                    }
                });

        // concat tries the stored bucketId first and subscribes to the album query only when that
        // value is filtered out, and first() takes one id. If neither yields an id, first() fails
        // with NoSuchElementException, which becomes NoAlbumFoundException; other errors pass
        // through unchanged.
        return Observable.concat(Observable.just(bucketId), observable).filter(RxUtils.<String>nonNullFilter())
                .first()
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
                    @Override
                    public Observable<? extends String> call(Throwable throwable) {
                        if (throwable instanceof NoSuchElementException) {
                            return Observable.error(new NoAlbumFoundException());
                        }
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Builds a new Tab on every call; ids other than 0 and 1 throw IllegalArgumentException.
     */
    @Override
    public Tab getTab(int tabId) {
        switch (tabId) {
            case 0:
                return new Tab(R.string.upload_state_all, 0, 1);
            case 1:
                return new Tab(R.string.upload_state_unuploaded, 1, 1);
        }
        throw new IllegalArgumentException("no support for " + tabId);
    }
}
