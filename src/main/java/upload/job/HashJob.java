/*
 * Prepares a task for upload by hashing its local file. execute first may swap the local file for
 * a scaled cached image. It then splits the file into 512 KiB blocks and records each block's
 * index, offset, size and SHA-1 hex. The file hash is the SHA-1 of the concatenated block hex
 * strings. After that, when a camera backup with the same hash exists, remoteFile may be pointed
 * at a rebuilt name. On success 5001 is posted with the hashed task; onError sends 5002 with the
 * task and the error.
 */
package upload.job;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import app.common.util.IoUtils;
import app.log.LogHelper;
import app.cloud.transfer.TransferContext;
import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.UploadedSyncHolder;
import cloud.galrotro.sync.model.CloudAccount;
import app.common.dialog.AppUtils;
import app.common.dialog.FileHashUtils;
import app.cloud.client.sdk.core.util.ImageScaler;
import app.common.dialog.MediaFiles;
import app.manager.ErrorHandler;
import app.manager.GlobalManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;

public class HashJob extends UploadJob {

    public HashJob(UploadJobInfo task, TransferContext manager) {
        super(task, manager);
    }

    @Override
    public boolean execute() {
        // This runs before hashing, so the block list and hash describe the file that will
        // actually be sent, which is the scaled copy when one is made.
        jobInfo = createCacheFile(jobInfo);

        LogHelper.markStart("hash");
        LogHelper.debugWithTag("upload", "Start calculating hash");
        //stays null if hashing fails
        UploadJobInfo hashedTask = null;
        try {
            // 512 * 1024 = 524288 bytes per block. The same value is the divisor used for
            // totalBlock.
            hashedTask = computeFileHash(jobInfo, 512 * 1024);
            // Renaming looks up earlier uploads by fileHash, so it must come after
            // computeFileHash.
            applyBackupRenaming(hashedTask);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorHandler.handleException(e, true);
        }
        LogHelper.debugWithTag("upload", "End calculating hash. " + LogHelper.elapsedMillis("hash"));

        // This is posted and true is returned only when hashing succeeded. ErrorHandler rethrows a
        // failure, so run() reports it through onError instead.
        postMessage(5001, hashedTask);
        return true;
    }

    @Override
    public void onError(Throwable e) {
        Serializable[] objects = new Serializable[]{jobInfo, e};
        AppUtils.asArray(objects);
        // Unlike the other jobs, this uses sendMessage with two extra 0 arguments rather than
        // postMessage.
        sendMessage(5002, 0, 0, objects);
    }

    /**
     * Reads the file sequentially in blockSize chunks and appends one UploadBlockInfo per chunk to
     * jobInfo.blocks. The list is appended to, not cleared, so hashing the same task twice adds a
     * second set. The same MessageDigest instance is passed for every block and for the final
     * hash.
     */
    public final UploadJobInfo computeFileHash(UploadJobInfo jobInfo, int blockSize) throws IOException, NoSuchAlgorithmException {
        File file = new File(jobInfo.localFile);
        RandomAccessFile raf = null;
        try {
            // A missing file fails here with FileNotFoundException, before the file is opened or a
            // digest is created.
            if (!file.exists()) {
                throw new FileNotFoundException();
            }

            raf = new RandomAccessFile(file, "r");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            StringBuilder blockHashes = new StringBuilder();

            byte[] blockBytes = new byte[blockSize];
            long processed = 0;
            long fileLength = file.length();
            long fileSize = fileLength;
            int blockIndex = 0;
            int readSize = 0;

            LogHelper.markStart("hash");
            // The loop is polled before each block, so a destroyed task stops reading mid-file.
            // The method still goes on to fill in the totals below.
            while (!isDestroyed()) {
                if (fileSize > 0) {
                    // The last chunk takes only what is left. For example, a 1,200,000-byte file
                    // with 524288-byte blocks reads 524288, then 524288, then 151424.
                    readSize = (int) (fileSize > blockBytes.length ? blockBytes.length : fileSize);

                    // RandomAccessFile.readFully throws EOFException if the file became shorter
                    // than the length taken before the loop.
                    raf.readFully(blockBytes, 0, readSize);
                    UploadBlockInfo blockInfo = new UploadBlockInfo();
                    // Stored indexes start at 1 while the loop counter starts at 0, so the first
                    // block has blockIndex 1 and blockOffset 0.
                    blockInfo.blockIndex = blockIndex + 1;
                    blockInfo.blockOffset = processed;
                    blockInfo.blockSize = readSize;
                    // Only the first readSize bytes are digested, so leftover bytes in the reused
                    // buffer from a longer earlier chunk do not affect the last block's hash.
                    blockInfo.blockHash = FileHashUtils.digestHex(blockBytes, 0, readSize, messageDigest);

                    jobInfo.blocks.add(blockInfo);
                    blockHashes.append(blockInfo.blockHash);

                    processed += readSize;
                    fileSize -= readSize;
                    blockIndex++;
                } else {
                    //nothing left to read
                    break;
                }
            }

            LogHelper.debugWithTag("uploader", "Calculating hash took " + LogHelper.elapsedMillis("hash")
                    + ", job " + jobInfo);

            // This is a ceiling division. 1,200,000 bytes gives 2 full blocks plus 1 for the
            // remainder, so 3. An empty file gives 0 and adds no blocks.
            jobInfo.totalBlock = (int) (fileLength / blockSize) +
                    ((fileLength % blockSize == 0) ? 0 : 1);
            jobInfo.fileSize = fileLength;
            //modified time becomes create time
            jobInfo.fileModifyTime = jobInfo.fileCreateTime = Long.toString(file.lastModified() / 1000);
            byte[] final_bytes = blockHashes.toString().getBytes();
            // This hashes the block hashes, not the file bytes, so the result depends on
            // blockSize. The same file hashed with another block size gets a different fileHash.
            jobInfo.fileHash = FileHashUtils.digestHex(final_bytes, 0, final_bytes.length, messageDigest);
            return jobInfo;
        }
        finally {
            // This runs on every exit, including the missing-file throw, where raf is still null.
            IoUtils.close(raf);
        }
    }

    /**
     * This runs only when bit 0 of the manager flags is set and fileCategory is 1 or 4, with 4 treated
     * as video. Exceptions are printed and swallowed, so renaming never fails the hash step.
     */
    public final UploadJobInfo applyBackupRenaming(UploadJobInfo jobInfo) {
        //backup renaming flag set
        if ((manager.getFlags() & 1) == 1) {
            try {
                CloudAccount account = new CloudAccount(jobInfo.ownerQid, jobInfo.eid);
                UploadedSyncHolder syncCache = UploadedSyncCache.getSync(account);
                //check if the file has been uploaded
                if (jobInfo.fileCategory == 1
                        || jobInfo.fileCategory == 4) {
                    // Looks up earlier uploads with the same fileHash in this category's sync
                    // database, for the account built from ownerQid and eid.
                    Collection<? extends UploadedItem> list = syncCache.getSync(jobInfo.fileCategory).getDbHandler().queryByHash(account, jobInfo.fileHash);
                    boolean isVideo = jobInfo.fileCategory == 4;

                    if (list != null) {
                        for (UploadedItem item : list) {
                            // Only the first item with a camera-style name is used. The loop
                            // breaks after it whether or not remoteFile changed.
                            if (MediaFiles.isCameraFileName(item.getName())) {
                                LogHelper.debugWithTag("BackupRenaming", "file backup history detected, apply renaming strategy");
                                File file = new File(jobInfo.localFile);
                                // The name is rebuilt from the file's current length, modification
                                // time and compressLevel, so a file changed since the earlier
                                // upload yields a different name.
                                String adjustedName = MediaFiles.buildFileName(
                                        isVideo, jobInfo.localFile, file.length(), file.lastModified(), jobInfo.compressLevel);

                                // remoteFile changes only when the rebuilt name equals the stored
                                // one. The parent path is kept and only the file name is replaced.
                                if (adjustedName.equals(item.getName())) {
                                    jobInfo.remoteFile = MediaFiles.getParentPath(jobInfo.remoteFile) + adjustedName;
                                    LogHelper.debugWithTag("BackupRenaming", jobInfo.localFile + " -> " + jobInfo.remoteFile);
                                }

                                break;
                            }
                        }

                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return jobInfo;
    }

    /**
     * This applies only to fileCategory 0 with compressLevel above 0. It points localPath at a scaled
     * copy in the cache directory, named after the lower-cased file name.
     */
    public final UploadJobInfo createCacheFile(UploadJobInfo jobInfo) {
        File uploadFile = new File(jobInfo.localFile);
        if (jobInfo.fileCategory == 0 && jobInfo.compressLevel > 0) {
            //generate a scaled cache file instead
            File cacheDir = GlobalManager.getSession().cacheDir;
            String fileName = jobInfo.localFile.substring(jobInfo.localFile.lastIndexOf("/") + 1, jobInfo.localFile.length()).toLowerCase(Locale.US);
            // The cache path depends only on the lower-cased file name, so two files with the same
            // name in different folders map to one cache file. For example, /a/IMG_1.JPG becomes
            // img_1.jpg.
            File cacheFile = new File(cacheDir, fileName);
            String cacheFilePath = null;
            try {
                // If getCanonicalPath throws, cacheFilePath stays null and is still passed to the
                // scaler.
                cacheFilePath = cacheFile.getCanonicalPath();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            // compressLevel 2 passes 1280 for both dimensions; every other level above 0 passes -1
            // for both.
            int interval = jobInfo.compressLevel == 2 ? 1280 : -1;

            File scaledCacheFile = ImageScaler.scaleToFile(jobInfo.localFile, cacheFilePath, interval, interval);

            // A null result means no scaled file was made. The task then keeps the original, and
            // compressLevel is set to 0 so later steps treat it as uncompressed.
            if (scaledCacheFile == null) {
                //revert back to original file
                scaledCacheFile = uploadFile;
                jobInfo.compressLevel = 0;
            }

            // The original time is copied because computeFileHash stores the uploaded file's
            // lastModified as the task's modify and create time.
            scaledCacheFile.setLastModified(uploadFile.lastModified());
            jobInfo.localFile = scaledCacheFile.getAbsolutePath();
        }

        return jobInfo;
    }

}
