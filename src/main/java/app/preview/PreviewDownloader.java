/*
 * Downloads a cloud file for preview by fetching its task info and block list, then pulling each
 * block, checking its SHA-1 and writing it at its offset in a local file. startDownloadInternal
 * runs the whole sequence on a background thread and reports through DownloadListener callbacks
 * posted to the main thread. The volatile cancelled flag is checked between steps to stop early,
 * and it is also set once a result has been delivered. With useCache the file is first converted
 * on a preview host, and the converted document's hash and size replace the original ones. A
 * conversion timeout marks the run as resumable, and retryDownload repeats the conversion with
 * pauses before restarting the sequence.
 */
package app.preview;

import android.text.TextUtils;

import app.backup.SdkConfig;
import app.cloud.transfer.CloudApi;
import app.cloud.transfer.CloudApiHolder;
import app.cloud.transfer.DownloadService;
import app.common.dialog.ApiException2;
import app.common.dialog.BlockDecompressor;
import app.common.dialog.FileHashUtils;
import app.file.ui.FileUtils2;
import app.common.network.NetResponse;
import app.common.network.RawBytesHolder;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.ThreadUtils2;
import app.async2.storage.BlockStore;
import app.download.manager.BlockInfoResponse;
import app.download.manager.DownloadBlock;
import app.download.manager.TaskInfoParser;
import app.manager.GlobalManager;
import app.net.api.RxUtils;
import app.task.net.ServerHost;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.json.JSONException;

import rx.Observable;

public class PreviewDownloader {
    /**
     * Must be non-null before a start; each callback is invoked through ThreadUtils2.runOnMain.
     */
    public DownloadListener listener;

    public CloudApi service;
    public NodeModel fileInfo;
    public String directory;
    public boolean useCache;
    public DownloadTask task = new DownloadTask();

    /**
     * Written by cancel() from any thread and read by the worker between steps, hence volatile;
     * notifySuccess and notifyError also set it so that no second result is posted.
     */
    public volatile boolean cancelled = false;
    /**
     * True builds the target path under user qid and eid folders plus the node's filePath; false
     * names the file after the node's fileHash plus its extension.
     */
    public boolean hashNamed = true;
    /**
     * Set only by convertDocument, on a socket timeout or error 10084; together with cancelled it
     * makes canResume true.
     */
    public boolean timedOut = false;

    /**
     * Every request in this class goes through the CloudApi picked here for the given source.
     */
    public PreviewDownloader(int source, DownloadListener listener) {
        this.listener = listener;
        this.service = CloudApiHolder.getInstance(source);
    }

    /**
     * Creates externalCacheDir/previewFiles when needed and puts an empty .nomedia file in it so
     * Android's media scanner skips the folder; a failed create is only logged, and the directory
     * is returned either way.
     */
    public static File getPreviewDir() {
        File file = new File(SdkConfig.getContext().getExternalCacheDir() + File.separator + "previewFiles");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        final File nomedia = new File(file, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * These static helpers read or set the given downloader's fields or call its private steps;
     * the anonymous Runnables below go through them.
     */
    public static boolean checkCancelled(PreviewDownloader downloader) {
        return downloader.cancelled;
    }

    public static boolean setCancelledFlag(PreviewDownloader downloader, boolean cancelled) {
        downloader.cancelled = cancelled;
        return cancelled;
    }

    public static boolean callTryConvert(PreviewDownloader downloader) throws RetryException {
        return downloader.tryConvert();
    }

    public static boolean reuseLocal(PreviewDownloader downloader) throws IOException, NoSuchAlgorithmException {
        return downloader.reuseLocalFile();
    }

    public static boolean callConvertDocument(PreviewDownloader downloader) throws RetryException {
        return downloader.convertDocument();
    }

    public static BlockInfoResponse callFetchMetaInfo(PreviewDownloader downloader) {
        return downloader.fetchMetaInfo();
    }

    public static void callApplyMetaInfo(PreviewDownloader downloader, BlockInfoResponse response) {
        downloader.applyMetaInfo(response);
    }

    public static DownloadListener getListener(PreviewDownloader downloader) {
        return downloader.listener;
    }

    public static void callDownloadBlocks(PreviewDownloader downloader, BlockInfoResponse response) throws NoSuchAlgorithmException, IOException {
        downloader.downloadBlocks(response);
    }

    public static void callNotifySuccess(PreviewDownloader downloader, File file) {
        downloader.notifySuccess(file);
    }

    public static NodeModel getFileInfo(PreviewDownloader downloader) {
        return downloader.fileInfo;
    }

    public static String getDirectory(PreviewDownloader downloader) {
        return downloader.directory;
    }

    public static boolean isUseCache(PreviewDownloader downloader) {
        return downloader.useCache;
    }

    public static boolean isHashNamed(PreviewDownloader downloader) {
        return downloader.hashNamed;
    }

    public static void callNotifyError(PreviewDownloader downloader, Exception e) {
        downloader.notifyError(e);
    }

    public static DownloadTask getTask(PreviewDownloader downloader) {
        return downloader.task;
    }

    /**
     * Only raises the flag; a block request already running is not interrupted, and the worker
     * stops at its next check.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Asks the fixed preview host to convert the file, sending the task's source host as
     * file_hosts. A SocketTimeoutException cause or error 10084 sets timedOut and becomes a
     * RetryException; other failures pass through handleError, which may rethrow. The result is
     * the response's data flag, or false when no response arrived.
     */
    private boolean convertDocument() throws RetryException {
        // Conversion always goes to this fixed host; only isHttps comes from the task's source.
        ServerHost hostModel = new ServerHost();
        hostModel.host = "doc.preview.example";
        hostModel.isHttps = task.request.isHttps;

        final Observable<ConvertResult> request = service.getConfig().documentConvert(hostModel.toJson(), task.fileHash, fileInfo.filePath, task.request.host, task.requestTime);
        ConvertResult response = null;
        try {
            response = RxUtils.firstBlocking(request);
            checkResponse(response);
        } catch (Throwable throwable) {
            if (throwable instanceof ApiException2) {
                ApiException2 exception2 = (ApiException2) throwable;
                if (exception2.getCause() instanceof SocketTimeoutException || 10084 == exception2.errorCode) {
                    timedOut = true;
                    throw new RetryException(throwable);
                }
            }

            handleError(throwable);
        }
        return response != null ? response.data : false;
    }

    /**
     * True only after a run ended by a conversion timeout and was then marked cancelled by
     * notifyError or cancel(), while hash, path and source are still present; a null fileInfo
     * throws NullPointerException, which counts as false.
     */
    public boolean canResume() {
        try {
            return timedOut && cancelled && !TextUtils.isEmpty(task.fileHash) && !TextUtils.isEmpty(fileInfo.filePath) && task.request != null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults: no conversion, hash-named path, mobile download allowed.
     */
    public void startDownload(NodeModel node, String dir) {
        startDownloadWith(node, dir, false);
    }

    public void startDownloadWith(NodeModel node, String dir, boolean useCache) {
        startDownloadInternal(node, dir, useCache, true, false);
    }

    public void startDownloadOptions(NodeModel node, String dir, boolean useCache, boolean hashNamed) {
        startDownloadInternal(node, dir, useCache, hashNamed, false);
    }

    /**
     * Flags and parameters are stored on the calling thread before the worker starts, so a restart
     * from retryDownload clears timedOut and cancelled again. A null listener or dir throws at
     * once.
     */
    public void startDownloadInternal(final NodeModel node, final String dir, final boolean useCache, boolean hashNamed, final boolean disallowCDNetwork) {
        if (listener == null || dir == null) {
            throw new RuntimeException("params are null");
        }

        cancelled = false;
        timedOut = false;
        this.hashNamed = hashNamed;
        this.fileInfo = node;
        this.useCache = useCache;
        this.directory = dir;
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // fetch task info
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    }
                    final TaskInfoParser blockListResponse = fetchBlockList();
                    // build task
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    }
                    // Replaces the previous run's task, so every later step works on fresh paths
                    // and hashes.
                    task = buildTask(blockListResponse);
                    // check if exist
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    } else if (!useCache && reuseLocal(PreviewDownloader.this)) {
                        return;
                    }
                    // checkWifi
                    if (!useCache) {
                        // Throws CellularDownloadException whenever the flag is set, which ends
                        // the run through the catch below.
                        rejectMobileNetwork(disallowCDNetwork);
                    }
                    // document convert
                    if (task.cacheEnabled) {
                        // Its boolean result is ignored here; only an exception, such as
                        // RetryException on timeout, stops the run.
                        callConvertDocument(PreviewDownloader.this);
                    }
                    // get meta info
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    }
                    final BlockInfoResponse response = callFetchMetaInfo(PreviewDownloader.this);
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    } else if (task.cacheEnabled) {
                        // From here on, fileHash and fileSize describe the converted document
                        // rather than the source file.
                        callApplyMetaInfo(PreviewDownloader.this, response);
                    }
                    // Runs after applyMetaInfo so the local copy is compared against the converted
                    // document's hash.
                    if (useCache && reuseLocal(PreviewDownloader.this)) {
                        return;
                    }
                    // check cdNetwork
                    if (useCache) {
                        rejectMobileNetwork(disallowCDNetwork);
                    }
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    }
                    // notify progress will start download
                    ThreadUtils2.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            getListener(PreviewDownloader.this).onPrepared();
                        }
                    });
                    callDownloadBlocks(PreviewDownloader.this, response);
                    if (checkCancelled(PreviewDownloader.this)) {
                        return;
                    }
                    callNotifySuccess(PreviewDownloader.this, new File(getTask(PreviewDownloader.this).filePath));
                } catch (final Exception e) {
                    e.printStackTrace();
                    PreviewDownloader.callNotifyError(PreviewDownloader.this, e);
                }
            }
        });
    }

    /**
     * encrypt is "0" for HTTPS sources and "1" otherwise, and with "1" downloadBlock inflates each
     * block. Progress is reported zero-based: three blocks give onProgress(0,3), (1,3), (2,3).
     */
    private void downloadBlocks(final BlockInfoResponse fileInfo) throws NoSuchAlgorithmException, IOException {
        // fetch all block data
        final String encrypt = task.request.isHttps == 1 ? "0" : "1";
        final List<DownloadBlock> blocks = fileInfo.blockList;
        for (int index = 0; index < blocks.size(); index++) {
            // Checked again after the request so that no block is written once the run is
            // cancelled.
            if (cancelled) return;
            final byte[] block = downloadBlock(this.fileInfo, task, encrypt, blocks.get(index));
            verifyBlockHash(blocks.get(index), block);
            // write block data to file
            if (cancelled) return;
            // Each block goes to its own offset in a file of the full task size, so the write
            // position does not depend on download order.
            BlockStore.writeBlock(task.filePath, task.fileSize, blocks.get(index).blockOffset, block);
            final int progress = index;
            ThreadUtils2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    getListener(PreviewDownloader.this).onProgress(progress, blocks.size());
                }
            });
        }
    }

    /**
     * The file is deleted on the worker thread before the callback is posted. On the main thread
     * an already cancelled or finished run gets no onError; otherwise cancelled is set afterwards,
     * which suppresses later errors and lets canResume hold.
     */
    private void notifyError(final Exception e) {
        // delete file
        if (task != null && !TextUtils.isEmpty(task.filePath)) {
            new File(task.filePath).delete();
        }
        // notify error
        ThreadUtils2.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (checkCancelled(PreviewDownloader.this)) {
                    return;
                }
                getListener(PreviewDownloader.this).onError(PreviewDownloader.this, e);
                setCancelledFlag(PreviewDownloader.this, true);
            }
        });
    }

    /**
     * A null response becomes ApiException2(-1), a DataFormatException while inflating is wrapped,
     * and a size mismatch gives -4; for example a blockSize of 4096 with 4000 bytes returned fails
     * with -4.
     */
    private byte[] downloadBlock(NodeModel fileInfo, DownloadTask task, String encrypt, DownloadBlock block) {
        final Observable<RawBytesHolder> request = requestBlockData(fileInfo, task, encrypt, block);
        RawBytesHolder response = null;
        try {
            response = RxUtils.firstBlocking(request);
        } catch (Throwable throwable) {
            handleError(throwable);
        }
        if (response == null) throw new ApiException2(-1, "block model is null");

        byte[] content = response.bytes;
        if (encrypt.equals("1")) {
            try {
                content = BlockDecompressor.decompress(response.bytes);
            } catch (DataFormatException e) {
                throw new ApiException2(e);
            }
        }
        if (content == null || content.length != block.blockSize) {
            throw new ApiException2(-4, "Download block failed, server returned data size does not match expected size. Expected: " + block.blockSize + ", Actual:" + (content == null ? "null" : content.length));
        }
        return content;
    }

    /**
     * The conversion path queries the config service with the converted file's hash; the plain
     * path uses the file service and also sends the owner's qid.
     */
    private Observable<BlockInfoResponse> requestMetaInfo(DownloadTask task, NodeModel mInfo) {
        if (task.cacheEnabled) {
            CloudApi api = service;
            return api.getConfig().getMetaInfo(task.request.toJson(), mInfo.nid, task.fileHash, task.requestTime);
        } else {
            DownloadService api = getApi();
            return api.getMetaInfo(task.request.toJson(), mInfo.nid, mInfo.ownerQid, task.fileHash, task.requestTime);
        }
    }

    /**
     * Same split as requestMetaInfo; the plain path also sends the node's filePath and the block
     * size.
     */
    private Observable<RawBytesHolder> requestBlockData(NodeModel mInfo, DownloadTask task, String encrypt, DownloadBlock block) {
        if (task.cacheEnabled) {
            return service.getConfig().downloadBlock(task.request.toJson(), mInfo.ownerQid, block.blockHash, block.dataType, encrypt);
        } else {
            return getApi().downloadBlock(task.request.toJson(), mInfo.ownerQid, mInfo.filePath, block.blockSize, block.blockHash, block.dataType, encrypt);
        }
    }

    /**
     * A failure that handleError swallows leaves response null, which checkResponse turns into
     * ApiException2(-1).
     */
    private BlockInfoResponse fetchMetaInfo() {
        final Observable<BlockInfoResponse> request = requestMetaInfo(task, fileInfo);
        BlockInfoResponse response = null;
        try {
            response = RxUtils.firstBlocking(request);
        } catch (Throwable throwable) {
            handleError(throwable);
        }
        checkResponse(response);
        return response;
    }

    /**
     * get task info of the file
     */
    private TaskInfoParser fetchBlockList() {
        // buildTask later reads the hash, source host, dt value and size for this nid from the
        // result.
        Observable<TaskInfoParser> request = getApi().getMSyncDownloadInfo(fileInfo.nid, fileInfo.ownerQid);
        TaskInfoParser response = null;
        try {
            response = RxUtils.firstBlocking(request);
        } catch (Throwable throwable) {
            handleError(throwable);
        }
        checkResponse(response);
        return response;
    }

    private DownloadService getApi() {
        CloudApi service = this.service;
        return service.getFileService();
    }

    /**
     * Returns quietly when ErrorHandler finds an ApiException or ApiErrorException anywhere in the
     * cause chain and passes it to GlobalManager. Otherwise an ApiException2 is rethrown as is,
     * and any other throwable is ignored, so callers must detect the missing response.
     */
    private void handleError(Throwable throwable) {
        ErrorHandler handler = new ErrorHandler();
        final boolean isHandled = handler.handle(throwable);
        if (isHandled) {
            return;
        }

        if (throwable instanceof ApiException2) {
            throw (ApiException2) throwable;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Setting cancelled before onComplete drops any error callback that is still pending and makes
     * canResume false.
     */
    private void notifySuccess(final File file) {
        ThreadUtils2.runOnMain(new Runnable() {
            @Override
            public void run() {
                setCancelledFlag(PreviewDownloader.this, true);
                getListener(PreviewDownloader.this).onComplete(file);
            }
        });
    }

    /**
     * Creates the download directory if needed; cacheEnabled copies useCache, so the caller's
     * useCache alone selects the conversion path.
     */
    private DownloadTask buildTask(TaskInfoParser response) throws JSONException {
        DownloadTask task = new DownloadTask();
        // build homeDir
        File homeDir = new File(directory);
        if (!homeDir.exists() || !homeDir.isDirectory()) {
            homeDir.mkdirs();
        }
        task.baseDir = homeDir;
        // build file path
        buildPaths(task);
        task.fileHash = response.getFileHash(fileInfo.nid);
        task.request = response.getSource(fileInfo.nid);
        task.requestTime = response.getDataType(fileInfo.nid);
        task.fileSize = response.getFileSize(fileInfo.nid);
        task.cacheEnabled = useCache;
        return task;
    }

    /**
     * For example, with hashNamed false, fileHash "ab12" and a node path ending ".pdf", the target
     * is baseDir/ab12.pdf; a name without an extension gets no dot.
     */
    private void buildPaths(DownloadTask task) {
        if (hashNamed) {
            task.filePath = task.baseDir.getAbsolutePath() + File.separator + GlobalManager.getInstance().getCurrentUser().qid + File.separator + GlobalManager.getInstance().getCurrentUser().eid + File.separator + fileInfo.filePath;
        } else {
            task.filePath = task.baseDir.getAbsolutePath() + File.separator + fileInfo.fileHash;
            final String ext = FileUtils2.getFileExtension(fileInfo.filePath);
            if (!TextUtils.isEmpty(ext)) {
                task.filePath += "." + ext;
            }
        }
        // A node path such as "../x" would resolve outside baseDir, so the task is refused before
        // any file is written.
        if (!isInsideDir(task.baseDir, new File(task.filePath))) {
            throw new ApiException2(-1, "Invalid file path.");
        }
    }

    /**
     * Compares canonical paths with a trailing separator added, so /cache/preview2/f is not taken
     * as inside /cache/preview; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            final String base = dir.getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing unless canResume. Each attempt runs tryConvert: a RetryException means sleep
     * and try again, while a false result or another error ends in notifyError. After the last
     * failed attempt it still sleeps once before throwing RetryException. With maxRetry 0 the loop
     * is skipped and the download restarts directly.
     */
    public void retryDownload(final int maxRetry, final long delay, final boolean disallowCDNetwork) {
        if (!canResume()) {
            return;
        }
        cancelled = false;
        timedOut = false;
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int index = 0; index < maxRetry; index++) {
                        // exit if cancel preview
                        if (checkCancelled(PreviewDownloader.this)) {
                            return;
                        }

                        // return true if success
                        if (callTryConvert(PreviewDownloader.this)) {
                            break;
                        }

                        ThreadUtils2.sleep(delay);
                        if (index == maxRetry - 1) {
                            throw new RetryException();
                        }
                    }
                    // Restarts the full sequence with the saved node, directory and options, which
                    // spawns another worker thread.
                    startDownloadInternal(PreviewDownloader.getFileInfo(PreviewDownloader.this), PreviewDownloader.getDirectory(PreviewDownloader.this), isUseCache(PreviewDownloader.this), isHashNamed(PreviewDownloader.this), disallowCDNetwork);
                } catch (Exception e) {
                    PreviewDownloader.callNotifyError(PreviewDownloader.this, e);
                }
            }
        });
    }

    public void startDownloadWithRetry(boolean disallowCDNetwork) {
        // Five attempts with 3000 ms pauses, so about 15 seconds of sleeping before giving up.
        retryDownload(5, 3000, disallowCDNetwork);
    }

    /**
     * Returns false only on RetryException, so the loop can try again. A false conversion result
     * throws ApiException2 with code 10086, which the catch rethrows because it is not a
     * RetryException.
     */
    private boolean tryConvert() throws RetryException {
        try {
            if (!convertDocument()) {
                throw new ApiException2(10086, "重试失败");
            } else {
                return true;
            }
        } catch (Exception e) {
            if (e instanceof RetryException) {
                return false;
            } else {
                throw e;
            }
        }
    }

    /**
     * Throws whenever the flag is set; no network type is checked here.
     */
    private void rejectMobileNetwork(boolean disallowCDNetwork) throws CellularDownloadException {
        if (disallowCDNetwork) {
            throw new CellularDownloadException("mobile download");
        }
    }

    /**
     * fileHash takes the converted document's pdfHash, so block writes and reuseLocalFile use the
     * converted file's identity.
     */
    private void applyMetaInfo(BlockInfoResponse response) {
        task.fileSize = response.fileSize;
        task.fileHash = response.pdfHash;
    }

    /**
     * A null response gives code -1; a nonzero server errorCode is rethrown with the server's own
     * code and message.
     */
    private void checkResponse(NetResponse response) {
        if (response == null) throw new ApiException2(-1, "Model is null.");
        if (response.errorCode != 0) throw new ApiException2(response.errorCode, response.errorMessage);
    }

    /**
     * The SHA1 hex is compared without regard to case; an empty hash or a mismatch throws -3,
     * before the block is written.
     */
    private void verifyBlockHash(DownloadBlock block, byte[] data) throws NoSuchAlgorithmException {
        final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        final String hex = FileHashUtils.computeHash(data, sha1);
        if (TextUtils.isEmpty(hex) || !hex.equalsIgnoreCase(block.blockHash)) {
            throw new ApiException2(-3, "Download block failed, blockHash is " + block.blockHash + " realHash is " + hex);
        }
    }

    /**
     * Looks only when baseDir is a non-empty directory. A file at filePath whose hash equals
     * task.fileHash is reported through notifySuccess and true is returned; a file with a
     * different hash is deleted so the download writes it again.
     */
    private boolean reuseLocalFile() throws IOException, NoSuchAlgorithmException {
        // check file exist
        if (task.baseDir.isDirectory() && task.baseDir.list().length != 0) {
            final File file = new File(task.filePath);
            if (file.exists()) {
                final String hash = FileHashUtils.computeHash(file);
                if (task.fileHash.equals(hash)) {
                    notifySuccess(file);
                    return true;
                } else {
                    file.delete();
                }
            }
        }
        return false;
    }

}
