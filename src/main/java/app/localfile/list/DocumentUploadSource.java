/*
 * Supplies the document-upload model: it loads local files matching given extensions and maps tab
 * ids to the tabs shown for documents. The ExtensionFileSource that does the loading is created
 * lazily from the constructor's context, on the first loadFilesByExtension call. getTab knows four
 * fixed ids and rejects every other one.
 */
package app.localfile.list;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.media.local.source.ExtensionFileSource;
import app.media.local.source.FileQuery;
import upload.tab.model.UploadModel;
import app.upload.tabs.TabItem;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rx.Observable;

public final class DocumentUploadSource extends UploadModel implements UploadFileSource {
    public final Lazy<ExtensionFileSource> fileProviderDelegate;

    public DocumentUploadSource(Context context, NodeModel nodeModel, int source) {
        super(context, 2, nodeModel, source);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(nodeModel, "nodeModel");
        // The provider is not built here; FileProviderInitializer runs once, when getFileProvider
        // is first called.
        this.fileProviderDelegate = LazyKt.lazy(new FileProviderInitializer(context));
    }

    public final ExtensionFileSource getFileProvider() {
        return this.fileProviderDelegate.getValue();
    }

    @Override
    public Observable<LocalFile> loadFilesByExtension(String[] extensions) {
        Intrinsics.checkNotNullParameter(extensions, "extensions");
        // The query passes null as its first argument and the requested extensions as its second.
        // onBackpressureBuffer buffers emitted files when the subscriber falls behind, instead of
        // failing with a backpressure error.
        Observable<LocalFile> onBackpressureBuffer = getFileProvider().load(new FileQuery(null, extensions)).onBackpressureBuffer();
        Intrinsics.checkNotNullExpressionValue(onBackpressureBuffer, "fileProvider.getFile(FileLoadParams(null, extensions))\n                .onBackpressureBuffer()");
        return onBackpressureBuffer;
    }

    @Override
    public TabItem getTab(int tabId) {
        // Each case builds a new TabItem with the id it was asked for. Example: getTab(2001)
        // returns the tab titled by upload_doc_tab_pdf with id 2001; getTab(5) throws
        // IllegalArgumentException.
        switch (tabId) {
            case 0:
                return new TabItem(R.string.all, 0, 2);
            case 2000:
                return new TabItem(R.string.upload_doc_tab_office, 2000, 2);
            case 2001:
                return new TabItem(R.string.upload_doc_tab_pdf, 2001, 2);
            case 2002:
                return new TabItem(R.string.upload_doc_tab_txt, 2002, 2);
            default:
                throw new IllegalArgumentException("no support for id " + tabId);
        }
    }

    // Lazily creates the file provider for the given context.
    public static final class FileProviderInitializer extends Lambda<ExtensionFileSource> implements Function0<ExtensionFileSource> {
        /**
         * Held until the provider is created, and then passed to it.
         */
        public final Context context;

        @Override
        public final ExtensionFileSource invoke() {
            return new ExtensionFileSource(this.context);
        }

        public FileProviderInitializer(Context context) {
            super(0);
            this.context = context;
        }
    }
}
