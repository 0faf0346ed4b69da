/*
 * Debounces content change notifications into one call to the transfer manager's startBackup. Each
 * onChange removes the pending backupTask and posts it again, so a burst of changes yields a
 * single backup five seconds after the last one.
 */
package app.backup.media;

import android.database.ContentObserver;

import app.common.util.ThreadUtils3;
import app.log.LogHelper;
import app.manager.GlobalManager;

public class MediaObserver extends ContentObserver
{
    public MediaObserver()
    {
        // A null Handler means onChange is called on whichever thread delivers the notification.
        super(null);
    }

    public final Runnable backupTask = new Runnable() {
        @Override
        public void run()
        {
            LogHelper.debugWithTag("MediaObserver", "Auto backup by MediaObserver.");
            GlobalManager.getInstance().getTransferManager().startBackup();
        }
    };

    @Override
    public void onChange(boolean selfChange)
    {
        // Debounce: each change restarts the delayed backup
        ThreadUtils3.removeCallbacks(backupTask);
        ThreadUtils3.postDelayed(backupTask, 5000L);
    }
}
