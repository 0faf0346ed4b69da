/*
 * Restores contacts from a vCard file into the Android contacts provider, adding only what the
 * device lacks. restoreContacts first loads the device's group titles and an account from the
 * groups table, then parses the file into ContactInfo objects. For each parsed contact it looks up
 * an existing contact by display name, loads that contact's data rows, and diffs the two through
 * ContactDiff. Items the diff marks with type 1 become insert operations, and each contact's
 * operations are applied as one batch while a ProgressListener receives running counts.
 * groupTitles and account are shared state that loadGroups must fill before contact data is read
 * or group memberships are written.
 */
package com.qihoo.cloudisk.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.cloudisk.utils.log.LogUtil;
import com.qihoo360.mobilesafe.businesscard.model.AddressInfo;
import com.qihoo360.mobilesafe.businesscard.model.CompanyInfo;
import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;
import com.qihoo360.mobilesafe.businesscard.model.EmailInfo;
import com.qihoo360.mobilesafe.businesscard.model.EventInfo;
import com.qihoo360.mobilesafe.businesscard.model.GroupInfo;
import com.qihoo360.mobilesafe.businesscard.model.ImInfo;
import com.qihoo360.mobilesafe.businesscard.model.NicknameInfo;
import com.qihoo360.mobilesafe.businesscard.model.NoteInfo;
import com.qihoo360.mobilesafe.businesscard.model.PhoneInfo;
import com.qihoo360.mobilesafe.businesscard.model.PhotoInfo;
import com.qihoo360.mobilesafe.businesscard.model.SipInfo;
import com.qihoo360.mobilesafe.businesscard.model.WebsiteInfo;
import com.qihoo360.mobilesafe.businesscard.util.DataUtils;
import com.qihoo360.mobilesafe.businesscard.util.DbUtil;
import com.qihoo360.mobilesafe.businesscard.vcard.VCardEntryHandler;
import com.qihoo360.mobilesafe.businesscard.vcard.VCardParser_V21;
import com.qihoo360.mobilesafe.businesscard.vcard.VNodeBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContactRestore {
    /**
     * Projection for data-row queries; it is positional, and loadContactData reads the mimetype at
     * index 2, so reordering the first entries would break that dispatch and whatever the field
     * readers read by index.
     */
    private static final String[] DATA_COLUMNS = {"_id", "contact_id", "mimetype", "raw_contact_id", "is_primary", "is_super_primary", "data_version", "data1", ContactsContract.RawContacts.Data.DATA2, ContactsContract.RawContacts.Data.DATA3, ContactsContract.RawContacts.Data.DATA4, ContactsContract.RawContacts.Data.DATA5, ContactsContract.RawContacts.Data.DATA6, ContactsContract.RawContacts.Data.DATA7, ContactsContract.RawContacts.Data.DATA8, ContactsContract.RawContacts.Data.DATA9, ContactsContract.RawContacts.Data.DATA10, ContactsContract.RawContacts.Data.DATA11, ContactsContract.RawContacts.Data.DATA12, ContactsContract.RawContacts.Data.DATA13, ContactsContract.RawContacts.Data.DATA14, ContactsContract.RawContacts.Data.DATA15, ContactsContract.RawContacts.Data.SYNC1, ContactsContract.RawContacts.Data.SYNC2, ContactsContract.RawContacts.Data.SYNC3, ContactsContract.RawContacts.Data.SYNC4};
    /**
     * Set only once, by the first group row loadGroups sees, and later passed to group-membership
     * operations; it stays null when no group rows exist.
     */
    private Account account;
    /**
     * Maps group row id to group title, rebuilt on every loadGroups call and used both to read
     * existing memberships and to write new ones.
     */
    private SparseArray<String> groupTitles;

    class ContactWriteException extends Exception {
        ContactWriteException() {
        }
    }

    /**
     * From the calls in restoreContacts, onProgress receives processed count, added count and
     * total, and onFinish receives total, added, total, updated and unchanged.
     */
    interface ProgressListener {
        void onFinish(int i, int i2, int i3, int i4, int i5);

        void onProgress(int i, int i2, int i3);
    }

    /**
     * Holds the account name and type copied from a groups row.
     */
    static class Account {
        String accountName;
        String accountType;

        Account() {
        }
    }

    /**
     * Keeps the first account it is given and ignores later calls, even when that first pair holds
     * nulls.
     */
    private void rememberAccount(String str, String str2) {
        if (this.account == null) {
            this.account = new Account();
            this.account.accountName = str;
            this.account.accountType = str2;
        }
    }

    /**
     * Fills groupTitles with every non-deleted group and remembers the account of the first row;
     * query errors are logged and leave the map empty or partly filled instead of failing the
     * restore.
     */
    private void loadGroups(ContentResolver contentResolver) {
        this.groupTitles = new SparseArray<>();
        Cursor cursor = null;
        try {
            try {
                cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id", "title", "account_name", "account_type"}, "deleted=?", new String[]{"0"}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int i = cursor.getInt(0);
                        String string = cursor.getString(1);
                        this.groupTitles.put(i, string);
                        rememberAccount(cursor.getString(2), cursor.getString(3));
                    }
                }
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logException(e);
                if (cursor == null) {
                    return;
                }
            }
            DbUtil.closeCursor(cursor);
        } catch (Throwable th) {
            if (cursor != null) {
                DbUtil.closeCursor(cursor);
            }
            throw th;
        }
    }

    /**
     * Probes write access by inserting a raw contact with no account and deleting it again by its
     * parsed id; it returns true only when the insert yields a uri and the delete reports at least
     * one row. Exceptions from the provider are not caught here.
     */
    public boolean canInsertRawContact(ContentResolver contentResolver) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("account_type");
        contentValues.putNull("account_name");
        Uri insert = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
        if (insert == null) {
            return false;
        }
        return contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{String.valueOf(ContentUris.parseId(insert))}) > 0;
    }

    /**
     * Restores every contact in the vCard file at the given path; the path is read twice, once to
     * count cards and once to parse them.
     */
    public void restoreContacts(ContentResolver contentResolver, String str, ProgressListener progressListener) {
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        // Groups must be loaded before any contact is matched, because loadContactData and the
        // group-membership operations both read groupTitles.
        loadGroups(contentResolver);
        List<ContactInfo> parseVCardFile = parseVCardFile(new File(str));
        int size = parseVCardFile.size();
        LogUtil.logMessage("begin_restore_contact");
        // added, updated, unchanged and processed contacts
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        for (ContactInfo contactInfo : parseVCardFile) {
            // A null result means no existing contact shares the display name, or the lookup
            // failed, and the contact is then treated as new.
            ContactInfo findMatchingContact = findMatchingContact(contentResolver, contactInfo);
            boolean isNewContact;
            if (findMatchingContact == null) {
                // These two inserts must be the first operations in the batch: the name insert
                // back-references the raw contact at index 0 for its raw_contact_id.
                addRawContactOperation(contentResolver, contactInfo, arrayList);
                addDisplayNameOperation(contactInfo, arrayList);
                isNewContact = true;
            } else {
                isNewContact = false;
            }
            // The result is keyed by data kind, and each value lists that kind's differing items.
            Map<Integer, List<ContactDiff.DiffItem>> diffContacts = ContactDiff.diffContacts(findMatchingContact, contactInfo);
            // A contact with no differences counts as unchanged. Otherwise it counts as added or
            // updated, depending on whether a match was found, unless its batch fails.
            if (diffContacts.size() > 0) {
                for (Map.Entry<Integer, List<ContactDiff.DiffItem>> entry : diffContacts.entrySet()) {
                    List<ContactDiff.DiffItem> value = entry.getValue();
                    if (value != null && value.size() != 0) {
                        // The key selects the data kind, which the cast in each case matches, for
                        // example 0 for email, 1 for phone and 11 for group membership. Only items
                        // whose type is 1 produce an insert, so other item types create no
                        // operation and existing device data is never updated or removed here.
                        // Keys outside 0 to 11 are ignored.
                        switch (entry.getKey().intValue()) {
                            case 0:
                                for (ContactDiff.DiffItem diffItem : value) {
                                    if (diffItem.type == 1) {
                                        ContactProviderOps.addEmailOperation(findMatchingContact, (EmailInfo) diffItem.value, arrayList);
                                    }
                                }
                                break;
                            case 1:
                                for (ContactDiff.DiffItem diffItem2 : value) {
                                    if (diffItem2.type == 1) {
                                        ContactProviderOps.addPhoneOperation(findMatchingContact, (PhoneInfo) diffItem2.value, arrayList);
                                    }
                                }
                                break;
                            case 2:
                                for (ContactDiff.DiffItem diffItem3 : value) {
                                    if (diffItem3.type == 1) {
                                        ContactProviderOps.addNicknameOperation(findMatchingContact, (NicknameInfo) diffItem3.value, arrayList);
                                    }
                                }
                                break;
                            case 3:
                                for (ContactDiff.DiffItem diffItem4 : value) {
                                    if (diffItem4.type == 1) {
                                        ContactProviderOps.addCompanyOperation(findMatchingContact, (CompanyInfo) diffItem4.value, arrayList);
                                    }
                                }
                                break;
                            case 4:
                                for (ContactDiff.DiffItem diffItem5 : value) {
                                    if (diffItem5.type == 1) {
                                        // Addresses are the one kind that also receive the parsed
                                        // contact's vCard type.
                                        ContactProviderOps.addAddressOperation(findMatchingContact, (AddressInfo) diffItem5.value, contactInfo.getVCardType(), arrayList);
                                    }
                                }
                                break;
                            case 5:
                                for (ContactDiff.DiffItem diffItem6 : value) {
                                    if (diffItem6.type == 1) {
                                        ContactProviderOps.addImOperation(findMatchingContact, (ImInfo) diffItem6.value, arrayList);
                                    }
                                }
                                break;
                            case 6:
                                for (ContactDiff.DiffItem diffItem7 : value) {
                                    if (diffItem7.type == 1) {
                                        ContactProviderOps.addNoteOperation(findMatchingContact, (NoteInfo) diffItem7.value, arrayList);
                                    }
                                }
                                break;
                            case 7:
                                for (ContactDiff.DiffItem diffItem8 : value) {
                                    if (diffItem8.type == 1) {
                                        ContactProviderOps.addPhotoOperation(findMatchingContact, (PhotoInfo) diffItem8.value, arrayList);
                                    }
                                }
                                break;
                            case 8:
                                for (ContactDiff.DiffItem diffItem9 : value) {
                                    if (diffItem9.type == 1) {
                                        ContactProviderOps.addWebsiteOperation(findMatchingContact, (WebsiteInfo) diffItem9.value, arrayList);
                                    }
                                }
                                break;
                            case 9:
                                for (ContactDiff.DiffItem diffItem10 : value) {
                                    if (diffItem10.type == 1) {
                                        ContactProviderOps.addEventOperation(findMatchingContact, (EventInfo) diffItem10.value, arrayList);
                                    }
                                }
                                break;
                            case 10:
                                for (ContactDiff.DiffItem diffItem11 : value) {
                                    if (diffItem11.type == 1) {
                                        ContactProviderOps.addSipOperation(findMatchingContact, (SipInfo) diffItem11.value, arrayList);
                                    }
                                }
                                break;
                            case 11:
                                for (ContactDiff.DiffItem diffItem12 : value) {
                                    if (diffItem12.type == 1) {
                                        // Group membership needs the group titles, the resolver
                                        // and the remembered account in addition to the contact
                                        // and item.
                                        ContactProviderOps.addGroupMembershipOperation(this.groupTitles, findMatchingContact, (GroupInfo) diffItem12.value, arrayList, contentResolver, this.account);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (isNewContact) {
                    i++;
                } else {
                    i2++;
                }
            } else {
                i3++;
            }
            // The batch is applied even when the diff is empty, so a new contact with nothing to
            // diff still gets its raw contact and name rows.
            try {
                contentResolver.applyBatch("com.android.contacts", arrayList);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
                LogUtil.logException(e);
                // The decrement mirrors the increment above, so a failed batch is counted neither
                // as added nor as updated, and also not as unchanged.
                if (diffContacts.size() > 0) {
                    if (isNewContact) {
                        i--;
                    } else {
                        i2--;
                    }
                }
            } finally {
                // Clearing after every contact gives each contact its own batch, which keeps the
                // back-reference index 0 pointing at that contact's raw contact insert.
                arrayList.clear();
            }
            // The processed count only advances when a listener exists, so it is meaningful only
            // for listener callbacks.
            if (progressListener != null) {
                i4++;
                progressListener.onProgress(i4, i, size);
            }
        }
        if (progressListener != null) {
            // The total is the number of parsed cards, not the count from countVCards, so cards
            // the parser drops are excluded from it.
            progressListener.onFinish(size, i, size, i2, i3);
        }
        LogUtil.logMessage("end_restore_contact");
    }

    /**
     * Queues the raw contact insert for a new contact. Both the account and no-account branches
     * set aggregation_mode 3, the provider's disabled mode, so the restored raw contact is not
     * auto-joined with other contacts.
     */
    private void addRawContactOperation(ContentResolver contentResolver, ContactInfo contactInfo, ArrayList<ContentProviderOperation> arrayList) {
        ContentProviderOperation.Builder newInsert = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        // A raw contact keeps an account only when both name and type are non-empty; if either is
        // missing it is stored as a local contact with no account.
        if (DataUtils.isEmpty(contactInfo.getAccount_name()) || DataUtils.isEmpty(contactInfo.getAccount_type())) {
            newInsert.withValue("account_name", null);
            newInsert.withValue("account_type", null);
            newInsert.withValue("aggregation_mode", 3);
        } else {
            newInsert.withValue("account_name", contactInfo.getAccount_name());
            newInsert.withValue("account_type", contactInfo.getAccount_type());
            newInsert.withValue("aggregation_mode", 3);
            if ("com.google".equals(contactInfo.getAccount_type())) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups.SOURCE_ID}, "title=?", new String[]{"System Group: My Contacts"}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        cursor.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logException(e);
                } finally {
                    DbUtil.closeCursor(cursor);
                }
            }
        }
        // Starred is written only when the parsed value is non-empty, converted to an int through
        // DataUtils.str2Int.
        if (!DataUtils.isEmpty(contactInfo.getStarred())) {
            newInsert.withValue(ContactsContract.RawContacts.STARRED, Integer.valueOf(DataUtils.str2Int(contactInfo.getStarred())));
        }
        arrayList.add(newInsert.build());
    }

    /**
     * Gathers the parsed contact's phone numbers into a set, which collapses duplicate numbers,
     * and passes them with the name parts to the display-name lookup.
     */
    private ContactInfo findMatchingContact(ContentResolver contentResolver, ContactInfo contactInfo) {
        HashSet<String> hashSet = new HashSet<>();
        LinkedHashSet<PhoneInfo> phoneNumbers = contactInfo.getPhoneNumbers();
        if (!DataUtils.isEmpty(phoneNumbers)) {
            Iterator<PhoneInfo> it = phoneNumbers.iterator();
            while (it.hasNext()) {
                hashSet.add(it.next().getNumber());
            }
        }
        return queryMatchingContact(contentResolver, contactInfo.getDisplayName(), contactInfo.getFirstName(), contactInfo.getMiddleName(), contactInfo.getLastName(), hashSet);
    }

    /**
     * Returns the first contact whose display name matches, filled with its data rows including
     * photos, or null when no row matches. A thrown exception is logged and returns whatever
     * contactInfo held at that point, usually null.
     */
    private ContactInfo queryMatchingContact(ContentResolver contentResolver, String str, String str2, String str3, String str4, HashSet<String> hashSet) {
        Cursor cursor = null;
        ContactInfo contactInfo = null;
        try {
            try {
                boolean z = true;
                // Phone numbers are considered only when first, middle and last name are all
                // empty, since a contact without a structured name may carry a number as its
                // display name.
                if (!TextUtils.isEmpty(str2) || !TextUtils.isEmpty(str3) || !TextUtils.isEmpty(str4)) {
                    z = false;
                }
                // Each number is escaped and added as an extra alternative; for numbers 123 and
                // 456 the selection becomes display_name=? or display_name='123' or
                // display_name='456', with the display name as the one bound argument.
                if (z && hashSet.size() > 0) {
                    String[] strArr = new String[hashSet.size()];
                    Iterator<String> it = hashSet.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        String number = it.next();
                        strArr[i] = "display_name=" + (number == null ? "null" : DatabaseUtils.sqlEscapeString(number));
                        i++;
                    }
                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name", "name_raw_contact_id"}, "display_name=? or " + TextUtils.join(" or ", strArr), new String[]{str}, null);
                } else {
                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name", "name_raw_contact_id"}, "display_name=?", new String[]{str}, null);
                }
                // Only the first matching row is used, so when several contacts share a name the
                // provider's row order decides which one is diffed.
                if (cursor != null && cursor.moveToNext()) {
                    contactInfo = new ContactInfo();
                    contactInfo.setId(cursor.getLong(0));
                    contactInfo.setFullName(cursor.getString(1));
                    contactInfo.setDefaultRawId(cursor.getLong(2));
                    loadContactData(contentResolver, contactInfo, true);
                }
                return contactInfo;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logException(e);
                return contactInfo;
            }
        } finally {
            DbUtil.closeCursor(cursor);
        }
    }

    /**
     * Reads every data row of the contact across all its raw contacts and dispatches each row by
     * mimetype to the matching ContactFieldReader method; mimetypes not listed are skipped. Query
     * errors are logged, leaving the contact with whatever rows were read.
     */
    private void loadContactData(ContentResolver contentResolver, ContactInfo contactInfo, boolean z) {
        Cursor cursor = null;
        try {
            try {
                // Filtering on contact_id instead of raw_contact_id gathers rows from every raw
                // contact joined into this contact.
                cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, DATA_COLUMNS, "contact_id=?", new String[]{String.valueOf(contactInfo.getId())}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(2);
                        if ("vnd.android.cursor.item/phone_v2".equals(string)) {
                            ContactFieldReader.readPhone(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/name".equals(string)) {
                            ContactFieldReader.readName(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/email_v2".equals(string)) {
                            ContactFieldReader.readEmail(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/postal-address_v2".equals(string)) {
                            ContactFieldReader.readPostalAddress(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/organization".equals(string)) {
                            ContactFieldReader.readOrganization(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/website".equals(string)) {
                            ContactFieldReader.readWebsite(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/im".equals(string)) {
                            ContactFieldReader.readIm(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/contact_event".equals(string)) {
                            ContactFieldReader.readEvent(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/note".equals(string)) {
                            ContactFieldReader.readNote(cursor, contactInfo);
                        } else if (z && "vnd.android.cursor.item/photo".equals(string)) {
                            ContactFieldReader.readPhoto(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/nickname".equals(string)) {
                            ContactFieldReader.readNickname(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/sip_address".equals(string)) {
                            ContactFieldReader.readSipAddress(cursor, contactInfo);
                        } else if ("vnd.android.cursor.item/group_membership".equals(string)) {
                            // Group rows resolve their titles through groupTitles, so loadGroups
                            // must have run first.
                            ContactFieldReader.readGroupMembership(this.groupTitles, cursor, contactInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logException(e);
            }
        } finally {
            DbUtil.closeCursor(cursor);
        }
    }

    /**
     * Adds a structured-name row whose data1 holds the parsed display name and whose
     * raw_contact_id is taken from the result of operation 0 in the same batch.
     */
    private void addDisplayNameOperation(ContactInfo contactInfo, ArrayList<ContentProviderOperation> arrayList) {
        arrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", contactInfo.getDisplayName()).build());
    }

    /**
     * Returns the parsed contacts in file order. When the count of cards is zero, or -1 because
     * the file could not be read, the parser never runs and the list is empty. A parse exception
     * is logged and the contacts collected before it are still returned.
     */
    private List<ContactInfo> parseVCardFile(File file) {
        final ArrayList<ContactInfo> arrayList = new ArrayList<>();
        int countVCards = countVCards(file);
        InputStream inputStream = null;
        if (countVCards <= 0) {
            return arrayList;
        }
        VCardParser_V21 vCardParser_V21 = new VCardParser_V21();
        try {
            VNodeBuilder vNodeBuilder = new VNodeBuilder(-1073741816);
            // The handler only collects each finished contact, so the list grows as the parser
            // completes each card.
            vNodeBuilder.addEntryHandler(new VCardEntryHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                }

                @Override
                public void onContactCreated(ContactInfo contactInfo) {
                    arrayList.add(contactInfo);
                }
            });
            inputStream = new FileInputStream(file);
            vCardParser_V21.parse(inputStream, null, vNodeBuilder);
            vCardParser_V21.hasError();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    LogUtil.logException(e2);
                }
            }
        }
        return arrayList;
    }

    /**
     * Counts lines that equal BEGIN:VCARD ignoring case; a line with surrounding spaces is not
     * counted. A file with three such lines yields 3, and any IOException, such as a missing file,
     * yields -1.
     */
    private int countVCards(File file) {
        BufferedReader bufferedReader = null;
        try {
            try {
                bufferedReader = new BufferedReader(new FileReader(file), 8192);
                int i = 0;
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.logException(e);
                        }
                        return i;
                    } else if (readLine.equalsIgnoreCase("BEGIN:VCARD")) {
                        i++;
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                LogUtil.logException(e2);
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        LogUtil.logException(e3);
                    }
                }
                // The -1 tells parseVCardFile to skip parsing, just as a count of zero does.
                return -1;
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                    LogUtil.logException(e4);
                }
            }
            throw th;
        }
    }
}
