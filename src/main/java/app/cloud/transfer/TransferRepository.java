package app.cloud.transfer;

import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;

import java.util.List;

/**
 * Where a download step gets its data: the job's file and block info from the cloud, and the
 * bytes of one block.
 */
public interface TransferRepository {
    /** Fetches the job's download address and block list; null when the cloud has no such file. */
    DownloadJobInfo findTask(DownloadJobInfo task);

    /** The job's blocks as fetched by findTask. */
    List<DownloadBlock> listBlocks(DownloadJobInfo task);

    /** The bytes of one block; compressed is "1" to ask for compressed data. */
    byte[] downloadBlock(DownloadJobInfo task, DownloadBlock block, String compressed);
}
