/*
 * Fans each backup callback out to every registered listener. Each override wraps its dispatch in
 * a Runnable and hands it to ThreadUtils3.post through postTask, so the caller only enqueues work.
 * The Runnable locks the listener set, copies it and calls the same method on each entry of the
 * copy. onBackupPrepared alone also writes the session's backupStats on the calling thread before
 * posting: it resets them, then records the group count and the byte size. Listeners are added and
 * removed through the one shared synchronized set.
 */
package backup.listener;

import app.cloud.upload.UploadJobInfo;
import app.cloud.upload.UploadQueue;
import app.common.util.ThreadUtils3;
import app.manager.GlobalManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerBroadcaster implements BackupListener
{
    /**
     * Being a set, adding the same listener twice registers it once, and call order is
     * unspecified. A callback may add or remove listeners, since dispatch iterates a copy of this
     * set.
     */
    public final Set<BackupListener> listeners = Collections.synchronizedSet(new HashSet<BackupListener>());

    /**
     * This takes effect for dispatches that have not yet copied the set; a dispatch already
     * looping over its copy won't call the new listener.
     */
    public void addListener(BackupListener l)
    {
        listeners.add(l);
    }

    public void clearListeners()
    {
        listeners.clear();
    }

    /**
     * Every callback funnels its dispatch through here, so the thread and timing of listener calls
     * are whatever ThreadUtils3.post provides.
     */
    public final void postTask(Runnable r)
    {
        ThreadUtils3.post(r);
    }

    public void removeListener(BackupListener l)
    {
        // A listener removed while a dispatch is iterating its copy still receives that event.
        listeners.remove(l);
    }

    public final void reportBackupGroup(final UploadQueue backupTasks)
    {
        try
        {
            // The group count is blockTotal plus blockDone, so blockTotal 3 and blockDone 2 record
            // 5. The empty catch swallows any exception from the session or stats, so
            // onBackupPrepared still reaches its dispatch.
            GlobalManager.getSession().backupStats.setGroup(backupTasks.blockTotal + backupTasks.blockDone);
        }
        catch (Exception e)
        {
        }
    }

    public final void reportBackupSize(final UploadQueue backupTasks)
    {
        try
        {
            // Records the queue's totalBytes as the run size; a failure is ignored the same way as
            // in reportBackupGroup.
            GlobalManager.getSession().backupStats.setSize(backupTasks.totalBytes);
        }
        catch (Exception e)
        {
        }
    }

    public final void resetBackupState()
    {
        try
        {
            // Clears the stats from the previous queue; a failure is ignored, so the report steps
            // after it still run.
            GlobalManager.getSession().backupStats.reset();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onBackupStart()
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                // This holds the same monitor that synchronizedSet locks in add and remove, for
                // the whole loop. addListener or removeListener called from another thread waits
                // until every callback here returns, while a callback on this thread re-enters the
                // lock freely.
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        // There is no catch here, so an exception thrown by one listener ends the
                        // loop and the listeners after it miss this event.
                        item.onBackupStart();
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupEnd()
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        item.onBackupEnd();
                    }
                }
            }
        });
    }

    @Override
    public void onBackupCancel()
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        item.onBackupCancel();
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupError(final Throwable ex)
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        // The Throwable is passed to listeners as it is; nothing here logs or
                        // rethrows it.
                        item.onBackupError(ex);
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupPrepared(final UploadQueue backupTasks)
    {
        // Reset must come before both reports so that group and size describe only this queue. All
        // three run on the caller's thread, so the stats are written before the dispatch is
        // posted.
        resetBackupState();
        reportBackupGroup(backupTasks);
        reportBackupSize(backupTasks);

        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        // Every listener receives the same backupTasks object rather than its own,
                        // so a change one listener makes to it is seen by the next.
                        item.onBackupPrepared(backupTasks);
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupProgress(final UploadQueue backupTasks)
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        item.onBackupProgress(backupTasks);
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupItem(final UploadQueue backupTasks)
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        item.onBackupItem(backupTasks);
                    }	
                }
            }
        });
    }

    @Override
    public void onBackupResult(final UploadJobInfo res)
    {
        postTask(new Runnable() {
            @Override
            public void run()
            {
                synchronized(listeners)
                {
                    for( BackupListener item : new ArrayList<>(listeners))
                    {
                        // Each result is dispatched by its own posted Runnable, so listeners see
                        // results in the order postTask runs those Runnables.
                        item.onBackupResult(res);
                    }	
                }
            }
        });
    }
}
