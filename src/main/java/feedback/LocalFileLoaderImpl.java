/*
 * Answers each path query by delegating it to a LocalFileQuery over a BucketFileSource. That
 * source is built on the application context rather than the passed-in one.
 */
package feedback;

import android.content.Context;

import app.upload.query.LocalFileQuery;
import app.media.local.source.BucketFileSource;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

import rx.Observable;

/**
 * 本地文件Source
 */

public class LocalFileLoaderImpl implements LocalFileLoader {

    public LocalFileQuery source;

    public LocalFileLoaderImpl(Context context) {
        source = new LocalFileQuery(new BucketFileSource(context.getApplicationContext()));
    }

    @Override
    public Observable<List<LocalFile>> queryFiles(String path) {
        return source.listFiles(path);
    }
}
