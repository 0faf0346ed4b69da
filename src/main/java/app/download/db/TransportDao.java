/*
 * Builds and queries the transport views, which union an upload table with a download table and
 * tag each row with transport_type. The instance's tableName must name such a view, because the
 * query methods filter on transport_type and only the view adds that column. The count methods run
 * a compiled COUNT with eid bound, and return 0 for an empty eid. queryDownloads and queryUploads
 * combine unfinished rows (oldest first) and finished rows (newest finish first) into one
 * MergeCursor.
 */
package app.download.db;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.common.dialog.SqlUtils;
import app.transfer.db.TransportTable;

public class TransportDao {

    public String tableName;

    public TransportDao(String tableName) {
        this.tableName = tableName;
    }

    // Rows of the upload table get transport_type 1, rows of the download table get 2
    public static final void createTransportView(SQLiteDatabase db, String viewName, String downloadTable, String uploadTable) {
        // Both SELECTs use the same column list from TransportTable, which UNION ALL needs so the
        // columns line up. IF NOT EXISTS leaves an existing view unchanged, so a change to the
        // column list only takes effect after the view is dropped, as onUpgrade does for version
        // 1.
        String columns = SqlUtils.joinWithComma(TransportTable.transportColumns);

        String createDownloadViewSql = new StringBuffer("CREATE VIEW IF NOT EXISTS ").append(viewName)
                .append(" AS ")
                .append("SELECT ")
                .append(columns)
                .append(",")
                .append(1)
                .append(" AS ")
                .append("transport_type")
                .append(" FROM ")
                .append(uploadTable)
                .append(" UNION ALL ")
                .append("SELECT ")
                .append(columns)
                .append(",")
                .append(2)
                .append(" AS ")
                .append("transport_type")
                .append(" FROM ")
                .append(downloadTable)
                .toString();

        db.execSQL(createDownloadViewSql);

    }

    /**
     * Counts rows of the eid whose status is not 10000. The statement is closed in finally,
     * whether the query returns or throws.
     */
    public long countUnfinished(SQLiteDatabase db, String eid) {
        if (TextUtils.isEmpty(eid))
            return 0;

        StringBuffer sb = new StringBuffer("SELECT COUNT(_ID) FROM ").append(tableName)
                .append(" WHERE ").append("eid")
                .append("=?")
                .append(" AND ").append("status")
                .append("!=").append(10000);

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sb.toString());
            statement.bindString(1, eid);
            return statement.simpleQueryForLong();
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    /**
     * The status is appended as an integer literal, so only eid is bound as a parameter.
     * countPending, countActive and countWaiting are this call with the fixed codes 1000, 1010 and
     * 1020.
     */
    public final long countByEidAndStatus(SQLiteDatabase db, String eid, int status) {
        if (TextUtils.isEmpty(eid))
            return 0;

        StringBuffer sb = new StringBuffer("SELECT COUNT(_ID) FROM ").append(tableName)
                .append(" WHERE ").append("eid")
                .append("=?")
                .append(" AND ").append("status")
                .append("=").append(status);

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sb.toString());
            statement.bindString(1, eid);
            return statement.simpleQueryForLong();
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    public final long countPending(SQLiteDatabase db, String eid) {
        return countByEidAndStatus(db, eid, 1000);
    }

    public final long countActive(SQLiteDatabase db, String eid) {
        return countByEidAndStatus(db, eid, 1010);
    }

    public final long countWaiting(SQLiteDatabase db, String eid) {
        return countByEidAndStatus(db, eid, 1020);
    }

    /**
     * Rows come newest finish_time first. transport_type 2 selects the rows that came from the
     * download table.
     */
    public final Cursor queryFinishedDownloads(SQLiteDatabase db, String eid) {
        return db.query(tableName,
                TransportTable.transportQueryColumns,
                "eid=? AND status=10000 AND transport_type=2",
                new String[] {
                        eid
                },
                null,
                null,
                "finish_time DESC");
    }

    /**
     * Because transport_type limits the rows to one source table, ordering by _id ascending puts
     * the earliest inserted row first.
     */
    public final Cursor queryUnfinishedDownloads(SQLiteDatabase db, String eid) {
        return db.query(tableName,
                TransportTable.transportQueryColumns,
                "eid=? AND status!=10000 AND transport_type=2",
                new String[] {
                        eid
                },
                null,
                null,
                "_id ASC");
    }

    public final Cursor queryFinishedUploads(SQLiteDatabase db, String eid) {
        return db.query(tableName,
                TransportTable.transportQueryColumns,
                "eid=? AND status=10000 AND transport_type=1",
                new String[] {
                        eid
                },
                null,
                null,
                "finish_time DESC");
    }

    public final Cursor queryUnfinishedUploads(SQLiteDatabase db, String eid) {
        return db.query(tableName,
                TransportTable.transportQueryColumns,
                "eid=? AND status!=10000 AND transport_type=1",
                new String[] {
                        eid
                },
                null,
                null,
                "_id ASC");
    }

    /**
     * Both queries run before merging. The MergeCursor lists every unfinished row before any
     * finished row, and closing it closes both underlying cursors.
     */
    public final Cursor queryDownloads(SQLiteDatabase db, String eid) {
        Cursor unfinished = queryUnfinishedDownloads(db, eid);
        Cursor finished = queryFinishedDownloads(db, eid);

        return new MergeCursor(new Cursor[] {
                unfinished,
                finished
        });
    }

    /**
     * Upload counterpart of queryDownloads, with the same ordering and closing behaviour.
     */
    public final Cursor queryUploads(SQLiteDatabase db, String eid) {
        Cursor unfinished = queryUnfinishedUploads(db, eid);
        Cursor finished = queryFinishedUploads(db, eid);

        return new MergeCursor(new Cursor[] {
                unfinished,
                finished
        });
    }

}
