/*
 * Presenter that loads a bucket's pictures on an IO thread and delivers them to the view on the
 * main thread. It appends every batch to pictures. reloadPictures unsubscribes any running
 * subscriber before starting a new one, so only the latest load reaches the view. reload also
 * empties the accumulated list first. destroy clears the composite subscription, which also
 * unsubscribes any load still in flight.
 */
package com.qihoo.cloudisk.feedback;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.exception.NoAlbumFoundException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

class LocalPicturePresenter implements FeedbackContract.Presenter {

    private volatile String bucketId;
    private FeedbackContract.View view;
    private Context context;
    private FeedbackContract.Model model;

    // pictures接口返回的数据
    private final List<LocalFile> pictures = new ArrayList<>();
    /**
     * Collects every load so that destroy can cancel them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Subscriber<List<LocalFile>> subscriber;

    public LocalPicturePresenter(Context context, FeedbackContract.View view,
                                 FeedbackContract.Model model, String bucketId) {
        this.context = context;
        this.view = view;
        // Registers this presenter with the view, so the view's presenter is set once this
        // constructor returns.
        this.view.setPresenter(this);
        this.model = model;
        this.bucketId = bucketId;
    }

    /**
     * hasHeader is true only if earlier batches exist: the first batch into an empty list passes
     * false and the second passes true. The batch is appended whether or not the view is active,
     * so the list stays complete.
     */
    private void mergePictures(List<LocalFile> result, List<LocalFile> newFiles) {
        if (view != null && view.isActive()) {
            view.showPictures(newFiles, result.size() != 0);
            result.addAll(newFiles);
        } else {
            result.addAll(newFiles);
        }
    }

    @Override
    public void start() {
        reloadPictures();
    }

    public void reloadPictures() {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        subscriber = new PictureSubscriber();
        // The flatMap defers model.loadPictures until subscription, so the load runs on the IO
        // scheduler rather than on the caller's thread.
        final Subscription subscription = Observable.just(bucketId)
                .flatMap(new Func1<String, Observable<List<LocalFile>>>() {
                    @Override
                    public Observable<List<LocalFile>> call(String bucketId) {
                        return model.loadPictures(bucketId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        subscriptions.clear();
    }

    @Override
    public void reload() {
        pictures.clear();
        reloadPictures();
    }

    private class PictureSubscriber extends Subscriber<List<LocalFile>> {
        @Override
        public void onCompleted() {
            // do nothing
        }

        @Override
        public void onError(Throwable e) {
            // The default is a generic failure with a retry button and icon -1. A
            // NoAlbumFoundException instead shows the no-album text with an empty-folder icon and
            // no retry.
            String errMsg = context.getString(R.string.load_file_fail);
            boolean RetryBtnShown = true;
            int icon = -1;
            if (e instanceof NoAlbumFoundException) {
                errMsg = context.getString(R.string.no_album);
                RetryBtnShown = false;
                icon = R.drawable.ic_empty_folder;
            }
            view.showError(icon, errMsg, RetryBtnShown);
            e.printStackTrace();
        }

        @Override
        public void onNext(List<LocalFile> list) {
            onPicturesLoaded(list);
        }

        public void onPicturesLoaded(List<LocalFile> localFiles) {
            mergePictures(pictures, localFiles);
        }
    }

}
