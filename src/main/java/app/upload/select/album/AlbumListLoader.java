/*
 * Loads the device's albums for the picker as one sorted list. Albums come from AlbumNameFormatter
 * on an IO thread, and each is passed to the listener, by default the shared AlbumDirectoryFinder,
 * which sets group, name and visibility. Invisible albums and albums whose path contains either of
 * two fixed texts are dropped before sorting.
 */
package app.upload.select.album;

import android.content.Context;

import app.backup.media.AlbumNameFormatter;
import app.backup.media.MediaItemInfo;
import app.common.util.RxUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class AlbumListLoader {
	/**
	 * Supplies the raw album list; includePic is passed to it unchanged.
	 */
	public AlbumNameFormatter loader;
	public AlbumSelectListener listener;

	/**
	 * With a null listener, albums are not classified and keep whatever visible flag the formatter
	 * gave them.
	 */
	public AlbumListLoader(Context context, AlbumSelectListener listener) {
		this.loader = new AlbumNameFormatter(context);
		this.listener = listener;
	}

    public AlbumListLoader(Context context) {
        this.loader = new AlbumNameFormatter(context);
        this.listener = AlbumDirectoryFinder.getInstance();
    }

    /**
     * Negating compareTo reverses MediaItemInfo's natural order; e.g. if compareTo puts a before
     * b, b comes first. The list is emitted once, after every album is read.
     */
    public Observable<List<MediaItemInfo>> loadAlbums(boolean includePic) {
		return queryAlbums(includePic)
				.toSortedList(new Func2<MediaItemInfo, MediaItemInfo, Integer>() {
                    @Override
                    public Integer call(MediaItemInfo galleryItem1, MediaItemInfo galleryItem2) {
                        return -galleryItem1.compareTo(galleryItem2);
                    }
                });
	}

	public final Observable<MediaItemInfo> queryAlbums(boolean includePic) {
		// subscribeOn moves the formatter query and all later steps onto the IO scheduler.
		return Observable.just(includePic)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, List<MediaItemInfo>>() {
                    @Override
                    public List<MediaItemInfo> call(Boolean included) {
                        return loader.getAlbums(included);
                    }
                })
				.flatMap(RxUtils.<MediaItemInfo>fromList())
				.doOnNext(new Action1<MediaItemInfo>() {
					@Override
					public void call(MediaItemInfo item) {
						if (listener != null) {
							listener.onAlbumSelected(item);
						}
					}
				})
				.filter(new Func1<MediaItemInfo, Boolean>() {
                    @Override
                    public Boolean call(MediaItemInfo album) {
                        return album.visible;
                    }
                })
                .filter(new Func1<MediaItemInfo, Boolean>() {
                    @Override
                    public Boolean call(MediaItemInfo album) {
                        return !album.displayName.contains("examplecloud");
                    }
                })
                .filter(new Func1<MediaItemInfo, Boolean>() {
                    @Override
                    public Boolean call(MediaItemInfo album) {
                        return !album.displayName.contains("示例网盘下载的文件");
                    }
                });
	}
}
