/*
 * Mirrors the server's list of uploaded files of one category for one account into the local
 * database, and also adds each newly finished upload as it arrives. sync clears the account's
 * rows, then pulls pages of 1000 on an io thread, chaining the next request while the server
 * reports more. Each page is saved before it is handed to the main thread. When the stream
 * completes, the finished flag is set both in memory and in preferences, and later sync calls
 * return at once. onBackupResult writes single items built from finished upload jobs.
 */
package cloud.galrotro.sync;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import app.cloud.upload.UploadJobInfo;
import app.common.dialog.MediaFiles;
import app.common.dialog.Preconditions;
import com.qihoo.cloudisk.utils.ThreadUtils;
import app.log.LogHelper;
import backup.listener.BackupListener;
import cloud.galrotro.sync.model.CloudAccount;
import cloud.galrotro.sync.model.UploadedPage;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadedSync extends UploadedSyncBackupListener implements UploadedSyncStatus, BackupListener {

    public final CloudAccount account;

    public UploadedDbHandler dbHandler;

    public NodeSource nodeSource;

    /**
     * Page index of the most recent request: sync resets it to 0, and fetchPage pre-increments it
     * for each further page.
     */
    public int offset = 0;

    public int category = -1;

    /**
     * Null means the flag has not been read yet, and the first isFinished call loads it from the
     * handler.
     */
    public Boolean syncFinished = null; // cache for db

    public UploadedSync(CloudAccount account,
                        int fileCategory,
                        UploadedDbHandler dbHandler,
                        NodeSource nodeSource) {
        this.account = account;
        this.category = fileCategory;
        this.dbHandler = dbHandler;
        this.nodeSource = nodeSource;
    }

    @Override
    public boolean isFinished() {
        if (syncFinished == null) {
            syncFinished = dbHandler.isSyncFinished(account);
        }
        return syncFinished;
    }

    @Override
    public UploadedDbHandler getDbHandler() {
        return dbHandler;
    }

    /**
     * The running sync's subscriber; while it is still subscribed, further sync calls are ignored.
     */
    public Subscriber<List<UploadedItem>> listSubscriber;

    public final void clearAccount() {
        // The delete runs on a background thread and is not awaited, and a failure is only
        // printed.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    dbHandler.deleteByAccount(account);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final Observable<UploadedPage> fetchPage(final int offset) {
        // The argument is a page index that the node source turns into a row start, and each call
        // asks for 1000 items.
        return nodeSource.fetchNodes(account, category, offset, 1000).
                observeOn(Schedulers.io()).
                concatMap(new Func1<UploadedPage, Observable<UploadedPage>>() {
                    @Override
                    public Observable<UploadedPage> call(UploadedPage uploadedPage) {
                        // keep requesting the next page while the server reports more
                        if (uploadedPage.hasMore()) {
                            // concatWith keeps order: this page is emitted first, and the next
                            // page is requested only after it. With three pages, the requests use
                            // page 0, then 1, then 2.
                            return Observable.just(uploadedPage).concatWith(
                                    fetchPage(++UploadedSync.this.offset));
                        } else {
                            return Observable.just(uploadedPage);
                        }
                    }
                }).
                doOnNext(new Action1<UploadedPage>() {
                    @Override
                    public void call(UploadedPage uploadedPage) {
                        // Each item is stamped with this account's qid and eid before saving,
                        // since the handler's account-scoped queries and deletes match on those
                        // columns.
                        for (UploadedItem item : uploadedPage.getItems()) {
                            item.setQid(account.getQid());
                            item.setEid(account.getEid());
                        }
                    }
                });
    }

    /**
     * Prefs and the in-memory cache both receive b, so isFinished() answers it in this process too.
     */
    public final void setFinished(boolean b) {
        syncFinished = b;
        dbHandler.setSyncFinished(account, b);
    }

    @Override
    public void onBackupResult(final UploadJobInfo jobInfo) {
        // The database write happens on an io thread. The item is built from the job's node id,
        // local file name, size and hash.
        Observable.just(jobInfo).
                subscribeOn(Schedulers.io()).
                doOnNext(new Action1<UploadJobInfo>() {
                    @Override
                    public void call(UploadJobInfo jobInfo) {
                        try {
                            UploadedItem item = new UploadedItem(
                                    account.getEid(),
                                    account.getQid(),
                                    jobInfo.nid,
                                    MediaFiles.getFileName(jobInfo.localFile),
                                    jobInfo.fileSize,
                                    jobInfo.fileHash);
                            dbHandler.saveAll(Collections.singletonList(item));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }).subscribe();
    }

    public void sync() {
        Preconditions.checkNotNull(nodeSource);
        Preconditions.checkNotNull(dbHandler);
        // A finished sync is not repeated while the flag stays true.
        if (isFinished()) {
            return;
        }
        // Only one sync runs at a time per instance.
        if (listSubscriber != null && !listSubscriber.isUnsubscribed()) {
            return;
        }
        // The account's old rows are deleted on the io thread before the first page is fetched;
        // clearAccount's queued delete could run after pages were saved and wipe them.
        Observable.defer(new Func0<Observable<UploadedPage>>() {
                    @Override
                    public Observable<UploadedPage> call() {
                        try {
                            dbHandler.deleteByAccount(account);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // offset is reset so that a new sync starts again from the first page.
                        offset = 0;
                        return fetchPage(offset);
                    }
                }).
                subscribeOn(Schedulers.io()).
                map(new Func1<UploadedPage, List<UploadedItem>>() {
                    @Override
                    public List<UploadedItem> call(UploadedPage uploadedPage) {
                        return uploadedPage.getItems();
                    }
                }).
                doOnNext(new Action1<List<UploadedItem>>() {
                    @Override
                    public void call(List<UploadedItem> uploadedItems) {
                        LogHelper.debugWithTag("UploadedListHandlerImpl", "save net data to db");
                        try {
                            // saveAll runs on the io scheduler, so each page is stored before it
                            // reaches the main thread.
                            dbHandler.saveAll(uploadedItems);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Exceptions.propagate(e);
                        }
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(listSubscriber = new Subscriber<List<UploadedItem>>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.debugWithTag("UploadedListHandlerImpl", "success complete");
                        // Only a completed stream marks the sync finished, and onError leaves the
                        // flag unset.
                        setFinished(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<UploadedItem> uploadedItems) {
                    }
                });
    }

}
