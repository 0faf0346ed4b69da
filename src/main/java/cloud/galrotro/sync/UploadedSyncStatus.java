/*
 * Read-only view of a sync: whether it has finished, and the store holding its items.
 */
package cloud.galrotro.sync;

public interface UploadedSyncStatus {

    boolean isFinished();

    UploadedDbHandler getDbHandler();
}
