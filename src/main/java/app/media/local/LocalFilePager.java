/*
 * Loads a batch of local files for a target through a LocalFileQuery over the given source. It
 * splits the batch into all files and the files the UploadedChecker reports as not uploaded, and
 * emits both together as one LocalFilePair. The batch size defaults to 2000.
 */
package app.media.local;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.upload.filepair.LocalFilePair;
import app.upload.query.LocalFileQuery;
import app.media.local.source.LocalFileSource;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup.UploadedChecker;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class LocalFilePager {

    public LocalFileQuery loader;
    public UploadedChecker filter;
    public int pageSize;

    public LocalFilePager(LocalFileSource local, UploadedChecker filter) {
        this(local, filter, 2000);
    }

    public LocalFilePager(LocalFileSource local, UploadedChecker filter, int pageSize) {
        loader = new LocalFileQuery(local);
        this.filter = filter;
        this.pageSize = pageSize;
    }

    public Observable<LocalFilePair> loadFilteredPage(String target) {
        // Every call passes the same fixed 0 and pageSize, so repeated calls ask for the same
        // range.
        return loader.listFilesPage(target, 0, pageSize)
                .map(new Func1<List<LocalFile>, LocalFilePair>() {
                    @Override
                    public LocalFilePair call(List<LocalFile> files) {
                        List<LocalFile> newFiles = new ArrayList<>();
                        for (LocalFile file : files) {
                            if (!filter.isUploaded(file)) {
                                newFiles.add(file);
                            }
                        }
                        // The first argument is the whole batch; the second holds only the files
                        // for which isUploaded returned false, in the same order.
                        return new LocalFilePair(files, newFiles);
                    }
                });
    }

    public boolean isFilterEnabled() {
        return filter.isEnabled();
    }
}
