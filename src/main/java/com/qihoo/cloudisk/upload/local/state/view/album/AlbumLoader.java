/*
 * Scans device media albums on the io scheduler and lets a classifier set each album's weight,
 * display name and readability. It drops unreadable albums and the drive and download folders
 * named in the filters. The rest are emitted as one list in reverse of AlbumModel's natural order.
 */
package com.qihoo.cloudisk.upload.local.state.view.album;

import android.content.Context;

import com.qihoo.cloudisk.sdk.core.backup.AlbumModel;
import com.qihoo.cloudisk.sdk.core.backup.MediaAlbumLoader;
import com.qihoo.cloudisk.utils.RxUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class AlbumLoader {
    private MediaAlbumLoader scanner;
    private AlbumClassifier classifier;

    public AlbumLoader(Context context) {
        scanner = new MediaAlbumLoader(context);
        // Without an explicit classifier the shared DefaultAlbumClassifier instance is used.
        classifier = DefaultAlbumClassifier.getInstance();
    }

    public AlbumLoader(Context context, AlbumClassifier classifier) {
        scanner = new MediaAlbumLoader(context);
        // A null classifier is allowed; scanning then skips classification entirely.
        this.classifier = classifier;
    }

    public Observable<List<AlbumModel>> loadAlbums(boolean skipCache) {
        return scanAlbums(skipCache)
                .toSortedList(new Func2<AlbumModel, AlbumModel, Integer>() {
                    @Override
                    public Integer call(AlbumModel a1, AlbumModel a2) {
                        return -a1.compareTo(a2);
                    }
                });
    }

    private Observable<AlbumModel> scanAlbums(boolean force) {
        // subscribeOn moves the blocking listAlbums call off the subscriber's thread onto the io
        // scheduler.
        return Observable.just(force)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, List<AlbumModel>>() {
                    @Override
                    public List<AlbumModel> call(Boolean force) {
                        return scanner.listAlbums(force);
                    }
                })
                .flatMap(RxUtils.<AlbumModel>flattenList())
                .doOnNext(new Action1<AlbumModel>() {
                    @Override
                    public void call(AlbumModel album) {
                        applyClassifier(album);
                    }

                    private void applyClassifier(AlbumModel album) {
                        if (classifier != null) {
                            classifier.classify(album);
                        }
                    }
                })
                // 筛掉不可读的文件夹
                .filter(new Func1<AlbumModel, Boolean>() {
                    @Override
                    public Boolean call(AlbumModel album) {
                        return album.canRead;
                    }
                })
                .filter(new Func1<AlbumModel, Boolean>() {
                    @Override
                    public Boolean call(AlbumModel album) {
                        // Substring match, so any folder whose path contains this name anywhere is
                        // dropped, subfolders included.
                        return !album.bucket_path.contains("exampledrive");
                    }
                })
                // 筛掉下载文件夹
                .filter(new Func1<AlbumModel, Boolean>() {
                    @Override
                    public Boolean call(AlbumModel album) {
                        return !album.bucket_path.contains("示例网盘下载的文件");
                    }
                });
    }

}
