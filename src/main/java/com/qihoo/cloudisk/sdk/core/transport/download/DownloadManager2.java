/*
 * Wraps a DownloadManager behind Cancelable and DownloadListener and passes each call on without
 * logic of its own. Lookups, queue access, listener registration, local file paths, cancelAll, and
 * the single cancel, isCancelled and release go to the manager itself. The per-task and type
 * controls go to the object that getTarget returns. Both listener callbacks cast that target to
 * DownloadListener.
 */
package com.qihoo.cloudisk.sdk.core.transport.download;

import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.Cancelable;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadJobListener;
import com.qihoo.cloudisk.sdk.core.transport.download.a.DownloadStateListener;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.List;

public class DownloadManager2 implements Cancelable, DownloadListener {

    /**
     * The only state. It is fixed at construction, so all behavior depends on which
     * DownloadManager the factory chose.
     */
    private final DownloadManager delegate;

    public static DownloadManager2 create(SdkSession session) {
        // Builds a plain DownloadManager with the string "download" as its second argument.
        return new DownloadManager2(new DownloadManager(session, "download"));
    }

    public static DownloadManager2 createDefault(SdkSession session) {
        // Passes a SafeBoxDownloadTask, which therefore has to be a DownloadManager subtype, since
        // the private constructor accepts only that type.
        return new DownloadManager2(new SafeBoxDownloadTask(session));
    }

    /**
     * Private, so instances come only from the two factories.
     */
    private DownloadManager2(DownloadManager downloadManager) {
        this.delegate = downloadManager;
    }

    ////////////////////////////////////////////////////////////////
    // method cannot override
    ////////////////////////////////////////////////////////////////
    public DownloadJobInfo findJob(String nid, String ownerQid, int storageType) {
        return delegate.findJob(nid, ownerQid, storageType);
    }

    public DownloadStore getQueue() {
        return delegate.getQueue();
    }

    ////////////////////////////////////////////////////////////////
    // delegates
    ////////////////////////////////////////////////////////////////

    @Override public void onNodesLoaded(List<NodeModel> nodes, String ownerQid, int storageType) {
        ((DownloadListener) delegate.getTarget()).onNodesLoaded(nodes, ownerQid, storageType);
    }

    /**
     * Goes to the manager directly rather than through getTarget, unlike the task controls below.
     */
    @Override public void cancelAll() {
        delegate.cancelAll();
    }

    @Override public void cancelTask(long id) {
        delegate.getTarget().cancelTask(id);
    }

    @Override public void enableTypes(int... types) {
        delegate.getTarget().enableTypes(types);
    }

    @Override public void enableDefaultTypes() {
        delegate.getTarget().enableDefaultTypes();
    }

    @Override public void pauseAll() {
        delegate.getTarget().pauseAll();
    }

    @Override public void pauseTask(long id) {
        delegate.getTarget().pauseTask(id);
    }

    @Override public void clearWaiting() {
        delegate.getTarget().clearWaiting();
    }

    /**
     * Only forwards the id. The method returns nothing, so no answer comes back to the caller.
     */
    @Override public void isRetryable(int id) {
        delegate.getTarget().isRetryable(id);
    }

    @Override public void resumeTask(long id) {
        delegate.getTarget().resumeTask(id);
    }

    /**
     * Casts the target to DownloadListener, so a target that does not implement it throws
     * ClassCastException here and in onNodesLoaded.
     */
    @Override
    public void onJobIdsChanged(List<Long> result, boolean byError) {
        ((DownloadListener) delegate.getTarget()).onJobIdsChanged(result, byError);
    }

    ////////////////////////////////////////////////////////////////
    // adapting
    ////////////////////////////////////////////////////////////////
    public void addListener(DownloadStateListener listener) {
        // A DownloadStateListener is registered as a job listener on the manager, not on its
        // target. removeListener undoes this through removeJobListener.
        delegate.addJobListener(listener);
    }

    public void removeListener(DownloadStateListener listener) {
        delegate.removeJobListener(listener);
    }

    public File getDownloadFile(NodeModel node, int storageType) {
        return delegate.getLocalFile(node, storageType);
    }

    public void addCallback(DownloadJobListener callback) {
        // A DownloadJobListener is registered as a block listener, the counterpart of the job
        // listeners added by addListener.
        delegate.addBlockListener(callback);
    }

    public void removeCallback(DownloadJobListener callback) {
        delegate.removeBlockListener(callback);
    }

    ////////////////////////////////////////////////////////////////
    // cancel single
    ////////////////////////////////////////////////////////////////

    @Override public void cancel() {
        delegate.cancel();
    }

    @Override public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override public void release() {
        delegate.release();
    }
}
