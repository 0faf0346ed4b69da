package com.qihoo.cloudisk.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts provider for tests: raw contacts, their data rows and groups in an in-memory
 * SQLite database, with the column names of ContactsContract (one contact per raw contact, its name
 * the StructuredName display name).
 */
public class FakeContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        for (int i = 1; i <= 4; i++) {
            data.append(", data_sync").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " aggregation_mode INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, display_name TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT,"
                + " group_visible INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, sourceid TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, starred, _id AS name_raw_contact_id FROM raw_contacts WHERE deleted = 0");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id FROM data");
        return true;
    }

    static String table(Uri uri, boolean write) {
        String path = uri.getPathSegments().get(0);
        switch (path) {
            case "contacts": return "contacts";
            case "raw_contacts": return "raw_contacts";
            case "groups": return "groups";
            case "data": return write ? "data" : "data_view";
            default: throw new IllegalArgumentException("not served: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri, false), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, true);
        long id = db.insert(table, null, values);
        if ("data".equals(table)
                && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString("data1"));
            db.update("raw_contacts", name, "_id=?", new String[] {values.getAsString("raw_contact_id")});
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri, true), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, true), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a contact the way the contacts app stores one: a raw contact, its name and phone rows. */
    public long addContact(String name, String... phones) {
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        long id = db.insert("raw_contacts", null, raw);
        ContentValues n = new ContentValues();
        n.put("raw_contact_id", id);
        n.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        n.put("data1", name);
        n.put("data2", name);
        db.insert("data", null, n);
        for (String phone : phones) {
            ContentValues p = new ContentValues();
            p.put("raw_contact_id", id);
            p.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            p.put("data1", phone);
            p.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            db.insert("data", null, p);
        }
        return id;
    }
}
