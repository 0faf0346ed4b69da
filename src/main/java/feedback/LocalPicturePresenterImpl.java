/*
 * Loads the files under one path on the IO scheduler and delivers them to the view on the main
 * thread, keeping a running list of what has arrived. start and onRetry both go through loadFiles,
 * which unsubscribes the previous LoadSubscriber before subscribing a new one. stop clears every
 * subscription added so far. Errors become a view error message that offers retry, except when the
 * album is missing.
 */
package feedback;

import android.content.Context;

import album.NoAlbumException;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 本地图片列表P
 */

public class LocalPicturePresenterImpl implements LocalPicturePresenter {

    public LocalPictureView view;
    public LocalFileLoader source;
    public Context context;
    // 对应的 subscriber.
    public Subscriber<List<LocalFile>> subscriber;
    // RxJava 的 Subscription
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    // 使用 Path(bucketName) 控制加载任务.
    public volatile String path;
    // 加载到的文件.
    public final List<LocalFile> pickedFiles = new ArrayList<>();

    public LocalPicturePresenterImpl(Context context, LocalPictureView view, LocalFileLoader source, String path) {
        this.context = context;
        this.view = view;
        // Registers itself with the view, so the view's presenter is set as soon as this object
        // exists.
        view.setPresenter(this);
        this.source = source;
        this.path = path;
    }

    @Override
    public void onRetry() {
        // Emptying the list first makes the next batch reach the view with append false, so it
        // replaces the old items.
        pickedFiles.clear();
        loadFiles();
    }

    @Override
    public void start() {
        loadFiles();
    }

    @Override
    public void stop() {
        subscriptions.clear();
    }

    public void loadFiles() {
        // 取消现有的订阅
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            // Only one load is live at a time; an earlier subscriber stops receiving results.
            subscriber.unsubscribe();
        }

        // 开始本次订阅的请求.
        subscriber = new LoadSubscriber();
        // The path is read when loadFiles runs. flatMap defers queryFiles to subscription time, so
        // with subscribeOn it runs on the IO scheduler.
        Observable<List<LocalFile>> observable = Observable.just(path)
                // 加载路径下的文件.
                .flatMap(new Func1<String, Observable<List<LocalFile>>>() {
                    @Override
                    public Observable<List<LocalFile>> call(String path) {
                        return source.queryFiles(path);
                    }
                });

        // 执行 RxJava 的链接
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // clear() in stop empties the composite without unsubscribing it, so a later start can
        // still add to it.
        subscriptions.add(subscription);
    }

    /**
     * The append flag is computed before the batch is added. For example, the first batch into an
     * empty list shows with false, and a second batch shows with true. If the view is gone, the
     * files are still recorded.
     */
    public final void appendFiles(List<LocalFile> items, List<LocalFile> list) {
        if (this.view != null && this.view.isAlive()) {
            // 讲待追加的数据填充到 view 中, 触发 view 的 update 操作.
            this.view.showFiles(list, items.size() != 0);
            items.addAll(list);
        } else {
            items.addAll(list);
        }
    }

    /**
     * 本地文件加载完毕后的回调.
     */
    public class LoadSubscriber extends Subscriber<List<LocalFile>> {

        public LoadSubscriber() {
        }

        @Override
        public void onNext(List<LocalFile> localFiles) {
            appendFiles(pickedFiles, localFiles);
        }

        @Override
        public void onError(Throwable e) {
            String message = context.getString(R.string.load_file_fail);
            // By default, failures show the generic load-failure text with retry. A
            // NoAlbumException switches to the no-album text with the empty-folder icon and no
            // retry.
            int icon = -1;
            boolean hasRetry = true;
            if (e instanceof NoAlbumException) {
                message = context.getString(R.string.no_album);
                icon = R.drawable.ic_empty_folder;
                hasRetry = false;
            }
            view.showErrorMessage(icon, message, hasRetry);
            e.printStackTrace();
        }

        @Override
        public void onCompleted() {
        }
    }
}
