/*
 * Reads the phone's contacts from the Android contacts provider into ContactInfo objects keyed by
 * contact id. readContacts first loads group titles and then creates one ContactInfo per Contacts
 * row. It fills each one from the Data rows through readDataRow, which passes each row to a
 * ContactCursorReader method chosen by its mimetype. Finally it drops contacts that report empty
 * info. groupTitles and accountHolder are instance state set by loadGroups, so group rows only
 * resolve after loadGroups has run.
 */
package app.businesscard.restore;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.SparseArray;

import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;
import com.qihoo360.mobilesafe.businesscard.util.DbUtil;

import app.log.LogHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads contacts from Android's contact database.
 */
public class ContactReader {
    /**
     * Column order matters: loadContactData reads contact_id at index 1 and readDataRow reads
     * mimetype at index 2, so moving or inserting columns breaks both.
     */
    public static final String[] DATA_PROJECTION = {"_id", "contact_id",
            "mimetype", "raw_contact_id", "is_primary", "is_super_primary",
            "data_version", "data1", "data2", "data3", "data4", "data5",
            "data6", "data7", "data8", "data9", "data10", "data11", "data12",
            "data13", "data14", "data15", "data_sync1", "data_sync2",
            "data_sync3", "data_sync4"};

    public AccountHolder accountHolder;
    /**
     * Maps a group row id to its title. Each loadGroups call rebuilds it, and readDataRow uses it
     * to name group membership rows.
     */
    public SparseArray<String> groupTitles;

    /**
     * Read contacts from system's contact database.
     * @param cr     resolver to query.
     * @param source not used here.
     */
    public LinkedHashMap<Long, ContactInfo> readContacts(ContentResolver cr,
                                                  ContactSource source) {
        // Groups are loaded first because readDataRow needs groupTitles when it reaches group
        // membership rows.
        loadGroups(cr);
        LinkedHashMap<Long, ContactInfo> contacts = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(Contacts.CONTENT_URI, new String[]{
                    Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED
            }, null, null, null);
            // A null cursor returns an empty map at once and skips both data loading and
            // filtering.
            if (cursor == null) {
                return new LinkedHashMap<Long, ContactInfo>();
            }
            // LinkedHashMap keeps the provider's row order in the returned contacts.
            contacts = new LinkedHashMap<Long, ContactInfo>(cursor.getCount());
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String fullName = cursor.getString(1);
                String starred = cursor.getString(2);
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setId(contactId);
                contactInfo.setFullName(fullName);
                contactInfo.setStarred(starred);
                contacts.put(contactId, contactInfo);
            }
        } finally {
            // Runs on every path, including the early return, so the contacts cursor is closed.
            DbUtil.closeCursor(cursor);
        }
        // Photos are not loaded here, so photo rows are skipped while reading.
        loadContactData(cr, contacts, false);
        final Iterator<Map.Entry<Long, ContactInfo>> iter = contacts.entrySet().iterator();
        LogHelper.logToFile("begin_filter_invalid_contact_when_backup");
        while (iter.hasNext()) {
            ContactInfo tmp = iter.next().getValue();
            // Contacts whose isEmptyInfo check holds are removed through the iterator, which
            // avoids a ConcurrentModificationException, and each removed contact is logged.
            if (tmp.isEmptyInfo()) {
                iter.remove();
                LogHelper.logToFile(tmp.toString());
            }
        }
        LogHelper.logToFile("end_filter_invalid_contact_when_backup");
        return contacts;
    }

    /**
     * Source for contact read.
     */
    public interface ContactSource {
    }

    public int countContacts(ContentResolver cr) {
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                null, null, null);
        // A null cursor counts as zero contacts.
        int count = cursor != null ? cursor.getCount() : 0;
        DbUtil.closeCursor(cursor);
        return count;
    }

    public final void loadGroups(ContentResolver cr) {
        groupTitles = new SparseArray<String>();
        String[] projection = new String[]{
                Groups._ID,
                Groups.TITLE,
                Groups.ACCOUNT_NAME,
                Groups.ACCOUNT_TYPE
        };
        // Only groups not marked deleted are read.
        String selection = Groups.DELETED + "=?";
        String[] selectionArgs = new String[]{"0"};
        Cursor cursor = cr.query(Groups.CONTENT_URI, projection, selection, selectionArgs, null);
        // On a null cursor, groupTitles stays empty and accountHolder keeps its previous value.
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String title = cursor.getString(1);
            groupTitles.put(id, title);
            String accountName = cursor.getString(2);
            String accountType = cursor.getString(3);
            // Called for each group row, but it only creates the AccountHolder the first time.
            ensureDefaultAccount(accountName, accountType);
        }
        DbUtil.closeCursor(cursor);
    }

    public final void ensureDefaultAccount(String accountName, String accountType) {
        if (accountHolder == null) {
            accountHolder = new AccountHolder();
        }
    }

    public static class AccountHolder {
    }

    /**
     * Fills the given contacts, keyed by contact id, with their data rows.
     * Photo rows are only read when loadPhoto is set.
     */
    public final void loadContactData(ContentResolver cr,
                                 LinkedHashMap<Long, ContactInfo> contacts, boolean loadPhoto) {
        // Every data row in the provider is queried with no selection. Rows whose contact_id is
        // not in the map are skipped, so only the given contacts are filled. A null cursor leaves
        // the contacts unchanged.
        Cursor cursor = cr.query(Data.CONTENT_URI, DATA_PROJECTION, null, null, null);
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(1);
            ContactInfo contact = contacts.get(contactId);
            if (contact == null)
                continue;
            readDataRow(cursor, contact, loadPhoto);
        }
        DbUtil.closeCursor(cursor);
    }

    /**
     * Read one data row into the contact, dispatched by its mimetype.
     */
    public final void readDataRow(final Cursor data, ContactInfo info, boolean loadPhoto) {
        // A null cursor is ignored.
        if (data == null) {
            return;
        }
        // Index 2 is the mimetype column of DATA_PROJECTION. Each row goes to at most one reader,
        // and rows with an unknown mimetype are ignored.
        String type = data.getString(2);
        if (mContentItemTypePhoneV2.equals(type)) {
            ContactCursorReader.readPhone(data, info);
        } else if (mContentItemTypeName.equals(type)) {
            ContactCursorReader.readStructuredName(data, info);
        } else if (mContentItemTypeEmailV2.equals(type)) {
            ContactCursorReader.readEmail(data, info);
        } else if (mContentItemTypeAddressV2.equals(type)) {
            ContactCursorReader.readAddress(data, info);
        } else if (mContentItemTypeCompany.equals(type)) {
            ContactCursorReader.readCompany(data, info);
        } else if (mContentItemTypeWebsite.equals(type)) {
            ContactCursorReader.readWebsite(data, info);
        } else if (mContentItemTypeIm.equals(type)) {
            ContactCursorReader.readIm(data, info);
        } else if (mContentItemTypeEvent.equals(type)) {
            ContactCursorReader.readEvent(data, info);
        } else if (mContentItemTypeNote.equals(type)) {
            ContactCursorReader.readNote(data, info);
        } else if (loadPhoto && mContentItemTypePhoto.equals(type)) {
            ContactCursorReader.readPhoto(data, info);
        } else if (mContentItemTypeNickname.equals(type)) {
            ContactCursorReader.readNickname(data, info);
        } else if (mContentItemTypeSip.equals(type)) {
            ContactCursorReader.readSip(data, info);
        } else if (mContentItemTypeGroup.equals(type)) {
            // groupTitles comes from loadGroups and is null if that method has not yet run on this
            // reader.
            ContactCursorReader.readGroup(groupTitles, data, info);
        }
    }

    /**
     * Provider mimetype strings that are compared with each row's mimetype column.
     */
    private final static String mContentItemTypeName =
            "vnd.android.cursor.item/name";
    private final static String mContentItemTypePhoneV2 =
            "vnd.android.cursor.item/phone_v2";
    private final static String mContentItemTypeEmailV2 =
            "vnd.android.cursor.item/email_v2";
    private final static String mContentItemTypeAddressV2 =
            "vnd.android.cursor.item/postal-address_v2";
    private final static String mContentItemTypeCompany =
            "vnd.android.cursor.item/organization";
    private final static String mContentItemTypeWebsite =
            "vnd.android.cursor.item/website";
    private final static String mContentItemTypeIm =
            "vnd.android.cursor.item/im";
    private final static String mContentItemTypeEvent =
            "vnd.android.cursor.item/contact_event";
    private final static String mContentItemTypeNote =
            "vnd.android.cursor.item/note";
    private final static String mContentItemTypePhoto =
            "vnd.android.cursor.item/photo";
    private final static String mContentItemTypeNickname =
            "vnd.android.cursor.item/nickname";
    private final static String mContentItemTypeSip =
            "vnd.android.cursor.item/sip_address";
    private final static String mContentItemTypeGroup =
            "vnd.android.cursor.item/group_membership";

}
