/*
 * Adapts an UploadTask to the UploadCallback and Lifecycle interfaces. Uploads, pauses of all or
 * single jobs, restarts, retries and removals pass to the task's transfer callback. Listener
 * registration, queue access, pause, release, markDestroyed and isDestroyed go to the task itself.
 * The static factories pick either a plain task named upload or a SafeBoxUploadJob.
 */
package app.cloud.upload;

import app.async2.Lifecycle;
import app.backup.UserSession;
import upload.listener.QueueListener;
import upload.listener.StateListener;

import java.io.File;
import java.util.List;

public class UploadJobWrapper implements UploadCallback, Lifecycle {

    /**
     * Public and final, so callers reach the same task that the wrapper forwards to.
     */
    public final UploadTask job;

    public UploadJobWrapper(UploadTask job) {
        this.job = job;
    }

    public static UploadJobWrapper createUploadJob(UserSession user) {
        return new UploadJobWrapper(new UploadTask(user, "upload"));
    }

    public static UploadJobWrapper createSafeBoxUploadJob(UserSession user) {
        return new UploadJobWrapper(new SafeBoxUploadJob(user));
    }

    @Override
    public void uploadFile(String fromId, File file, String destDir) {
        // getTransferCallback is fetched on every call rather than cached, so each operation uses
        // whatever callback the task returns at that moment.
        job.getTransferCallback().uploadFile(fromId, file, destDir);
    }

    @Override
    public void removeBlocks(List<Long> jobIds) {
        job.getTransferCallback().removeBlocks(jobIds);
    }

    /**
     * Status listeners attach to the task directly, not through its transfer callback.
     */
    public void addStateListener(StateListener l) {
        job.addStatusListener(l);
    }

    @Override
    public void start() {
        job.getTransferCallback().start();
    }

    @Override
    public void pauseAll() {
        job.getTransferCallback().pauseAll();
    }

    @Override
    public void release() {
        job.release();
    }

    @Override
    public void markDestroyed() {
        job.markDestroyed();
    }

    public void addQueueListener(QueueListener l) {
        job.addJobListener(l);
    }

    @Override
    public void pauseJob(long jobId) {
        job.getTransferCallback().pauseJob(jobId);
    }

    public void removeStateListener(StateListener l) {
        job.removeStatusListener(l);
    }

    @Override
    public void restartJobs(int... jobIds) {
        job.getTransferCallback().restartJobs(jobIds);
    }

    @Override
    public void uploadFiles(String fromId, List<File> files, String destDir) {
        job.getTransferCallback().uploadFiles(fromId, files, destDir);
    }

    public void removeQueueListener(QueueListener l) {
        job.removeJobListener(l);
    }

    @Override
    public boolean isDestroyed() {
        return job.isDestroyed();
    }

    public UploadQueue getQueue() {
        return job.getJobQueue();
    }


    @Override
    public void removeJob(long taskId) {
        job.getTransferCallback().removeJob(taskId);
    }

    @Override
    public void resumeAll() {
        job.getTransferCallback().resumeAll();
    }

    @Override
    public void pause() {
        // Goes to the task itself, unlike pauseAll, which goes through the transfer callback.
        job.pause();
    }

    @Override
    public void retryJob(long taskId) {
        job.getTransferCallback().retryJob(taskId);
    }

    @Override
    public void restartAll(int state) {
        job.getTransferCallback().restartAll(state);
    }
}
