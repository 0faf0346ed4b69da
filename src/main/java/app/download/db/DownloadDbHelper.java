/*
 * Opens and versions the transfer database. On first creation it builds task tables for two
 * download kinds and three upload kinds, two views that each union an upload table with a download
 * table, and two node tables. Both database getters point SQLite's temporary storage at a
 * databaseTemp folder in the app files directory the first time either one succeeds. A static flag
 * shared by all helper instances records that this has happened. onUpgrade drops or alters tables
 * according to the old version and then calls createTables, so tables that survive the upgrade are
 * passed to it again.
 */
package app.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.transfer.db.BlockTable;
import app.transfer.db.UpdateTable;

import java.io.File;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public Context context;

    public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static boolean tempDirConfigured = false;

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The directory is created first with mkdir, whose result is ignored, so a folder that
        // already exists is fine.
        synchronized (this) {
            if (!tempDirConfigured) {
                try {
                    File dir = new File(context.getFilesDir(), "databaseTemp/");
                    dir.mkdir();
                    super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '" + dir.getAbsolutePath() + "'");
                    tempDirConfigured = true;
                    return super.getReadableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // This follows the same sequence as getReadableDatabase, so whichever getter runs first
        // configures the temp directory.
        synchronized (this) {
            if (!tempDirConfigured) {
                try {
                    File dir = new File(context.getFilesDir(), "databaseTemp/");
                    dir.mkdir();
                    super.getWritableDatabase().execSQL("PRAGMA temp_store_directory = '" + dir.getAbsolutePath() + "'");
                    tempDirConfigured = true;
                    return super.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.getWritableDatabase();
    }

    /**
     * Errors are printed and swallowed, so one failed drop does not stop the drops that follow it
     * in onUpgrade.
     */
    public final void dropTable(SQLiteDatabase db, String table) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike dropTable, this catches only SQLException, so other runtime errors propagate to the
     * caller.
     */
    public final void dropView(SQLiteDatabase db, String view) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + view);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops both node tables and the update-key table derived from the name node, which is the
     * table NodeKeyDao uses for that node name.
     */
    public final void dropNodeTables(SQLiteDatabase db) {
        dropTable(db, "node");
        dropTable(db, UpdateTable.updateTableName("node"));
        dropTable(db, "nodo_caja_fuerte");
    }

    /**
     * Download kinds go through TaskDao and upload kinds through TaskDao2. The views are created
     * after the tables they select from, because each view unions a paired upload table and
     * download table.
     */
    public final void createTables(SQLiteDatabase db) {
        TaskDao.createTables(db, "download");
        TaskDao.createTables(db, "safe_box_download");
        TaskDao2.createTables(db, "upload");
        TaskDao2.createTables(db, "backup_upload");
        TaskDao2.createTables(db, "safe_box_upload");
        TransportDao.createTransportView(db, "transport", "download", "upload");
        TransportDao.createTransportView(db, "safe_box_transport", "safe_box_download", "safe_box_upload");
        FileDao.createTable(db, "node");
        FileDao.createTable(db, "nodo_caja_fuerte");
    }

    /**
     * The branches are chosen by the old version alone. Version 1 drops everything, 2 to 5
     * drop the node tables, and 2 to 8 add the scid column. Any newer version only runs
     * createTables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            dropTable(db, "download");
            dropTable(db, BlockTable.blockTableName("download"));
            dropTable(db, "safe_box_download");
            dropTable(db, BlockTable.blockTableName("safe_box_download"));
            dropTable(db, "upload");
            dropTable(db, BlockTable.blockTableName("upload"));
            dropTable(db, "safe_box_upload");
            dropTable(db, BlockTable.blockTableName("safe_box_upload"));
            dropNodeTables(db);
            dropView(db, "transport");
            dropView(db, "safe_box_transport");
        } else if (oldVersion == 2) {
            dropNodeTables(db);
        } else if (oldVersion == 3) {
            dropNodeTables(db);
        } else if (oldVersion == 4) {
            dropNodeTables(db);
        } else if (oldVersion == 5) {
            dropNodeTables(db);
        }
        if (oldVersion >= 2 && oldVersion <= 8) {
            try {
                // If download already has scid, this line throws and safe_box_download is left to
                // the retry below. If both statements succeed, the retry throws a duplicate-column
                // error, which is printed and ignored.
                db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT", "download", "scid"));
                db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT", "safe_box_download",
                        "scid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retried on its own in case the first statement above already failed
            try {
                db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT", "safe_box_download",
                        "scid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs for every old version, so the tables dropped above are recreated.
        createTables(db);
    }

}
