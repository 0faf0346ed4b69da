/*
 * Process-wide registry that hands out one UploadedSyncHolder per account, creating it on the
 * first request with the database helper set through setHelper.
 */
package cloud.galrotro.sync;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import cloud.galrotro.sync.model.CloudAccount;

public class UploadedSyncCache {

    public static Map<CloudAccount, UploadedSyncHolder> syncs = new HashMap<>();

    public static OrmLiteSqliteOpenHelper dbHelper;

    /**
     * Synchronized so that two threads asking for the same new account share one holder. setHelper
     * must run first.
     */
    public synchronized static UploadedSyncHolder getSync(CloudAccount account) {
        UploadedSyncHolder existed = syncs.get(account);
        if (existed != null)
            return existed;
        existed = new UploadedSyncHolder(account, dbHelper);
        syncs.put(account, existed);
        return existed;
    }

    public static void setHelper(OrmLiteSqliteOpenHelper dbHelper) {
        UploadedSyncCache.dbHelper = dbHelper;
    }
}
