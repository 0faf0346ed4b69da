/*
 * Copies the current row of an Android contacts data cursor into a ContactInfo model, with one
 * static reader per data kind. The caller positions the cursor on a row of the right kind and
 * picks the matching reader. Each reader reads only that row and never moves the cursor. The
 * structured-name reader writes scalar fields on the contact. Every other reader builds at most
 * one model object and appends it to the matching LinkedHashSet on the contact, creating that set
 * when the contact has none, so several rows of one kind pile up in cursor order. The only shared
 * state is the static name column cache, filled by the first name read and reused afterwards.
 */
package app.businesscard.restore;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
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

import java.util.LinkedHashSet;

/**
 * All members are static, so no instance is needed. Every reader except the name reader resolves
 * column indexes by name with getColumnIndex on each call, so those readers do not depend on the
 * cursor's column order.
 */
public class ContactCursorReader {

	// Column indexes of the structured name, looked up once on first use; slot 0 is unused.
	public static int[] nameColumnIndexes;

	/**
	 * Unlike the other readers, this one adds nothing to a set. It passes each name part straight
	 * to a setter on the contact, so a second name row for the same contact goes through the same
	 * setters again.
	 */
	public static void readStructuredName(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		// The lookup is lazy and runs only once. Slots 1 to 8 line up with the NAME_INDEX_ labels
		// in the trailing comments.
		if (nameColumnIndexes == null) {
			nameColumnIndexes = new int[9];
			// In the structured-name layout, DATA3 holds the family name and DATA2 the given name.
			// That is why slot 1 (last name) reads DATA3 and slot 2 (first name) reads DATA2.
			nameColumnIndexes[1] = dataCursor
					.getColumnIndex(Data.DATA3); // NAME_INDEX_LAST_NAME
			nameColumnIndexes[2] = dataCursor
					.getColumnIndex(Data.DATA2); // NAME_INDEX_FIRST_NAME
			nameColumnIndexes[3] = dataCursor
					.getColumnIndex(Data.DATA5); // NAME_INDEX_MIDDLE_NAME
			nameColumnIndexes[4] = dataCursor
					.getColumnIndex(Data.DATA4); // NAME_INDEX_PREFIX
			nameColumnIndexes[5] = dataCursor
					.getColumnIndex(Data.DATA6); // NAME_INDEX_SUFFIX
			// The phonetic columns follow the same split: DATA9 holds the family name, DATA7 the
			// given name and DATA8 the middle name.
			nameColumnIndexes[6] = dataCursor
					.getColumnIndex(Data.DATA9); // NAME_INDEX_PYHONETIC_LAST_NAME
			nameColumnIndexes[7] = dataCursor
					.getColumnIndex(Data.DATA7); // NAME_INDEX_PYHONETIC_FIRST_NAME
			nameColumnIndexes[8] = dataCursor
					.getColumnIndex(Data.DATA8); // NAME_INDEX_PYHONETIC_MIDDLE_NAME
		}
		// Every read below goes through the cached indexes, so this block behaves the same on the
		// first call and on later ones.
		contactInfo.setLastName(dataCursor
				.getString(nameColumnIndexes[1])); // NAME_INDEX_LAST_NAME
		contactInfo.setFirstName(dataCursor
				.getString(nameColumnIndexes[2])); // NAME_INDEX_FIRST_NAME
		contactInfo.setMiddleName(dataCursor
				.getString(nameColumnIndexes[3])); // NAME_INDEX_MIDDLE_NAME
		contactInfo.setPrefix(dataCursor
				.getString(nameColumnIndexes[4])); // NAME_INDEX_PREFIX
		contactInfo.setSuffix(dataCursor
				.getString(nameColumnIndexes[5])); // NAME_INDEX_SUFFIX
		contactInfo
				.setPhoneticLastName(dataCursor
						.getString(nameColumnIndexes[6])); // NAME_INDEX_PYHONETIC_LAST_NAME
		contactInfo
				.setPhoneticFirstName(dataCursor
						.getString(nameColumnIndexes[7])); // NAME_INDEX_PYHONETIC_FIRST_NAME
		contactInfo
				.setPhoneticMiddleName(dataCursor
						.getString(nameColumnIndexes[8])); // NAME_INDEX_PYHONETIC_MIDDLE_NAME
	}

	/**
	 * Nickname rows keep the name in DATA1, the type code in DATA2 and a custom label in DATA3.
	 * The row _ID is copied as the entry id.
	 */
	public static void readNickname(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		NicknameInfo nicknameInfo = new NicknameInfo();
		int nicknameIndex = dataCursor
                .getColumnIndex(Data.DATA1);
        int labelIndex = dataCursor
                .getColumnIndex(Data.DATA3);
        int typeIndex = dataCursor
                .getColumnIndex(Data.DATA2);
        nicknameInfo.setId(dataCursor.getLong(dataCursor.getColumnIndex(Data._ID)));
        nicknameInfo.setName(dataCursor.getString(nicknameIndex));
        nicknameInfo.setLabel(dataCursor.getString(labelIndex));
        nicknameInfo.setType(dataCursor.getInt(typeIndex));
        // A LinkedHashSet keeps entries in the order the cursor delivers rows. Whether two
        // equal-looking rows collapse into one depends on the model class's equals and hashCode.
        LinkedHashSet<NicknameInfo> nicknames = contactInfo
                .getNicknames();
        // When the contact has no set yet, a new one is created, given this entry and attached to
        // the contact. Later calls find that set and only add to it.
        if (nicknames == null) {
            nicknames = new LinkedHashSet<>();
            nicknames.add(nicknameInfo);
            contactInfo.setNicknames(nicknames);
        } else {
            nicknames.add(nicknameInfo);
        }

	}

	/**
	 * Slots 1 to 5 of the local array map to number, type, primary flag, row id and custom label,
	 * and slot 0 is unused. Unlike the name cache, this array is rebuilt on every call.
	 */
	public static void readPhone(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		PhoneInfo phoneInfo = new PhoneInfo();
		int[] phoneColumnIndexes = new int[6];
        phoneColumnIndexes[1] = dataCursor
                .getColumnIndex(Phone.NUMBER);
        phoneColumnIndexes[2] = dataCursor
                .getColumnIndex(Phone.TYPE);
        phoneColumnIndexes[3] = dataCursor
                .getColumnIndex(Phone.IS_PRIMARY);
        phoneColumnIndexes[4] = dataCursor.getColumnIndex(Data._ID);
        // DATA3 is the column that Phone.LABEL names. It is read whatever the type value is.
        phoneColumnIndexes[5] = dataCursor
                .getColumnIndex(Data.DATA3);
        phoneInfo.setId(dataCursor.getLong(phoneColumnIndexes[4]));
        phoneInfo.setNumber(dataCursor.getString(phoneColumnIndexes[1]));
        phoneInfo.setType(dataCursor.getInt(phoneColumnIndexes[2]));
        // The primary flag is stored as the raw int, where nonzero means primary, rather than as a
        // boolean.
        phoneInfo.setIsPrimary(dataCursor
                .getInt(phoneColumnIndexes[3]));
        phoneInfo.setLabel(dataCursor.getString(phoneColumnIndexes[5]));
        // The phone set follows the same create-on-first-use pattern as the nickname set.
        LinkedHashSet<PhoneInfo> phoneNumbers = contactInfo
                .getPhoneNumbers();
        if (phoneNumbers == null) {
            phoneNumbers = new LinkedHashSet<>();
            phoneNumbers.add(phoneInfo);
            contactInfo.setPhoneNumbers(phoneNumbers);
        } else {
            phoneNumbers.add(phoneInfo);
        }
	}

	/**
	 * This reader has the same shape as readPhone but uses named locals: address, type, primary
	 * flag, row id and the DATA3 label column.
	 */
	public static void readEmail(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		EmailInfo emailInfo = new EmailInfo();
		int emailIndex = dataCursor
                .getColumnIndex(Email.ADDRESS);
        int emailTypeIndex = dataCursor
                .getColumnIndex(Email.TYPE);
        int emailIsPrimaryIndex = dataCursor
                .getColumnIndex(Email.IS_PRIMARY);
        int emailIdIndex = dataCursor.getColumnIndex(Data._ID);
        int emailLabelIndex = dataCursor
                .getColumnIndex(Data.DATA3);
        emailInfo.setId(dataCursor.getLong(emailIdIndex));
        emailInfo.setAddress(dataCursor.getString(emailIndex));
        emailInfo.setType(dataCursor.getInt(emailTypeIndex));
        emailInfo.setIsPrimary(dataCursor
                .getInt(emailIsPrimaryIndex));
        emailInfo.setLabel(dataCursor.getString(emailLabelIndex));
        LinkedHashSet<EmailInfo> emails = contactInfo
                .getEmails();
        if (emails == null) {
            emails = new LinkedHashSet<>();
            emails.add(emailInfo);
            contactInfo.setEmails(emails);
        } else {
            emails.add(emailInfo);
        }
	}

	/**
	 * Postal rows are copied as their separate parts (country, region, city, street, postcode, PO
	 * box, neighborhood) plus type and row id. No formatted-address or label column is read.
	 */
	public static void readAddress(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		AddressInfo addressInfo = new AddressInfo();
		int addressCountryIndex = dataCursor
                .getColumnIndex(StructuredPostal.COUNTRY);
        int addressRegionIndex = dataCursor
                .getColumnIndex(StructuredPostal.REGION);
        int addressCityIndex = dataCursor
                .getColumnIndex(StructuredPostal.CITY);
        int addressStreetIndex = dataCursor
                .getColumnIndex(StructuredPostal.STREET);
        int addressPostCodeIndex = dataCursor
                .getColumnIndex(StructuredPostal.POSTCODE);
        int addressTypeIndex = dataCursor
                .getColumnIndex(StructuredPostal.TYPE);
        int addressIdIndex = dataCursor.getColumnIndex(Data._ID);
        int addressPoboxIndex = dataCursor
                .getColumnIndex(StructuredPostal.POBOX);
        // The neighborhood column is what fills the model's extended-address field.
        int addressExtendedAddressIndex = dataCursor
                .getColumnIndex(StructuredPostal.NEIGHBORHOOD);
        addressInfo.setId(dataCursor.getLong(addressIdIndex));
        addressInfo
                .setCountry(dataCursor.getString(addressCountryIndex));
        addressInfo.setRegion(dataCursor.getString(addressRegionIndex));
        addressInfo.setCity(dataCursor.getString(addressCityIndex));
        addressInfo.setStreet(dataCursor.getString(addressStreetIndex));
        addressInfo.setPostCode(dataCursor.getString(addressPostCodeIndex));
        addressInfo.setType(dataCursor.getInt(addressTypeIndex));
        addressInfo.setPobox(dataCursor.getString(addressPoboxIndex));
        addressInfo.setExtendedAddress(dataCursor
                .getString(addressExtendedAddressIndex));
        LinkedHashSet<AddressInfo> addressInfos = contactInfo
                .getAddresses();
        if (addressInfos == null) {
            addressInfos = new LinkedHashSet<>();
            addressInfos.add(addressInfo);
            contactInfo.setAddresses(addressInfos);
        } else {
            addressInfos.add(addressInfo);
        }
	}

	/**
	 * For organization rows, COMPANY becomes the name and TITLE the title. Type, primary flag, row
	 * id and the DATA3 label are copied as in the other typed readers.
	 */
	public static void readCompany(final Cursor dataCursor,
			final ContactInfo contactInfo) {
		CompanyInfo companyInfo = new CompanyInfo();
		int companyNameIndex = dataCursor
                .getColumnIndex(Organization.COMPANY);
        int companyTitleIndex = dataCursor
                .getColumnIndex(Organization.TITLE);
        int companyTypeIndex = dataCursor
                .getColumnIndex(Organization.TYPE);
        int companyIsPrimaryIndex = dataCursor
                .getColumnIndex(Organization.IS_PRIMARY);
        int companyIdIndex = dataCursor.getColumnIndex(Data._ID);
        int companyLabelIndex = dataCursor
                .getColumnIndex(Data.DATA3);
        companyInfo.setId(dataCursor.getLong(companyIdIndex));
        companyInfo.setName(dataCursor.getString(companyNameIndex));
        companyInfo.setTitle(dataCursor.getString(companyTitleIndex));
        companyInfo.setType(dataCursor.getInt(companyTypeIndex));
        companyInfo.setIsPrimary(dataCursor
                .getInt(companyIsPrimaryIndex));
        companyInfo.setLabel(dataCursor.getString(companyLabelIndex));
        LinkedHashSet<CompanyInfo> companyInfos = contactInfo
                .getCompanies();
        if (companyInfos == null) {
            companyInfos = new LinkedHashSet<>();
            companyInfos.add(companyInfo);
            contactInfo.setCompanies(companyInfos);
        } else {
            companyInfos.add(companyInfo);
        }
	}

	/**
	 * Only the note text and the row id are kept, and each note row adds one entry.
	 */
	public static void readNote(final Cursor dataCursor,
			final ContactInfo contactInfo) {

		NoteInfo noteInfo = new NoteInfo();
		int noteIndex = dataCursor
                .getColumnIndex(Note.NOTE);
        int noteIdIndex = dataCursor.getColumnIndex(Data._ID);
        noteInfo.setId(dataCursor.getLong(noteIdIndex));
        noteInfo.setNote(dataCursor.getString(noteIndex));
        LinkedHashSet<NoteInfo> noteInfos = contactInfo
                .getNotes();
        if (noteInfos == null) {
            noteInfos = new LinkedHashSet<>();
            noteInfos.add(noteInfo);
            contactInfo.setNotes(noteInfos);
        } else {
            noteInfos.add(noteInfo);
        }
	}

	/**
	 * Photo rows carry the image bytes in DATA15. A row whose blob cell is SQL NULL makes this
	 * method return before any model object is built, so the contact is left unchanged.
	 */
	public static void readPhoto(final Cursor photoCursor,
			final ContactInfo contactInfo) {
		int photoIndex = photoCursor
                        .getColumnIndex(Data.DATA15);
		int photoIdIndex = photoCursor.getColumnIndex(Data._ID);
         // The isNull test runs before getBlob, so an empty photo cell never reaches getBlob.
         if (photoCursor.isNull(photoIndex)) {
                return;
          }
          // The byte array is handed to the model as returned, with no decoding or resizing here.
          byte[] b = photoCursor.getBlob(photoIndex);
          if (b != null) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setId(photoCursor.getLong(photoIdIndex));
			photoInfo.setBinaryData(b);
			LinkedHashSet<PhotoInfo> photoInfos = contactInfo
					.getPhotoes();
			if (photoInfos == null) {
				photoInfos = new LinkedHashSet<PhotoInfo>();
				photoInfos.add(photoInfo);
				contactInfo.setPhotoes(photoInfos);
			} else {
				photoInfos.add(photoInfo);
			}
		}
	}

	/**
	 * START_DATE is read as the stored string, with no date parsing. Type and the DATA3 label are
	 * copied as in the other typed readers.
	 */
	public static void readEvent(final Cursor eventCursor,
			final ContactInfo contactInfo) {
		int eventIndex = eventCursor
                .getColumnIndex(Event.START_DATE);
        int eventLabelIndex = eventCursor
                .getColumnIndex(Data.DATA3);
        int eventTypeIndex = eventCursor
                .getColumnIndex(Event.TYPE);
        int eventIdIndex = eventCursor.getColumnIndex(Data._ID);
        EventInfo eventInfo = new EventInfo();
        eventInfo.setId(eventCursor.getLong(eventIdIndex));
        eventInfo.setStartDate(eventCursor.getString(eventIndex));
        eventInfo.setLabel(eventCursor.getString(eventLabelIndex));
        eventInfo.setType(eventCursor.getInt(eventTypeIndex));
        LinkedHashSet<EventInfo> events = contactInfo
                .getEvents();
        if (events == null) {
            events = new LinkedHashSet<>();
            events.add(eventInfo);
            contactInfo.setEvents(events);
		} else {
			events.add(eventInfo);
		}
	}

	/**
	 * IM rows are read through raw DATA columns: DATA1 is the handle, DATA2 the type, DATA3 the
	 * label, DATA5 the protocol and DATA6 the custom protocol. Both protocol fields are kept as
	 * strings.
	 */
	public static void readIm(final Cursor imCursor, final ContactInfo contactInfo) {
		ImInfo imInfo = new ImInfo();
		int imIndex = imCursor.getColumnIndex(Data.DATA1);
		int imTypeIndex = imCursor.getColumnIndex(Data.DATA2);
		int imLabelIndex = imCursor.getColumnIndex(Data.DATA3);
		int imProtocolIndex = imCursor.getColumnIndex(Data.DATA5);
		int imCustomProtocolIndex = imCursor.getColumnIndex(Data.DATA6);
		int imIdIndex = imCursor.getColumnIndex(Data._ID);
		imInfo.setId(imCursor.getLong(imIdIndex));
		imInfo.setData(imCursor.getString(imIndex));
		imInfo.setType(imCursor.getInt(imTypeIndex));
		imInfo.setLabel(imCursor.getString(imLabelIndex));
		imInfo.setProtocol(imCursor.getString(imProtocolIndex));
		imInfo.setCustomProtocol(imCursor
				.getString(imCustomProtocolIndex));
		LinkedHashSet<ImInfo> ims = contactInfo.getIms();
		if (ims == null) {
			ims = new LinkedHashSet<ImInfo>();
			ims.add(imInfo);
			contactInfo.setIms(ims);
		} else {
			ims.add(imInfo);
		}
	}

	/**
	 * Resolves a membership row to a group name through groupNames, keyed by the group row id read
	 * as an int. If the id is absent from the map, SparseArray.get yields null and the method
	 * returns; an empty name returns as well. In both cases the contact is left untouched.
	 */
	public static void readGroup(final SparseArray<String> groupNames, final Cursor groupCursor,
			final ContactInfo contactInfo) {
		GroupInfo groupInfo = new GroupInfo();
		int groupIdIndex = groupCursor
                .getColumnIndex(GroupMembership.GROUP_ROW_ID);
        int groupLabeldIndex = groupCursor
                .getColumnIndex(Data._ID);
        // The stored id is the membership row's own _ID, not the group's row id. In the model the
        // group is identified only by its name.
        groupInfo.setId(groupCursor.getLong(groupLabeldIndex));
        String groupName = groupNames.get(groupCursor.getInt(
				groupIdIndex));
        if (TextUtils.isEmpty(groupName)) {
                return;
        }
        groupInfo.setName(groupName);
        // Here the set is created and attached first, and one add serves both branches. The result
        // matches the pattern the other readers use.
        LinkedHashSet<GroupInfo> groups = contactInfo.getGroups();
        if (groups == null) {
                groups = new LinkedHashSet<>();
                contactInfo.setGroups(groups);
		}
        groups.add(groupInfo);
	}

	/**
	 * SIP rows copy address, type, primary flag, label and row id. The label is read through
	 * SipAddress.LABEL, which is the same DATA3 column the other readers use for labels.
	 */
	public static void readSip(final Cursor sipCursor, final ContactInfo contactInfo) {
		SipInfo sipInfo = new SipInfo();
		int sipIndex = sipCursor.getColumnIndex(SipAddress.SIP_ADDRESS);
		int sipTypeIndex = sipCursor.getColumnIndex(SipAddress.TYPE);
		int sipIsPrimaryIndex = sipCursor
                .getColumnIndex(SipAddress.IS_PRIMARY);
        int sipLabelIndex = sipCursor.getColumnIndex(SipAddress.LABEL);
        int sipIdIndex = sipCursor.getColumnIndex(Data._ID);
        sipInfo.setId(sipCursor.getLong(sipIdIndex));
		sipInfo.setAddress(sipCursor.getString(sipIndex));
		sipInfo.setType(sipCursor.getInt(sipTypeIndex));
		sipInfo.setIsPrimary(sipCursor.getInt(sipIsPrimaryIndex));
		sipInfo.setLabel(sipCursor.getString(sipLabelIndex));
		LinkedHashSet<SipInfo> sips = contactInfo.getSips();
		if (sips == null) {
			sips = new LinkedHashSet<SipInfo>();
			sips.add(sipInfo);
			contactInfo.setSips(sips);
		} else {
			sips.add(sipInfo);
		}
	}

	/**
	 * Only the URL, type and row id are copied, and no label column is read. The website set
	 * follows the same create-on-first-use pattern as the other readers.
	 */
	public static void readWebsite(final Cursor websiteCursor,
			final ContactInfo contactInfo) {
		WebsiteInfo websiteInfo = new WebsiteInfo();
		int websiteIndex = websiteCursor
                .getColumnIndex(Website.DATA);
        int websiteTypeIndex = websiteCursor
                .getColumnIndex(Website.TYPE);
        int websiteIdIndex = websiteCursor.getColumnIndex(Data._ID);
        websiteInfo.setId(websiteCursor.getLong(websiteIdIndex));
        websiteInfo.setUrl(websiteCursor.getString(websiteIndex));
        websiteInfo.setType(websiteCursor.getInt(websiteTypeIndex));
        LinkedHashSet<WebsiteInfo> websites = contactInfo
                .getWebsites();
        if (websites == null) {
            websites = new LinkedHashSet<>();
            websites.add(websiteInfo);
            contactInfo.setWebsites(websites);
        } else {
            websites.add(websiteInfo);
        }
	}

}
