/*
 * Downloads a cloud file into a local directory for preview on a background thread and reports to
 * a PreviewListener on the main thread. startDownload fetches the download model and builds
 * PreviewParams from it. With the doc API it also asks a conversion service to convert the file
 * and replaces the expected hash and size with those from the preview metadata. It then downloads
 * each listed block, checks its length and SHA1, and writes it at its offset. A local file whose
 * hash already matches ends the run early with onFinished. The volatile cancelled flag is checked
 * between steps and is set once the listener has been told of completion or an error, which
 * suppresses any later onError.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

import android.text.TextUtils;

import app.backup.SdkConfig;
import com.qihoo.cloudisk.sdk.core.net.ServerHost;
import com.qihoo.cloudisk.sdk.core.sdcard.FileChunkReader;
import com.qihoo.cloudisk.sdk.core.transport.ClientProvider;
import com.qihoo.cloudisk.sdk.core.transport.TransportApi;
import com.qihoo.cloudisk.sdk.core.transport.TransportClient;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockInfo;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadBlockModel;
import com.qihoo.cloudisk.sdk.core.transport.download.DownloadModel;
import com.qihoo.cloudisk.sdk.core.util.CipherUtils;
import com.qihoo.cloudisk.sdk.core.util.DigestUtils;
import com.qihoo.cloudisk.sdk.core.util.FileHashUtils;
import com.qihoo.cloudisk.sdk.core.util.ManagedRuntimeException;
import com.qihoo.cloudisk.sdk.core.util.MediaFileUtils;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.RxApiBase;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import com.qihoo.cloudisk.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;

import rx.Observable;

public class PreviewDownloader extends RxApiBase {
    public static final String TAG = "c";

    /**
     * Builds <external cache>/previewFiles, creating it if needed, and places an empty .nomedia
     * file in it so Android media scanners skip the folder; if the marker cannot be created, the
     * error is only printed.
     */
    public static File getPreviewDir() {
        File dir = new File(SdkConfig.getContext().getExternalCacheDir() + File.separator + "previewFiles");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dir;
    }



    /**
     * Client chosen by transport type; it supplies both the general transport API (getApi) and the
     * preview API (getSimpleDownload).
     */
    private TransportClient api;
    /**
     * Written by cancel() from any thread and read by the background task between steps, hence
     * volatile; also set true after the listener receives onFinished or onError.
     */
    private volatile boolean cancelled = false;

    /**
     * Parameters of the current run; it starts empty and is replaced by buildDownloadInfo once the
     * download model arrives, then partly overwritten by applyBlockModel.
     */
    private PreviewParams downloadInfo = new PreviewParams();
    private PreviewListener listener;
    private boolean useUserPath = true;
    /**
     * Set when conversion hits a socket timeout or errno 10084, and cleared at every start;
     * together with cancelled it lets startWithRetry resume.
     */
    private boolean convertTimedOut = false;

    /**
     * The listener must be non-null by the time startDownload runs, or that call throws.
     */
    public PreviewDownloader(int transportType, PreviewListener listener) {
        this.listener = listener;
        api = ClientProvider.getClient(transportType);
    }

    /**
     * Inputs of the last startDownload call, kept so startWithRetry can rerun the same download.
     */
    private NodeModel node;
    private String dirPath;
    private boolean useLegacyApi;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Creates the target directory and resolves the local path, then copies the hash, host, dt and
     * size for this node's nid out of the model. It reads node and dirPath, so startDownload must
     * have set them first.
     */
    private PreviewParams buildDownloadInfo(DownloadModel downloadInfo)
            throws JSONException {
        PreviewParams downloadParams = new PreviewParams();
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        downloadParams.dir = dir;
        resolveLocalPath(downloadParams);

        downloadParams.fileHash = downloadInfo.getFileHash(node.nid);
        downloadParams.host = downloadInfo.getServerHost(node.nid);
        downloadParams.dt = downloadInfo.getDT(node.nid);
        downloadParams.fileSize = downloadInfo.getFileSize(node.nid);
        downloadParams.useDocApi = useLegacyApi;
        return downloadParams;
    }

    private void resolveLocalPath(PreviewParams downloadParams) {
        if (useUserPath) {
            downloadParams.filePath = downloadParams.dir.getAbsolutePath()
                    + File.separator
                    + GlobalManager.getInstance().getCurrentUser().accountDirName
                    + File.separator
                    + GlobalManager.getInstance().getCurrentUser().userDirName
                    + File.separator + node.filePath;
        } else {
            downloadParams.filePath = downloadParams.dir.getAbsolutePath()
                    + File.separator + node.fileHash;
            String ext = MediaFileUtils.getExtension(node.filePath);
            if (!TextUtils.isEmpty(ext)) {
                downloadParams.filePath += "." + ext;
            }
        }

        // Rejects any path that resolves outside dir, e.g. a node path with ../ segments, so later
        // writes and deletes stay under the preview directory.
        if (!isInsideDir(downloadParams.dir, new File(downloadParams.filePath))) {
            throw new ManagedRuntimeException(-1, "Invalid file path.");
        }
    }

    /**
     * Compares canonical paths and appends a separator to the base, so that a sibling such as
     * /cache/previewFiles2 is not treated as inside /cache/previewFiles; any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Blocks on the first emitted model. If handleError swallows an error, the model stays null
     * and checkResponse then throws, so the run still stops; a nonzero errno also throws there.
     */
    private DownloadModel fetchDownloadModel() {
        Observable<DownloadModel> ob = api.getApi().fetchDownloadModel(
                node.nid, node.ownerQid);
        DownloadModel downloadInfo = null;

        try {
            downloadInfo = getFirstBlocking(ob);
        } catch (Throwable e) {
            handleError(e);
        }


        checkResponse(downloadInfo);
        return downloadInfo;
    }

    /**
     * Token errors are passed to the global manager and swallowed, and ManagedRuntimeException is
     * rethrown. Any other error is dropped, leaving the caller's null model for checkResponse to
     * reject.
     */
    private void handleError(Throwable e) {
        TokenErrorHandler errorHandler = new TokenErrorHandler();
        if (errorHandler.handle(e)) {
            return;
        }

        if (e instanceof ManagedRuntimeException) {
            throw (ManagedRuntimeException) e;
        }
    }

    /**
     * Reads downloadInfo, so it must run after buildDownloadInfo; it follows the same error path
     * as fetchDownloadModel.
     */
    private DownloadBlockModel fetchBlockModel() {
        Observable<DownloadBlockModel> ob = createBlockObservable(
                downloadInfo, node);
        DownloadBlockModel blockModel = null;

        try {
            blockModel = getFirstBlocking(ob);
        } catch (Throwable e) {
            handleError(e);
        }

        checkResponse(blockModel);
        return blockModel;
    }

    /**
     * The doc API asks the preview service for metadata by nid and file hash; otherwise the
     * transport API lists the node's blocks, adding the owner.
     */
    private Observable<DownloadBlockModel> createBlockObservable(
            PreviewParams downloadInfo, NodeModel node) {
        Observable<DownloadBlockModel> ob;
        if (downloadInfo.useDocApi) {
            ob = api.getSimpleDownload().fetchMetaInfo(
                    downloadInfo.host.toJson(), node.nid,
                    downloadInfo.fileHash, downloadInfo.dt);
        } else {
            ob = getHttpApi().fetchDownloadBlocks(downloadInfo.host.toJson(),
                    node.nid, node.ownerQid, downloadInfo.fileHash,
                    downloadInfo.dt);
        }

        return ob;
    }

    /**
     * True only when a previous run ended both cancelled and with a conversion timeout and still
     * holds a file hash, a node path and a host. A null node reached during the check makes it
     * return false through the caught NullPointerException.
     */
    public boolean isReadyToPreview() {
        try {
            return convertTimedOut && cancelled && !TextUtils.isEmpty(downloadInfo.fileHash) &&
                    !TextUtils.isEmpty(node.filePath) && downloadInfo.host != null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when conversion reports success and false on ConvertTimeoutException. A false
     * result is turned into ManagedRuntimeException 10086, which the catch rethrows like any other
     * error.
     */
    private boolean waitForConvert() throws ConvertTimeoutException {
        boolean success = true;
        try {
            if (!convertDocument()) {
                throw new ManagedRuntimeException(10086, "重试失败");
            }
        } catch (Exception e) {
            success = false;
            if (!(e instanceof ConvertTimeoutException)) {
                throw e;
            }
        }

        return success;
    }

    /**
     * Retries conversion up to 5 times, 3000 ms apart.
     */
    public void start(boolean checkMobileNetwork) {
        startWithRetry(5, 3000, checkMobileNetwork);
    }

    /**
     * Resumes a run that stopped on a conversion timeout. It does nothing unless isReadyToPreview
     * holds; otherwise it retries conversion on a background thread until an attempt succeeds,
     * then reruns startDownload with the saved inputs.
     */
    public void startWithRetry(final int maxRetries, final long intervalMillis,
                               final boolean checkMobileNetwork) {
        if (!isReadyToPreview()) {
            return;
        }
        // Both flags are cleared here because isReadyToPreview required both to be set.
        cancelled = false;
        convertTimedOut = false;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // With maxRetries 5, a timeout on the fifth attempt sleeps once more and then
                    // throws ConvertTimeoutException to onError; with maxRetries 0 the loop is
                    // skipped and the download starts at once.
                    for (int i = 0; i < maxRetries; i++) {
                        if (cancelled) {
                            return;
                        }
                        boolean success = waitForConvert();
                        if (success) {
                            break;
                        }

                        ThreadUtils.sleep(intervalMillis);

                        if (i == maxRetries - 1) {
                            throw new ConvertTimeoutException();
                        }
                    }

                    // startDownload queues another background task and resets the flags again.
                    startDownload(node, dirPath, useLegacyApi, useUserPath, checkMobileNetwork);
                } catch (Exception e) {
                    onError(e);
                }
            }
        });
    }

    /**
     * Uses the per-user path and skips the mobile-network check.
     */
    public void start(NodeModel node, String dirPath, boolean useLegacyApi) {
        startDownload(node, dirPath, useLegacyApi, true, false);
    }

    public void start(NodeModel node, String dirPath, boolean useLegacyApi, boolean useUserPath) {
        startDownload(node, dirPath, useLegacyApi, useUserPath, false);
    }


    /**
     * Throws if the listener or dirPath is null; node is not checked here. It stores the inputs on
     * the instance and then runs the steps on a background thread, and where the local-file check
     * happens depends on useLegacyApi.
     */
    public void startDownload(final NodeModel node, final String dirPath,
                              final boolean useLegacyApi,
                              boolean useUserPath,
                              final boolean checkNetworkType) {
        if (this.listener == null || dirPath == null) {
            throw new RuntimeException("params are null");
        }
        cancelled = false;
        convertTimedOut = false;
        this.useUserPath = useUserPath;
        this.node = node;
        this.useLegacyApi = useLegacyApi;
        this.dirPath = dirPath;

        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each cancelled check lets cancel() stop the run between network calls
                    // without notifying the listener.
                    if (cancelled) {
                        return;
                    }
                    DownloadModel downloadModel = fetchDownloadModel();

                    if (cancelled) {
                        return;
                    }
                    downloadInfo = buildDownloadInfo(downloadModel);

                    if (cancelled) {
                        return;
                    }

                    // On the non-legacy path the local copy is checked against the download
                    // model's hash before any block request. A valid file ends the run with
                    // onFinished; otherwise a set checkNetworkType aborts with
                    // MobileNetworkException.
                    if (!useLegacyApi) {
                        if (isLocalFileValid()) {
                            return;
                        }
                        checkMobileNetwork(checkNetworkType);
                    }

                    // Its boolean result is ignored here; a timeout reaches onError as
                    // ConvertTimeoutException, which leaves convertTimedOut and then cancelled set
                    // so startWithRetry can resume.
                    if (downloadInfo.useDocApi) {
                        convertDocument();
                    }

                    if (cancelled) {
                        return;
                    }
                    DownloadBlockModel blockModel = fetchBlockModel();
                    if (cancelled) {
                        return;
                    }

                    // The doc metadata replaces fileHash and fileSize, so the later local check
                    // and block writes use those values.
                    if (downloadInfo.useDocApi) {
                        applyBlockModel(blockModel);
                    }

                    // On the legacy path the local-file check runs only here, after the metadata
                    // may have replaced the expected hash.
                    if (useLegacyApi) {
                        if (isLocalFileValid()) {
                            return;
                        }

                        checkMobileNetwork(checkNetworkType);
                    }

                    if (cancelled) {
                        return;
                    }

                    // Posted once the block list is known, before any block is fetched.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepared();
                        }
                    });

                    downloadBlocks(blockModel);
                    if (cancelled) {
                        return;
                    }

                    notifyFinished(new File(downloadInfo.filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }
        });

    }

    private void checkMobileNetwork(boolean checkNetworkType)
            throws MobileNetworkException {
        if (checkNetworkType) {
            throw new MobileNetworkException("mobile download");
        }
    }

    /**
     * Posts onFinished to the main thread and sets cancelled there, which keeps a later onError
     * from reaching the listener.
     */
    private void notifyFinished(final File file) {
       ThreadUtils.runOnMainThread(new Runnable() {
           @Override
           public void run() {
               cancelled = true;
               listener.onFinished(file);
           }
       });
    }

    /**
     * @return the conversion result reported by the server, false when no model was received.
     */
    private boolean convertDocument() throws ConvertTimeoutException {
        // Conversion goes to a fixed doc host using the download host's HTTPS setting, and the
        // file's own host is passed as file_hosts.
        ServerHost convertServer = new ServerHost();
        convertServer.host = "doc.preview.example";
        convertServer.isHttps = downloadInfo.host.isHttps;
        Observable<ConvertModel> ob = api.getSimpleDownload().convertDocument(
                convertServer.toJson(), downloadInfo.fileHash, node.filePath,
                downloadInfo.host.host,
                downloadInfo.dt);

        ConvertModel convertModel = null;

        try {
            convertModel = getFirstBlocking(ob);
            // checkResponse runs inside the try so a nonzero errno, including 10084, passes
            // through the timeout test below.
            checkResponse(convertModel);
        } catch (Throwable e) {
            if (e instanceof ManagedRuntimeException) {
                ManagedRuntimeException runtimeException = (ManagedRuntimeException) e;
                // A socket-timeout cause or errno 10084 counts as a conversion timeout: the flag
                // is set and ConvertTimeoutException is thrown instead of the usual handling.
                if (runtimeException.getCause() instanceof SocketTimeoutException ||
                        runtimeException.errorCode == 10084) {
                    convertTimedOut = true;
                    ConvertTimeoutException timeoutException = new ConvertTimeoutException(e);
                    throw timeoutException;
                }
            }

            // ManagedRuntimeException is rethrown here; token and other errors are swallowed, and
            // the method returns false if no model arrived.
            handleError(e);
        }

        return convertModel != null ? convertModel.data : false;
    }

    private void applyBlockModel(DownloadBlockModel blockModel) {
        downloadInfo.fileSize = blockModel.fileSize;
        downloadInfo.fileHash = blockModel.pdfHash;
    }

    /**
     * Non-legacy API, per-user path, no network check.
     */
    public void start(NodeModel node, String dirPath) {
        start(node, dirPath, false);
    }

    /**
     * Deletes any partly written file first. The listener is skipped if the run is already
     * cancelled, and cancelled is set afterwards, so a user cancel or an earlier report suppresses
     * this callback.
     */
    private void onError(final Exception error) {
        if (downloadInfo != null) {
            if (!TextUtils.isEmpty(downloadInfo.filePath)) {
                new File(downloadInfo.filePath).delete();
            }
        }

       ThreadUtils.runOnMainThread(new Runnable() {
           @Override
           public void run() {
               if (cancelled) {
                   return;
               }

               listener.onError(PreviewDownloader.this, error);
               cancelled = true;
           }
       });
    }

    /**
     * Blocks are fetched in list order, and each is checked before it is written at its offset
     * into a file of fileSize bytes. Progress is posted as (index, total), e.g. (0, 4) after the
     * first of four blocks.
     */
    private void downloadBlocks(final DownloadBlockModel blockModel)
            throws NoSuchAlgorithmException {
        final String encrypt = downloadInfo.host.isHttps == 1 ? "0" : "1";

        final List<DownloadBlockInfo> blocks = blockModel.blocks;

        for (int i = 0; i < blocks.size(); i++) {
            if (cancelled) {
                return;
            }

            byte[] block = fetchBlockData(node, downloadInfo, encrypt,
                    blocks.get(i));
            verifyBlockHash(blocks.get(i), block);

            if (cancelled) {
                return;
            }

            FileChunkReader.writeChunk(downloadInfo.filePath,
                    downloadInfo.fileSize, blocks.get(i).offset, block);
            final int blockIndex = i;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onBlockDownloaded(blockIndex, blocks.size());
                }
            });
        }
    }

    /**
     * The SHA1 of the received bytes must equal the listed hash, ignoring case; an empty digest or
     * a mismatch throws errno -3.
     */
    private void verifyBlockHash(DownloadBlockInfo blockInfo, byte[] block)
            throws NoSuchAlgorithmException {
        String realHash = DigestUtils.digest(block,
                MessageDigest.getInstance("SHA1"));

        if (TextUtils.isEmpty(realHash)
                || !realHash.equalsIgnoreCase(blockInfo.hash)) {
            throw new ManagedRuntimeException(
                    -3,
                    "Download block failed, blockHash is " + blockInfo.hash
                            + " realHash is " + realHash);
        }
    }

    /**
     * Bytes are decrypted only when encrypt is "1", and the result must be exactly the block's
     * listed size, else errno -4. A request error swallowed by handleError surfaces here as a null
     * block model.
     */
    private byte[] fetchBlockData(NodeModel node, PreviewParams downloadInfo,
                                  String encrypt, DownloadBlockInfo blockInfo) {
        byte[] blockData = null;
        Observable<BinaryData> bob = createBlockRequest(node, downloadInfo,
                encrypt, blockInfo);

        BinaryData blockModel = null;
        try {
            blockModel = getFirstBlocking(bob);
        } catch (Throwable e) {
            handleError(e);
        }

        if (blockModel == null) {
            throw new ManagedRuntimeException(-1,
                    "block model is null");
        }

        blockData = blockModel.bytes;

        if (encrypt.equals("1")) {
            blockData = CipherUtils.decrypt(blockData);
        }

        if (blockData == null || blockData.length != blockInfo.size) {
            throw new ManagedRuntimeException(
                    -4,
                    "Download block failed, server returned data size does not match expected size. Expected: "
                            + blockInfo.size
                            + ", Actual:"
                            + (blockData == null ? "null" : blockData.length));
        }

        return blockData;
    }

    /**
     * The doc API addresses a block by its hash and dt; the transport API also sends the node path
     * and the block size.
     */
    private Observable<BinaryData> createBlockRequest(NodeModel node,
                                                      PreviewParams downloadInfo, String encrypt,
                                                      DownloadBlockInfo blockInfo) {
        Observable<BinaryData> bob;
        if (downloadInfo.useDocApi) {
            bob = api.getSimpleDownload().downloadBlock(
                    downloadInfo.host.toJson(), node.ownerQid, blockInfo.hash,
                    blockInfo.dt, encrypt);
        } else {
            bob = getHttpApi().fetchBlockResult(downloadInfo.host.toJson(),
                    node.ownerQid, node.filePath, blockInfo.size,
                    blockInfo.hash, blockInfo.dt, encrypt);
        }
        return bob;
    }

    /**
     * A null model throws code -1; a nonzero errno throws with the server's errno and message.
     */
    private void checkResponse(NetModel convertModel) {
        if (convertModel == null) {
            throw new ManagedRuntimeException(-1, "Model is null.");
        }

        if (convertModel.errno != 0) {
            throw new ManagedRuntimeException(convertModel.errno,
                    convertModel.errmsg);
        }
    }

    private TransportApi getHttpApi() {
        return api.getApi();
    }

    /**
     * Returns false at once when dir is not a directory or is empty. Otherwise a file at filePath
     * whose computed hash equals fileHash triggers onFinished and returns true, while a file with
     * a different hash is deleted so the download rewrites it.
     */
    private boolean isLocalFileValid() throws IOException,
            NoSuchAlgorithmException {
        if (!downloadInfo.dir.isDirectory()
                || downloadInfo.dir.list().length == 0) {
            return false;
        }

        File localFile = new File(downloadInfo.filePath);
        if (localFile.exists()) {
            String hash = FileHashUtils.computeHash(localFile);
            if (downloadInfo.fileHash.equals(hash)) {
                notifyFinished(localFile);
                return true;
            } else {
                localFile.delete();
            }
        }
        return false;
    }

}
