/*
 * Two-call contract for starting and stopping a media backup run.
 */
package app.backup.media;

public interface BackupCallback {

    void startBackup();

    void stopBackup();

}
