/*
 * Stores uploaded items in an ORMLite table and keeps the sync-finished flag in per-account
 * preferences. Subclasses supply only convert, which turns a generic UploadedItem into the table's
 * row type before saveAll writes it. Every query and delete is scoped by the account's qid and eid
 * columns. The preference key is fixed per instance, so the image and video handlers keep separate
 * flags.
 */
package cloud.galrotro.sync;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import app.backup.AutoBackupPrefs;
import app.backup.common.PreferenceStore;
import app.common.dialog.Preconditions;
import app.log.LogHelper;
import app.manager.GlobalManager;
import cloud.galrotro.sync.model.CloudAccount;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public abstract class UploadedDbHandlerImpl<T extends UploadedItem> implements UploadedDbHandler {

    public AutoBackupPrefs prefs;
    public RuntimeExceptionDao<T, Integer> dao;
    public String syncFinishedKey;

    public UploadedDbHandlerImpl(RuntimeExceptionDao<T, Integer> dao, String syncFinishKey) {
        this.dao = dao;
        this.syncFinishedKey = syncFinishKey;
    }

    @Override
    public void saveAll(final Collection<UploadedItem> items) {
        LogHelper.debugWithTag("UploadedDbHandlerImpl", "start to insert");
        // Runs the whole loop as one ORMLite batch task. RuntimeExceptionDao wraps any
        // SQLException in a RuntimeException, so the checked exception the interface declares is
        // not thrown from here.
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (UploadedItem item : items) {
                    // createOrUpdate updates a row whose id already exists instead of inserting a
                    // second one.
                    dao.createOrUpdate(convert(item));
                }
                return null;
            }
        });
        LogHelper.debugWithTag("UploadedDbHandlerImpl", "insert success");
    }

    public abstract T convert(UploadedItem item);

    @Override
    public void setSyncFinished(CloudAccount account, boolean isSyncFinished) {
        getHandler(account).putBoolean(syncFinishedKey, isSyncFinished);
    }

    @Override
    public void deleteByAccount(CloudAccount account) throws SQLException {
        DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
        // Only this account's rows are removed, and rows of other accounts in the same table stay.
        deleteBuilder.setWhere(deleteBuilder.where().eq("qid", account.getQid()).and().eq("eid", account.getEid()));
        dao.delete(deleteBuilder.prepare());
    }

    @Override
    public Collection<T> queryByHash(CloudAccount account, String fHash) throws SQLException {
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.setWhere(queryBuilder.where()
                .eq("qid", account.getQid())
                .and().eq("eid", account.getEid())
                .and().eq("fhash", fHash));
        return dao.query(queryBuilder.prepare());
    }

    @Override
    public boolean isSyncFinished(CloudAccount account) {
        // An account with no stored flag counts as not finished, so its first sync runs.
        return getHandler(account).getBoolean(syncFinishedKey, false);
    }

    @Override
    public Collection<T> queryPage(CloudAccount account, int pageIndex, int pageSize) throws SQLException {
        // A negative page is rejected. The page becomes a row offset: page 3 with size 50 skips
        // 150 rows and returns at most 50.
        Preconditions.checkArgument(pageIndex >= 0, "page should >= 0");
        QueryBuilder<T, Integer> builder = dao.queryBuilder();
        builder.setWhere(builder.where()
                .eq("qid", account.getQid())
                .and().eq("eid", account.getEid()));
        builder.offset((long) (pageIndex * pageSize));
        builder.limit((long) pageSize);
        return dao.query(builder.prepare());
    }

    public AutoBackupPrefs getHandler(CloudAccount account) {
        // The preferences object is built on the first call from that call's account, and every
        // later call returns it unchanged.
        if (prefs == null) {
            prefs = new AutoBackupPrefs(GlobalManager.getAppContext(),
                    PreferenceStore.getPrefsName(account.getQid(), account.getEid()));
        }
        return prefs;
    }
}
