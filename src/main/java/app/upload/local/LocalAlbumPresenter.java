/*
 * Supplies local image pages for the upload screen. The constructor builds a LocalFilePager over
 * device buckets and gives it an upload checker. That checker is tied to the current account's
 * image sync status, so pages can be split by upload state. observeEvents first resolves which
 * album to read: a stored album id, or else the first album the loader reports. It then streams
 * filtered pages of that bucket. When no album id can be found at all, the stream fails with
 * NoAlbumException instead of the bare NoSuchElementException raised by first().
 */
package app.upload.local;

import android.content.Context;

import com.qihoo.cloudisk.R;

import album.NoAlbumException;
import app.cloud.client.feature.account.AccountManager;
import app.backup.media.MediaItemInfo;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.RxUtils;
import app.media.local.LocalFilePager;
import app.media.local.source.BucketFileSource;
import app.upload.filepair.LocalFilePair;
import app.upload.select.album.AlbumListLoader;
import app.upload.tabs.TabItem;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.UploadedSyncStatus;
import cloud.galrotro.sync.model.CloudAccount;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup.CachedUploadChecker;
import upload.tab.model.UploadModel;

import java.util.List;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.functions.Func1;

public class LocalAlbumPresenter extends UploadModel implements TimelineView {

  /**
   * The pager that produces LocalFilePair pages; its filter flag also decides whether select mode
   * is on.
   */
  private final LocalFilePager albumCache;
  /**
   * Album id chosen by the user; null until showMessage is called, in which case the loader's
   * first album is used.
   */
  private String albumName;

  public LocalAlbumPresenter(Context context, NodeModel destFolder, int backupFlags) {
    super(context, 1, destFolder, backupFlags);
    this.albumLoader = new AlbumListLoader(context);
    CloudAccount cloudAccount = new CloudAccount(AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId());
    UploadedSyncStatus uploadedSyncStatus = UploadedSyncCache.getSync(cloudAccount).getImgSync();
    CachedUploadChecker remote = new CachedUploadChecker(cloudAccount, uploadedSyncStatus);

    this.albumCache = new LocalFilePager(new BucketFileSource(context), remote);
  }


  @Override public Observable<LocalFilePair> observeEvents() {
    checkNotDestroyed();
    // The resolved album id is used as the bucket id for the filtered page load, so a
    // NoAlbumException from resolution ends the stream before any page loads.
    return resolveAlbumName()
        .flatMap(new Func1<String, Observable<LocalFilePair>>() {
          @Override
          public Observable<LocalFilePair> call(String bucketId) {
            return albumCache.loadFilteredPage(bucketId);
          }
        });

  }

  /**
   * When true, LocalUploadPresenter.start shows both the unuploaded tab and the all tab; otherwise
   * it shows only the all tab.
   */
  @Override public boolean isSelectMode() {
    checkNotDestroyed();
    return albumCache.isFilterEnabled();
  }


  /**
   * Stores the album id that resolveAlbumName tries first; LocalUploadPresenter.showTitle passes
   * the picked album's id here before reloading.
   */
  @Override public void showMessage(String title) {
    this.albumName = title;
  }

  /**
   * Tab 0 lists all images and tab 1 lists images not yet uploaded; any other id throws.
   */
  @Override public TabItem getTab(int tabId) {
    switch (tabId){
      case 0:
        return new TabItem(R.string.upload_state_all, 0, 1);
      case 1:
        return new TabItem(R.string.upload_state_unuploaded, 1, 1);
      default:
        throw new IllegalArgumentException("no support for " + tabId);
    }
  }

  private AlbumListLoader albumLoader;

  public Observable<String> resolveAlbumName(){
    // Takes only the first album list the loader emits. An empty list maps to "" and is then
    // dropped, so no item comes out.
    Observable<String> dynamicSource = albumLoader.loadAlbums(false)
        .first()
        .map(new Func1<List<MediaItemInfo>, String>() {
          @Override public String call(List<MediaItemInfo> mediaItemInfos) {
            if (mediaItemInfos.size() > 0) {
              return mediaItemInfos.get(0).mediaId;
            }
            return "";
          }
        })
        .filter(new Func1<String, Boolean>() {
          @Override public Boolean call(String id) {
            return id != null && id.length() > 0;
          }
        });

    // The stored name is tried before the loader. first() stops after the first value that passes
    // the filter, so the loader is only consulted when that name is rejected. If neither gives a
    // value, first() fails with NoSuchElementException, which is mapped to NoAlbumException below;
    // other errors pass through unchanged.
    return Observable.concat(Observable.just(albumName), dynamicSource)
        .filter(RxUtils.nonEmpty())
        .first()
        .onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
          @Override public Observable<? extends String> call(Throwable throwable) {
            if (throwable instanceof NoSuchElementException){
              return Observable.error(new NoAlbumException());
            }
            return Observable.error(throwable);
          }
        }) ;
  }


}
