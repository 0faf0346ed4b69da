/*
 * Fetches one block of a download job from the repository, decompresses it when compressed data
 * was requested, checks its length and SHA1 hash against the block record, and writes it at the
 * block's offset in the local file. Success posts message 2001 to the transfer context's handler.
 * Failures reach onError, which posts 2101 unless a ServerException sits in the cause chain, and
 * then zeroes the block's downloaded count.
 */
package transport.step;

import android.text.TextUtils;

import app.async2.storage.BlockStore;
import app.cloud.transfer.TransferContext;
import app.common.dialog.ApiException2;
import app.common.dialog.BlockDecompressor;
import app.common.dialog.DownloadException;
import app.common.dialog.FileHashUtils;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;
import app.log.LogHelper;
import app.manager.ErrorHandler;
import app.net.call.remote.error.ServerException;

import java.security.MessageDigest;

/**
 * Downloads, verifies and writes one block. A failure inside execute() is logged and given to
 * ErrorHandler, which rethrows it, so run() passes it to onError.
 */
public class DownloadBlockStep extends TransferStep {
	public DownloadBlock block;

	public DownloadBlockStep(DownloadJobInfo task, DownloadBlock block, TransferContext manager) {
		super(task, manager);
		this.block = block;
	}

	@Override
	public boolean execute() {

		LogHelper.infoTagged("transfer", "Start downloading block: " + block);

		try {
			// An https block host (isHttps 1) sends uncompressed data ("0"). Otherwise compressed
			// data ("1") is requested, which is decompressed below.
			String compressed = (task.source.isHttps == 1) ? "0" : "1";
			byte[] data = manager.getRepository().downloadBlock(task, block, compressed);

			LogHelper.infoTagged("transfer", "Finished downloading block: " + block);

			if (data == null)
				throw new DownloadException("Download block failed, data is null. Expected: " + block.blockSize + ", Actual:null");

			if (compressed.equals("1")) {
				try {
					data = BlockDecompressor.decompress(data);
				} catch (Exception e) {
					throw new DownloadException(e);
				}
			}

			// Checked after decompression, so blockSize is the uncompressed length: a 4096-byte
			// block that decompresses to 4000 bytes fails here.
			if (data == null || data.length != block.blockSize)
				throw new DownloadException("Download block failed, server returned data size does not match expected size. Expected: " + block.blockSize
						+ ", Actual:" + ((data == null) ? "null" : data.length));

			MessageDigest mdTemp = MessageDigest.getInstance("SHA1");

			// Jobs whose scid is in the shared skippedHashes list bypass hash verification; any
			// other job must match block.blockHash, compared case-insensitively.
			if (skippedHashes == null || !skippedHashes.contains(task.scid)) {
				String blockHash = FileHashUtils.computeHash(data, mdTemp);

				if (TextUtils.isEmpty(blockHash) || !blockHash.equalsIgnoreCase(block.blockHash)) {
					throw new DownloadException("Download block failed, blockHash is " + block.blockHash + " realHash is " + blockHash);
				}
			}

			// Checked after the download and before the write, so a job that reached a terminal
			// status or whose context was destroyed in the meantime leaves the local file
			// untouched.
			if (isDestroyed()) {
				throw new ApiException2("Download is already stopped.");
			}

			BlockStore.writeBlock(task.localFile, task.fileSize, block.blockOffset, data);

			postMessage(2001, task, block);

		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.logThrowable("transfer", e);
			LogHelper.errorWithTag("transfer", "Download block error: " + block + ". Job already failed " + task.failureBlockCount + " times. " + task.toString());
			ErrorHandler.handleException(e, true);

		}

		// Returns true on every path that does not throw, so run() never reports this step through
		// its false-result branch.
		return true;
	}

	@Override
	public void onError(Throwable error) {

		if (!isQuotaExceeded(error)) {
			postMessage(2101, task, block, error);
		}

		// Runs for every error, quota-related or not, so the block counts as not downloaded.
		block.downloaded = 0;
	}

	// Looks for a ServerException in the throwable and up to two levels of its causes
	public boolean isQuotaExceeded(Throwable e) {
		if (e instanceof ServerException) {
			return true;
		}
		Throwable e1 = e.getCause();
		if (e1 instanceof ServerException) {
			return true;
		}
		if (e1 == null) {
			return false;
		}
		Throwable e2 = e1.getCause();
		if (e2 instanceof ServerException) {
			ServerException ce = (ServerException) e2;
			String errno = ce.getResponse().getJson().optString("errno");
			if ("4031".equals(errno)) {
				LogHelper.logFormatted("Step3DownloadBlock", task.remoteFile + "----4031");
			}
			return true;
		}
		return false;
	}
}
