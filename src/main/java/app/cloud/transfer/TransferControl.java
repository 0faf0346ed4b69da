package app.cloud.transfer;

/**
 * Commands common to the download and upload managers. The managers receive them through their
 * async proxy (BaseUploadManager.getTransferCallback), so every call runs on the manager's own
 * threads; the facades DownloadManager2 and UploadJobWrapper expose the same commands.
 */
public interface TransferControl {
    /** Starts scheduling: loads the stored jobs and launches workers. */
    void start();

    /** Pauses every waiting or running job (status 1000) and keeps them stored. */
    void pauseAll();

    /** Puts paused and failed jobs back to waiting and lets scheduling run again. */
    void resumeAll();

    /** Stops launching workers without changing any job's status. */
    void pause();

    /** Pauses one job (status 1000). */
    void pauseJob(long id);

    /** Deletes one job and its blocks. */
    void removeJob(long id);

    /** Puts one job back to waiting. */
    void retryJob(long id);

    /** Puts every job whose status is one of the given ones back to waiting. */
    void restartJobs(int... fromStatuses);

    /** Gives every waiting or running job the given status. */
    void restartAll(int status);
}
