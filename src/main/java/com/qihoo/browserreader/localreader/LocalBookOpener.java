/*
 * Opens a cloud-disk node as a local reader book and reports the reader's book id through
 * OpenCallback. On a mobile network with a large file it first asks for confirmation. It then
 * downloads the file to the preview directory and reuses an already-imported book whose id matches
 * the node, importing the downloaded file only when none matches. The success and failure branches
 * end in onReady or onError, while cancelling the warning finishes the activity and calls neither.
 */
package com.qihoo.browserreader.localreader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.file.viewmodel.FilePreviewer;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewDownloader;
import com.qihoo.cloudisk.sdk.core.transport.simple_download.PreviewListener;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.widget.dialog.DialogFactory;
import com.privelin.model.LocalBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalBookOpener {
    public static void open(final Activity activity, final int spaceType,
                            final NodeModel node, final OpenCallback callback) {
        // The warning appears only when both conditions hold; every other case downloads straight
        // away.
        if (NetworkMonitor.isMobile() && FilePreviewer.isLargeFile(node)) {
            DialogFactory.createAlertDialog(
                    activity,
                    null,
                    activity.getString(R.string.pdf_preview_browse_under_cellular_warning,
                            (int) (node.countSize / 1048576L)),
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            downloadBook(activity, spaceType, node, callback);
                        }
                    },
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling abandons the open entirely: the callback is never
                            // invoked, and finish is skipped if the activity is already finishing.
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }).show();
        } else {
            downloadBook(activity, spaceType, node, callback);
        }

    }

    private static void downloadBook(final Activity activity,
                                     final int spaceType,
                                     final NodeModel node,
                                     final OpenCallback callback) {
        // Only onFinished and onError have effect here; preparation and per-block progress are
        // ignored, so the caller gets no progress updates.
        PreviewDownloader downloader = new PreviewDownloader(spaceType, new PreviewListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onFinished(File sourceFile) {
                openLocalBook(activity, node, sourceFile, callback);
            }

            @Override
            public void onError(PreviewDownloader downloader, Exception e) {
                callback.onError();
            }

            @Override
            public void onBlockDownloaded(int downloadedBlockCount,
                                          int totalBlockCount) {

            }
        });
        downloader.start(node, PreviewDownloader.getPreviewDir().getAbsolutePath(), false, false);
    }

    private static void openLocalBook(Context context,
                                      NodeModel node,
                                      File sourceFile,
                                      OpenCallback callback) {
        // An earlier import of the same node is reused so the file is not parsed again.
        LocalBook localBook = findLocalBook(node);
        if (localBook != null) {
            callback.onReady(localBook.getBid());
        } else {
            parseFile(context, node, sourceFile, callback);
        }
    }

    private static void parseFile(final Context context,
                                  final NodeModel node,
                                  File sourceFile,
                                  final OpenCallback callback) {
        // importFiles takes a list, so the single downloaded file is wrapped in a one-element
        // list.
        ArrayList<File> files = new ArrayList<>(1);
        files.add(sourceFile);
        LocalBookImporter importer = new LocalBookImporter();
        importer.importFiles(files, node, new LocalBookImporter.FinishListener() {
            @Override
            public void onSuccess() {
                // Success carries no id, so the book is looked up again by its node-derived id,
                // and finding nothing is reported as an error.
                LocalBook localBook = findLocalBook(node);
                if (localBook != null) {
                    callback.onReady(localBook.getBid());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailed(String message) {
                // Only this failure branch shows a toast; the other error paths leave messaging to
                // the callback.
                ToastUtils.showErrorToast(context, "读取失败");
                callback.onError();
            }
        });

    }

    private static LocalBook findLocalBook(NodeModel node) {
        // Linear scan over every book from queryBooks(false). The first whose getBookNidAndFhash()
        // equals buildBookId(node) is returned, and an empty list or no match gives null.
        List<LocalBook> books = LocalBookDatabase.getInstance().queryBooks(false);
        for (LocalBook book : books) {
            if (LocalBookImporter.buildBookId(node).equals(book.getBookNidAndFhash())) {
                return book;
            }
        }
        return null;

    }

    /**
     * onReady receives the matched LocalBook's getBid(); onError carries no detail.
     */
    public static interface OpenCallback {
        void onReady(int bookId);

        void onError();
    }
}
