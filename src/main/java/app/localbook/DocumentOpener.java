/*
 * Opens a cloud document node as a local book and reports its book id through an OpenCallback. The
 * preview file is fetched with PreviewDownloader. The book store is then searched for an entry
 * whose key matches the node's nid and fhash. A new file is imported only when no entry matches,
 * and the store is searched again to get the id. openWithCellularWarning adds a confirmation
 * dialog before this chain when the device is on mobile data and the file is large.
 */
package app.localbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.privelin.model.LocalBook;

import d.j.c.n.l.preview.PreviewLauncher;
import app.common.dialog.ToastUtils;
import app.ui.dialog.DialogUtils;
import app.preview.DownloadListener;
import app.preview.PreviewDownloader;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地书籍打开工具。
 * 先下载预览文件，已导入的书籍直接打开，否则导入后再打开。
 */
public class DocumentOpener {

    /**
     * onSuccess receives the bid of the matching LocalBook. onFail is called after a download
     * error, an import error, or when no matching book is found after importing.
     */
    public interface OpenCallback {
        void onSuccess(int bid);

        void onFail();
    }


    public static void openPreview(Activity activity, int pageFrom,
                                   NodeModel node, OpenCallback callback) {
        downloadAndOpen(activity, pageFrom, node, callback);
    }


    public static void openFile(Context context, NodeModel node, File bookFile,
                                OpenCallback callback) {
        openOrImport(context, node, bookFile, callback);
    }


    public static LocalBook getLocalBook(NodeModel node) {
        return findLocalBook(node);
    }

    public static LocalBook findLocalBook(NodeModel node) {
        // Scans every book from queryBooks(false) in order and returns the first whose stored key
        // equals the key built from the node, so duplicates resolve to the earliest one; returns
        // null when nothing matches.
        for (LocalBook book : LocalBookDao.getInstance().queryBooks(false)) {
            if (LocalBookImporter.buildNidAndFhash(node).equals(book.getBookNidAndFhash())) {
                return book;
            }
        }
        return null;
    }

    public static void downloadAndOpen(Activity activity, int pageFrom,
                                       NodeModel node, OpenCallback callback) {
        // Prepared and progress events are ignored. On completion the file goes through openFile,
        // so a book imported earlier is reused instead of being imported twice. A download error
        // calls onFail without showing a toast.
        new PreviewDownloader(pageFrom, new DownloadListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onComplete(File bookFile) {
                openFile(activity, node, bookFile, callback);
            }

            @Override
            public void onError(PreviewDownloader downloader, Exception error) {
                callback.onFail();
            }
        }).startDownloadOptions(node, PreviewDownloader.getPreviewDir().getAbsolutePath(), false, false);
    }

    public static void openOrImport(Context context, NodeModel node, File bookFile,
                                    OpenCallback callback) {
        LocalBook localBook = findLocalBook(node);
        // An existing match wins: the downloaded bookFile is not imported and the bid is reported
        // at once.
        if (localBook != null) {
            callback.onSuccess(localBook.getBid());
            return;
        }
        importAndOpen(context, node, bookFile, callback);
    }

    public static void importAndOpen(final Context context, final NodeModel node,
                                     File bookFile, final OpenCallback callback) {
        // The importer takes a list, so the single file is wrapped in a one-element list.
        ArrayList<File> bookFiles = new ArrayList<>(1);
        bookFiles.add(bookFile);
        new LocalBookImporter().addLocalBooks(
                bookFiles,
                node,
                new LocalBookImporter.ScanCallback() {
                    @Override
                    public void onComplete() {
                        // The bid is not taken from the importer; the store is searched again by
                        // node key, so an import that stored no matching entry still ends in
                        // onFail.
                        LocalBook localBook = getLocalBook(node);
                        if (localBook != null) {
                            callback.onSuccess(localBook.getBid());
                        } else {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // The importer's errorMsg is not shown; the user sees a fixed toast before
                        // onFail.
                        ToastUtils.showErrorText(context, "读取失败");
                        callback.onFail();
                    }
                });
    }

    /**
     * 移动网络下给出流量提示，确认后再下载并打开，取消则关闭页面。
     */
    public static void openWithCellularWarning(final Activity activity, final int pageFrom,
                                               final NodeModel node, final OpenCallback callback) {
        // The dialog appears only when both hold; on Wi-Fi, or for a small file, the download
        // starts directly.
        if (NetworkMonitor.isMobileConnected() &&
                PreviewLauncher.isLargeFile(node)) {
            DialogUtils.createMessageDialog(
                    activity,
                    null,
                    activity.getString(R.string.pdf_preview_browse_under_cellular_warning,
                            (int) (node.countSize / 1048576)),
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openPreview(activity, pageFrom, node, callback);
                        }
                    },
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling closes the page instead of calling the callback, so the
                            // caller gets neither onSuccess nor onFail; the checks skip finish on
                            // a null or already finishing activity.
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }
            ).show();
        } else {
            downloadAndOpen(activity, pageFrom, node, callback);
        }
    }
}
