/*
 * Contract for the local store of uploaded items per account. It covers batch saving, paged and
 * hash lookups, deleting an account's rows, and a persisted flag that records whether a full
 * server sync has finished.
 */
package cloud.galrotro.sync;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.UploadedItem;

import cloud.galrotro.sync.model.CloudAccount;

import java.sql.SQLException;
import java.util.Collection;

public interface UploadedDbHandler {

    void saveAll(Collection<UploadedItem> items) throws SQLException;

    void setSyncFinished(CloudAccount account, boolean isSyncFinished);

    void deleteByAccount(CloudAccount account) throws SQLException;

    boolean isSyncFinished(CloudAccount account);

    Collection<? extends UploadedItem> queryByHash(CloudAccount account, String fHash) throws SQLException;

    Collection<? extends UploadedItem> queryPage(CloudAccount account, int offset, int count) throws SQLException;

}
