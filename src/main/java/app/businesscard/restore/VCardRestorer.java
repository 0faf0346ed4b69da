/*
 * Restores contacts from a vCard file into the Android contacts provider. restore() first loads
 * group titles and an account from the Groups table, then parses the file into ContactInfo
 * objects. It looks each one up among existing contacts by display name or phone number, diffs it
 * against the match, and turns the added items into ContentProviderOperation inserts applied as
 * one batch per contact. The groupTitles and account fields are shared state: loadGroups fills
 * them, and loadContactData and the group insert read them, so loadGroups must run before either.
 * canWriteContacts is a separate probe that needs no prior setup.
 */
package app.businesscard.restore;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseArray;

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

import app.log.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class VCardRestorer {

    /**
     * Account type that sends addRawContactOp into its extra group query.
     */
    private static final String GOOGLE_TYPE = "com.google";

    /**
     * Group title matched in that query.
     */
    private static final String GROUP_MY_CONTACTS = "System Group: My Contacts";

    /**
     * Progress callbacks from restore. onComplete receives the parsed total twice, in the first
     * and third arguments.
     */
    public static interface RestoreListener {
        void onProgress(int current, int success, int total);

        void onComplete(int total, int success, int count, int fail, int skip);
    }

    /**
     * Column order is fixed, because loadContactData reads the MIME type at index 2 and hands the
     * same cursor row to the ContactCursorReader methods.
     */
    public static final String[] DATA_PROJECTION = new String[] {
        Data._ID, Data.CONTACT_ID, Data.MIMETYPE, Data.RAW_CONTACT_ID, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
        Data.DATA_VERSION, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
        Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15,
        Data.SYNC1, Data.SYNC2, Data.SYNC3, Data.SYNC4
    };

    /**
     * Counts lines that equal BEGIN:VCARD exactly, ignoring case only, so a line with extra spaces
     * is not counted. A file with three cards gives 3, an empty file gives 0, and an IOException
     * gives -1, because the try block returns the count before the final return can be reached.
     */
    public final int countVCards(File file) {
        BufferedReader br = null;

        try {
            // Reads through an 8192-character buffer; the reader is closed in finally on both the
            // normal and the exception path.
            br = new BufferedReader(new FileReader(file), 8192);

            int count = 0;
            String line;

            while ((line = br.readLine()) != null) {
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    count++;
                }
            }

            return count;
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logToFileError(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.logToFileError(e);
                }
            }
        }

        return -1;
    }

    /**
     * Appends the raw contact insert that later data rows back-reference at index 0, so in restore
     * it must be the first operation in the list. If either the account name or the type is empty,
     * both are stored as null and the contact becomes a local one. Aggregation is disabled in both
     * branches, so the new raw contact is never merged into an existing contact.
     */
    public final void addRawContactOp(ContentResolver resolver, ContactInfo contact, ArrayList<ContentProviderOperation> opList) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        if (DataUtils.isEmpty(contact.getAccount_name()) || DataUtils.isEmpty(contact.getAccount_type())) {
            builder.withValue(RawContacts.ACCOUNT_NAME, null);
            builder.withValue(RawContacts.ACCOUNT_TYPE, null);
            builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
        } else {
            builder.withValue(RawContacts.ACCOUNT_NAME, contact.getAccount_name());
            builder.withValue(RawContacts.ACCOUNT_TYPE, contact.getAccount_type());
            builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);

            if (GOOGLE_TYPE.equals(contact.getAccount_type())) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(
                            Groups.CONTENT_URI,
                            new String[] { Groups.SOURCE_ID },
                            Groups.TITLE + "=?",
                            new String[] { GROUP_MY_CONTACTS },
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // 读取的分组 ID 未被使用
                        cursor.getString(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.logToFileError(e);
                } finally {
                    DbUtil.closeCursor(cursor);
                }
            }
        }

        // Starred is written only when the source has a value, converted from its string form with
        // str2Int.
        if (!DataUtils.isEmpty(contact.getStarred())) {
            builder.withValue(RawContacts.STARRED, DataUtils.str2Int(contact.getStarred()));
        }

        // The operation is appended to the caller's list rather than applied, so nothing reaches
        // the provider until restore calls applyBatch.
        opList.add(builder.build());
    }

    /**
     * Parses the whole file and returns one ContactInfo per entry, in the order the parser reports
     * them. Counting first makes an empty file, or one that cannot be read (count -1), return an
     * empty list without starting the parser. If parsing throws, the error is logged and the
     * contacts collected so far are returned.
     */
    public final List<ContactInfo> readContacts(File file) {
        List<ContactInfo> contacts = new ArrayList<>();

        int count = countVCards(file);
        if (count <= 0) {
            return contacts;
        }

        VCardParser_V21 parser = new VCardParser_V21();

        InputStream is = null;

        try {
            VNodeBuilder builder = new VNodeBuilder(-1073741816);
            // The handler collects each contact as soon as it is built; the start and end
            // callbacks need no work.
            builder.addEntryHandler(new VCardEntryHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {

                }

                @Override
                public void onContactCreated(ContactInfo contact) {
                    contacts.add(contact);
                }
            });

            is = new FileInputStream(file);
            parser.parse(is, null, builder);
            // 返回值未使用
            parser.hasError();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logToFileError(e);
        } finally {
            if (is != null) {
                try {
                    // The stream is closed in finally, so a parse failure does not leave the file
                    // open.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.logToFileError(e);
                }
            }
        }

        return contacts;
    }

    /**
     * Returns the first existing contact whose display name matches, with its data rows loaded
     * (including photos), or null if there is no match or any error occurs. Phone numbers are used
     * only when the first, middle and last names are all empty. In that case a contact whose
     * display name equals one of the numbers also matches, which covers cards named only by a
     * number. Example: name "Bob" with numbers {"123","456"} gives the selection "display_name=?
     * or display_name=? or display_name=?" with the arguments [Bob, 123, 456].
     */
    public final ContactInfo findContact(ContentResolver resolver, String displayName, String firstName, String middleName, String lastName, HashSet<String> dialNumbers) {
        ContactInfo result = null;
        boolean matchByName = TextUtils.isEmpty(firstName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(lastName);
        Cursor cursor = null;
        try {
            String selection, values[];
            ArrayList<String> args = new ArrayList<>();
            args.add(displayName);
            if (matchByName && dialNumbers.size() > 0) {
                selection = Contacts.DISPLAY_NAME + "=? or ";
                values = new String[dialNumbers.size()];
                int i = 0;
                // Each placeholder and its argument are added in the same step, so the HashSet's
                // iteration order cannot misalign them. A null number adds a clause with no
                // placeholder, which keeps the argument count equal to the number of ? marks.
                for (String number : dialNumbers) {
                    if (number == null) {
                        values[i] = Contacts.DISPLAY_NAME + "=null";
                    } else {
                        values[i] = Contacts.DISPLAY_NAME + "=?";
                        args.add(number);
                    }
                    i++;
                }
                selection += TextUtils.join(" or ", values);
            } else {
                selection = Contacts.DISPLAY_NAME + "=?";
            }
            cursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.NAME_RAW_CONTACT_ID },
                    selection, args.toArray(new String[0]), null);
            // Only the first row is used, even if several contacts match. The columns are read in
            // projection order: id, display name, name raw contact id.
            if (cursor != null && cursor.moveToNext()) {
                result = new ContactInfo();
                result.setId(cursor.getLong(0));
                result.setFullName(cursor.getString(1));
                result.setDefaultRawId(cursor.getLong(2));
                loadContactData(resolver, result, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logToFileError(e);
        } finally {
            DbUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Collects the card's phone numbers into a set, so duplicate numbers produce one selection
     * clause each. The set is never null, so findContact can call size() on it safely.
     */
    public final ContactInfo findMatchingContact(ContentResolver resolver, ContactInfo contact) {
        HashSet<String> dials = new HashSet<>();
        LinkedHashSet<PhoneInfo> phones = contact.getPhoneNumbers();
        if (!DataUtils.isEmpty(phones)) {
            for (PhoneInfo phone : phones) {
                dials.add(phone.getNumber());
            }
        }
        ContactInfo findInfo = findContact(resolver, contact.getDisplayName(),
                contact.getFirstName(), contact.getMiddleName(), contact.getLastName(), dials);
        return findInfo;
    }

    /**
     * Maps each non-deleted group's _ID to its title. It is null until loadGroups runs and is
     * replaced on each call. readGroup and addGroup depend on it.
     */
    public SparseArray<String> groupTitles;

    public static class Account {
        public String accountType;
        public String accountName;
    }

    /**
     * Set once, by the first initAccount call, and never reset afterwards.
     */
    public Account account;

    /**
     * Only the first call has an effect, so the account comes from the first group row loadGroups
     * sees. Its name and type can be null if that row has none.
     */
    public final void initAccount(String name, String type) {
        if (account == null) {
            account = new Account();
            account.accountName = name;
            account.accountType = type;
        }
    }

    /**
     * Rebuilds the id-to-title map from groups whose DELETED column is 0, with each _ID read as an
     * int to key the SparseArray. On a query error the map stays empty or partly filled, but it is
     * never null after this call.
     */
    public final void loadGroups(ContentResolver resolver) {
        groupTitles = new SparseArray<>();

        Cursor cursor = null;
        try {
            cursor = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE },
                    Groups.DELETED + "=?", new String[] { "0" }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    groupTitles.put(id, name);

                    initAccount(cursor.getString(2), cursor.getString(3));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logToFileError(e);
        } finally {
            DbUtil.closeCursor(cursor);
        }
    }

    /**
     * Inserts a structured-name row carrying only the display name. The back reference to index 0
     * takes the raw contact id from the result of the first operation in the same batch. It must
     * therefore follow addRawContactOp in a list that starts with that insert.
     */
    public final void addDisplayNameOp(ContactInfo contact, ArrayList<ContentProviderOperation> opList) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName());
        opList.add(builder.build());
    }

    /**
     * Fills the contact from every Data row with its CONTACT_ID, across all of its raw contacts,
     * dispatching on the MIME type. When loadAvatar is false, photo rows match none of the checks
     * and are skipped. Other MIME types are ignored. Group rows are resolved through groupTitles,
     * so loadGroups must have run first. Query errors are logged, and the contact keeps whatever
     * had been read before the error.
     */
    public final void loadContactData(ContentResolver resolver, ContactInfo contact, boolean loadAvatar) {
        Cursor c = null;
        try {
            c = resolver.query(
                    Data.CONTENT_URI,
                    DATA_PROJECTION,
                    Data.CONTACT_ID + "=?",
                    new String[] { String.valueOf(contact.getId()) },
                    null
            );
            if (c != null) {
                while (c.moveToNext()) {
                    String mimeType = c.getString(2);
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readPhone(c, contact);
                    } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readStructuredName(c, contact);
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readEmail(c, contact);
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readAddress(c, contact);
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readCompany(c, contact);
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readWebsite(c, contact);
                    } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readIm(c, contact);
                    } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readEvent(c, contact);
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readNote(c, contact);
                    } else if (loadAvatar && Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readPhoto(c, contact);
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readNickname(c, contact);
                    } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readSip(c, contact);
                    } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactCursorReader.readGroup(groupTitles, c, contact);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logToFileError(e);
        } finally {
            DbUtil.closeCursor(c);
        }
    }

    /**
     * Runs the full restore. For each parsed card it finds a match, queues a raw contact and name
     * insert when there is none, and queues inserts for diff items. It then applies everything for
     * that card in a single batch.
     */
    public void restore(ContentResolver resolver, String filePath, RestoreListener listener) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();

        // Must come before any matching, because loadContactData and addGroup read groupTitles and
        // account.
        loadGroups(resolver);

        List<ContactInfo> contacts = readContacts(new File(filePath));
        int total = contacts.size();
        LogHelper.logToFile("begin_restore_contact");
        int success = 0, fail = 0, skip = 0, count = 0;
        for (ContactInfo contact : contacts) {
            // findInfo stays null for a new contact and is passed as null to the diff and to every
            // ContactOperationBuilder call below.
            ContactInfo findInfo = findMatchingContact(resolver, contact);
            boolean isNew = false;
            if (findInfo == null) {
                isNew = true;

                // 添加 RawContact 记录
                addRawContactOp(resolver, contact, opList);
                // 添加 Display Name 记录
                addDisplayNameOp(contact, opList);
            }
            // The diff is keyed by category. The casts below show the mapping: 0 email, 1 phone, 2
            // nickname, 3 company, 4 address, 5 IM, 6 note, 7 photo, 8 website, 9 event, 10 SIP,
            // 11 group. Keys outside this set are ignored, and within each list only items of type
            // 1 produce an insert.
            Map<Integer, List<ContactDiff.DiffItem>> diffList = ContactDiff.diff(findInfo, contact);
            if (diffList.size() > 0) {
                for (Map.Entry<Integer, List<ContactDiff.DiffItem>> entry : diffList.entrySet()) {
                    List<ContactDiff.DiffItem> list = entry.getValue();
                    if (list == null || list.size() == 0) continue;

                    switch (entry.getKey()) {
                        case 1:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addPhone(findInfo, (PhoneInfo) item.value, opList);
                            }
                            break;
                        case 10:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addSip(findInfo, (SipInfo) item.value, opList);
                            }
                            break;
                        case 0:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addEmail(findInfo, (EmailInfo) item.value, opList);
                            }
                            break;
                        case 2:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addNickname(findInfo, (NicknameInfo) item.value, opList);
                            }
                            break;
                        case 4:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                // Address is the only category that also passes the source card's
                                // vCard type to the builder.
                                ContactOperationBuilder.addAddress(findInfo, (AddressInfo) item.value,
                                        contact.getVCardType(), opList);
                            }
                            break;
                        case 5:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addIm(findInfo, (ImInfo) item.value, opList);
                            }
                            break;
                        case 9:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addEvent(findInfo, (EventInfo) item.value, opList);
                            }
                            break;
                        case 11:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                // Group inserts need the group map, the resolver and the account
                                // loaded by loadGroups.
                                ContactOperationBuilder.addGroup(groupTitles, findInfo, (GroupInfo) item.value, opList, resolver, account);
                            }
                            break;
                        case 6:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addNote(findInfo, (NoteInfo) item.value, opList);
                            }
                            break;
                        case 8:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addWebsite(findInfo, (WebsiteInfo) item.value, opList);
                            }
                            break;
                        case 3:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addCompany(findInfo, (CompanyInfo) item.value, opList);
                            }
                            break;
                        case 7:
                            for (ContactDiff.DiffItem item : list) {
                                if (item.type != 1) continue;

                                ContactOperationBuilder.addPhoto(findInfo, (PhotoInfo) item.value, opList);
                            }
                            break;
                    }
                }

                // success counts new contacts that had diff items, and fail counts matched
                // contacts that had diff items. A card with an empty diff counts as skip, even
                // when it is new and its raw contact and name inserts are still applied below.
                if (isNew) {
                    success++;
                } else {
                    fail++;
                }
            } else {
                skip++;
            }

            // One batch per contact. A failed batch is logged, taken back off the counter it was
            // added to above, and the loop moves on.
            try {
                // Only RemoteException and OperationApplicationException are caught here. Any
                // other exception leaves restore after finally has cleared the list, so onComplete
                // is not called.
                resolver.applyBatch(ContactsContract.AUTHORITY, opList);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
                LogHelper.logToFileError(e);
                // Rolls back only when a counter was incremented above, which happens only for a
                // non-empty diff. A skipped contact whose batch fails stays counted as skip.
                if (diffList.size() > 0) {
                    if (isNew) {
                        success--;
                    } else {
                        fail--;
                    }
                }
            } finally {
                // Clearing after every card keeps index 0 pointing at the next card's raw contact
                // insert, and stops failed operations from being retried with the next batch.
                opList.clear();
            }

            if (listener != null) {
                // count advances once per card whatever the outcome. With three cards the calls
                // are onProgress(1, …, 3), onProgress(2, …, 3) and onProgress(3, …, 3).
                listener.onProgress(++count, success, total);
            }
        }

        if (listener != null) {
            // The parsed total fills both the total and the count arguments.
            listener.onComplete(total, success, total, fail, skip);
        }
        LogHelper.logToFile("end_restore_contact");
    }

    public boolean canWriteContacts(ContentResolver resolver) {
        // 插入一条空的联系人再将其删除，删除成功则返回 true
        ContentValues values = new ContentValues();
        // Null account fields make the probe a local raw contact.
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        // A null URI means the insert was refused, and the probe reports no write access.
        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
        if (rawContactUri == null) {
            return false;
        }

        // The new row's id is taken from the end of the returned URI and used to delete exactly
        // that raw contact.
        long rawContactId = ContentUris.parseId(rawContactUri);
        int rows = resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) });
        // Returns true only when at least one row was deleted, so write access means both the
        // insert and the delete succeeded.
        if (rows > 0) {
            return true;
        }

        return false;
    }

}
