package app.businesscard.restore;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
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
import com.qihoo360.mobilesafe.businesscard.util.StringUtil;

import java.util.ArrayList;

/**
 * Builds insert operations for contact data rows, to be applied later as one batch.
 */
public class ContactOperationBuilder {
    /**
     * add an address to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addAddress(ContactInfo rawContact, AddressInfo addr,
                           int nameStyle, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        // Back reference 0 takes the raw contact id from the result of operation 0 in the same
        // batch. For a new contact, the raw contact insert must therefore be the first entry in
        // operations. Every add method here follows the same rule.
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredPostal.TYPE, addr.getType());
        // LABEL is written only for the custom type; other types leave it unset.
        if (addr.getType() == StructuredPostal.TYPE_CUSTOM) {
            builder.withValue(StructuredPostal.LABEL, addr.getLabel());
        }
        // Street and extended address are merged into the single STREET column. For example, "Main
        // St" and "Apt 4" give "Main St Apt 4". Either one alone is used as is, and with both
        // empty STREET is written as null.
        String bigFiled = null;
        if (DataUtils.isEmpty(addr.getStreet())) {
            if (!DataUtils.isEmpty(addr.getExtendedAddress())) {
                bigFiled = addr.getExtendedAddress();
            }
        } else if (DataUtils.isEmpty(addr.getExtendedAddress())) {
            bigFiled = addr.getStreet();
        } else {
            bigFiled = addr.getStreet() + " " + addr.getExtendedAddress();
        }
        builder.withValue(StructuredPostal.POBOX, addr.getPobox());
        builder.withValue(StructuredPostal.STREET, bigFiled);
        builder.withValue(StructuredPostal.CITY, addr.getCity());
        builder.withValue(StructuredPostal.REGION, addr.getRegion());
        builder.withValue(StructuredPostal.POSTCODE, addr.getPostCode());
        builder.withValue(StructuredPostal.COUNTRY, addr.getCountry());
        // DATA1 is StructuredPostal's FORMATTED_ADDRESS column. nameStyle is passed through to
        // decide how getFormattedAddress composes it.
        builder.withValue(Data.DATA1, addr.getFormattedAddress(nameStyle));
        builder.withValue(Data.IS_PRIMARY, addr.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * add an company to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addCompany(ContactInfo rawContact, CompanyInfo cp,
                           ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE,
                Organization.CONTENT_ITEM_TYPE);
        builder.withValue(Organization.TYPE, cp.getType());
        // Company and title are set only when non-empty, so a blank value leaves the column unset
        // instead of writing it.
        if (!DataUtils.isEmpty(cp.getName())) {
            builder.withValue(Organization.COMPANY,
                    cp.getName());
        }
        if (!DataUtils.isEmpty(cp.getTitle())) {
            builder.withValue(Organization.TITLE,
                    cp.getTitle());
        }
        // The primary flag is copied from the source item.
        builder.withValue(Data.IS_PRIMARY, cp.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * add an email to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addEmail(ContactInfo rawContact, EmailInfo email,
                         ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE,
                Email.CONTENT_ITEM_TYPE);
        builder.withValue(Email.TYPE, email.getType());
        // A custom label is kept only when it is non-empty.
        if (email.getType() == Email.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(email.getLabel()))
                builder.withValue(Email.LABEL, email.getLabel());
        }
        // DATA1 is Email's ADDRESS column.
        builder.withValue(Data.DATA1, email.getAddress());
        builder.withValue(Data.IS_PRIMARY, email.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * add an event to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addEvent(ContactInfo rawContact, EventInfo event,
                         ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        // The start date is written as stored, without parsing or reformatting.
        builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getStartDate());
        builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType());
        if (event.getType() == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(event.getLabel()))
                builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.getLabel());
        }
        operations.add(builder.build());
    }

    /**
     * An empty group name adds nothing. The group lookup or creation runs right away through the
     * resolver, outside the batch, so a created group remains even if the batch is never applied.
     */
    public static void addGroup(SparseArray<String> groups, ContactInfo rawContact, GroupInfo groupInfo,
                         ArrayList<ContentProviderOperation> operations, ContentResolver cr, VCardRestorer.Account ah) {
        if (TextUtils.isEmpty(groupInfo.getName())) {
            return;
        }
        int groupId = findOrCreateGroup(cr, groupInfo.getName(), groups, ah);
        if (groupId == -1) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        operations.add(builder.build());
    }

    /**
     * Looks up a group by exact title in groups, and the first match wins when titles repeat. On a
     * miss it inserts a new group and stores the new id in groups, so later calls with the same
     * name reuse it. It returns -1 for an empty name or when the insert gives no usable id.
     */
    public static int findOrCreateGroup(ContentResolver cr, String groupName, SparseArray<String> groups, VCardRestorer.Account ah) {
        if (TextUtils.isEmpty(groupName)) {
            return -1;
        }
        int id = -1;
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            int key = groups.keyAt(i);
            String tmp = groups.get(key, "");
            if (tmp.equals(groupName)) {
                id = key;
                break;
            }
        }
        if (id == -1) {
            Uri retUri = createGroup(cr, groupName, ah);
            if (retUri != null) {
                // The new group's id is the last path segment of the returned uri, for example
                // ".../groups/17" gives 17. The -1 fallback passed to str2Int keeps a failed parse
                // from being stored in groups.
                id = StringUtil.str2Int(retUri.getLastPathSegment(), -1);
                if (id != -1) {
                    groups.put(id, groupName);
                }
            }
        }
        return id;
    }

    /**
     * Inserts a visible group under the given account, or with empty account name and type when ah
     * is null. Any exception from the insert is printed and turned into a null return.
     */
    public static Uri createGroup(ContentResolver cr, String groupName, VCardRestorer.Account ah) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        if (ah != null) {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, ah.accountName);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, ah.accountType);
        } else {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, "");
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, "");
        }
        try {
            return cr.insert(ContactsContract.Groups.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * add an im to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addIm(ContactInfo rawContact, ImInfo im,
                      ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        builder.withValue(Im.TYPE, im.getType());
        if (im.getType() == Im.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(im.getLabel())) {
                builder.withValue(Im.LABEL, im.getLabel());
            }
        }
        // The protocol is stored as given, and only when it is non-empty.
        if (!DataUtils.isEmpty(im.getProtocol())) {
            builder.withValue(Im.PROTOCOL, im.getProtocol());
        }

        // "-1" is Im.PROTOCOL_CUSTOM. Only that protocol gets a CUSTOM_PROTOCOL name.
        if ("-1".equals(im.getProtocol())) {
            if (!DataUtils.isEmpty(im.getCustomProtocol())) {
                builder.withValue(Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
            }
        }

        if (!DataUtils.isEmpty(im.getData()))
            builder.withValue(Data.DATA1, im.getData());
        builder.withValue(Data.IS_PRIMARY, im.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * add an nickname to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addNickname(ContactInfo rawContact, NicknameInfo nick,
                            ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
        builder.withValue(Nickname.TYPE, nick.getType());
        if (nick.getType() == Nickname.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(nick.getLabel()))
                builder.withValue(Nickname.LABEL, nick.getLabel());
        }
        // DATA1 is Nickname's NAME column.
        builder.withValue(Data.DATA1, nick.getName());

        operations.add(builder.build());
    }

    /**
     * add an note to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addNote(ContactInfo rawContact, NoteInfo note,
                        ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        // The note text is written even when empty.
        builder.withValue(Note.NOTE, note.getNote());
        operations.add(builder.build());
    }

    /**
     * add an phone to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addPhone(ContactInfo rawContact, PhoneInfo phone,
                         ArrayList<ContentProviderOperation> operations) {

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE,
                Phone.CONTENT_ITEM_TYPE);
        builder.withValue(Phone.TYPE, phone.getType());
        // The two unbraced ifs nest: a label is written only for the custom type and only when it
        // is non-empty.
        if (phone.getType() == Phone.TYPE_CUSTOM)
            if (!DataUtils.isEmpty(phone.getLabel()))
                builder.withValue(Phone.LABEL, phone.getLabel());

        builder.withValue(Data.DATA1, phone.getNumber());
        builder.withValue(Data.IS_PRIMARY, phone.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * Photos are not written; nothing is added to the operations.
     */
    public static void addPhoto(ContactInfo rawContact, PhotoInfo photo,
                         ArrayList<ContentProviderOperation> operations) {
    }

    /**
     * add an sip to a raw contact(if raw contact exists) or a
     * back reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addSip(ContactInfo rawContact,
                       SipInfo sip, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
        // DATA2 and DATA3 are the columns SipAddress uses for TYPE and LABEL, and DATA1 holds the
        // SIP address. They are written here by their raw names.
        builder.withValue("DATA2", sip.getType());
        if (sip.getType() == SipAddress.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(sip.getLabel()))
                builder.withValue("DATA3",
                        sip.getLabel());
        }
        builder.withValue("DATA1", sip.getAddress());
        builder.withValue(Data.IS_PRIMARY, sip.getIsPrimary());
        operations.add(builder.build());
    }

    /**
     * add an website to a raw contact(if raw contact exists) or a back
     * reference(if raw contact is null)
     *
     * @param operations we add other operations to.
     */
    public static void addWebsite(ContactInfo rawContact, WebsiteInfo website,
                           ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        if (rawContact == null) {// for new rawContact
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            // for imported rawContact
            builder.withValue(Data.RAW_CONTACT_ID, rawContact.getDefaultRawId());
        }
        builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        // The URL is written even when empty.
        builder.withValue(Website.URL, website.getUrl());
        builder.withValue(Website.TYPE, website.getType());
        if (website.getType() == Website.TYPE_CUSTOM) {
            if (!DataUtils.isEmpty(website.getLabel()))
                builder.withValue(Website.LABEL, website.getLabel());
        }
        operations.add(builder.build());
    }
}
