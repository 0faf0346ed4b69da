/*
 * Keeps one update key per eid and nid pair, in the update table derived from a node name;
 * createTable builds that table with the key columns from UpdateTable. saveUpdateKey first reads
 * the stored key through getUpdateKey, then inserts, updates or does nothing.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.transfer.db.UpdateTable;

public class NodeKeyDao {

    public final String tableName;

    public NodeKeyDao(String nodeName) {
        tableName = UpdateTable.updateTableName(nodeName);

    }

    public static void createTable(SQLiteDatabase db, String nodeName) {
        String tableName = UpdateTable.updateTableName(nodeName);

        SqlUtils.createTableFromColumnsWithKey(db, tableName, UpdateTable.updateColumns, UpdateTable.updateKeyColumns);
    }

    /**
     * Returns without writing if any argument is empty. An empty stored key means there is no row
     * yet, so one is inserted. An equal key skips the write, and a different key updates that
     * pair's row.
     */
    public void saveUpdateKey(SQLiteDatabase db, String eid, String nid, String updateKey) {
        if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(nid) || TextUtils.isEmpty(updateKey))
            return;

        ContentValues values = new ContentValues();
        values.put("update_key", updateKey);

        String currentUpdateKey = getUpdateKey(db, eid, nid);

        if (TextUtils.isEmpty(currentUpdateKey)) {
            values.put("eid", eid);
            values.put("nid", nid);
            db.insert(tableName, null, values);
        } else {

            if (currentUpdateKey.equals(updateKey))
                return;

            String where = "eid=? AND nid=?";
            db.update(tableName, values, where, new String[] {
                    eid,
                    nid
            });

        }

    }

    /**
     * Returns an empty string for empty arguments or when no row matches. Otherwise it returns the
     * third column of updateKeyQueryColumns from the first matching row.
     */
    public String getUpdateKey(SQLiteDatabase db, String eid, String nid) {
        if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(nid))
            return "";

        Cursor cur = null;
        try {
            cur = db.query(tableName, UpdateTable.updateKeyQueryColumns, "eid=? AND nid=?", new String[] {
                    eid,
                    nid
            }, null, null, null);

            if (cur.moveToNext())
                return cur.getString(2);

            return "";
        } finally {
            IoUtils.closeQuietly(cur);
        }

    }

}
