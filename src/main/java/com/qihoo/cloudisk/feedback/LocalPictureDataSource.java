/*
 * Model that loads local pictures by delegating to a LocalFileLoader backed by an image bucket
 * source. Only the application context, not the Context passed in, reaches that source.
 */
package com.qihoo.cloudisk.feedback;

import android.content.Context;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.source.ImageBucketSource;
import com.qihoo.cloudisk.upload.local.state.loader.LocalFileLoader;

import java.util.List;

import rx.Observable;

class LocalPictureDataSource implements FeedbackContract.Model {

    private LocalFileLoader loader;

    public LocalPictureDataSource(Context context) {
        loader = new LocalFileLoader(new ImageBucketSource(context.getApplicationContext()));
    }

    @Override
    public Observable<List<LocalFile>> loadPictures(String bucketId) {
        return loader.load(bucketId);
    }

}
