// Stand-in helper of the contacts vCard library: turns a ContactInfo into a vCard and back, through ez-vcard
package com.qihoo360.mobilesafe.businesscard.vcard;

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

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;
import ezvcard.property.VCardProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Data kinds map to the usual vCard properties (N, FN, TEL, EMAIL, ADR, ORG/TITLE, NOTE, PHOTO,
 * NICKNAME, URL, CATEGORIES; BDAY is read) and to X- properties where vCard has none or would
 * change the value (X-IM, X-SIP, X-EVENT, X-PHONETIC-*, X-STARRED). The contacts-provider type
 * and label of an item travel in the X-ANDROID-TYPE and X-LABEL parameters; a card without them
 * gets its type from the vCard TYPE values.
 */
public final class VCardMapper {
    static final String P_TYPE = "X-ANDROID-TYPE";
    static final String P_LABEL = "X-LABEL";

    private VCardMapper() {
    }

    public static String write(ContactInfo c) {
        VCard v = new VCard();
        StructuredName n = new StructuredName();
        n.setFamily(c.getLastName());
        n.setGiven(c.getFirstName());
        if (!empty(c.getMiddleName())) n.getAdditionalNames().add(c.getMiddleName());
        if (!empty(c.getPrefix())) n.getPrefixes().add(c.getPrefix());
        if (!empty(c.getSuffix())) n.getSuffixes().add(c.getSuffix());
        v.setStructuredName(n);
        v.setFormattedName(c.getDisplayName());
        raw(v, "X-PHONETIC-FIRST-NAME", c.getPhoneticFirstName());
        raw(v, "X-PHONETIC-MIDDLE-NAME", c.getPhoneticMiddleName());
        raw(v, "X-PHONETIC-LAST-NAME", c.getPhoneticLastName());
        if ("1".equals(c.getStarred())) raw(v, "X-STARRED", "1");
        if (c.getPhoneNumbers() != null) for (PhoneInfo p : c.getPhoneNumbers()) {
            Telephone t = new Telephone(p.getNumber());
            switch (p.getType()) {
                case 1: t.getTypes().add(TelephoneType.HOME); break;
                case 2: t.getTypes().add(TelephoneType.CELL); break;
                case 3: t.getTypes().add(TelephoneType.WORK); break;
                case 4: t.getTypes().add(TelephoneType.WORK); t.getTypes().add(TelephoneType.FAX); break;
                case 5: t.getTypes().add(TelephoneType.HOME); t.getTypes().add(TelephoneType.FAX); break;
                case 6: t.getTypes().add(TelephoneType.PAGER); break;
                default: t.getTypes().add(TelephoneType.VOICE); break;
            }
            if (p.getIsPrimary() != 0) t.getTypes().add(TelephoneType.PREF);
            typed(t, p.getType(), p.getLabel());
            v.addTelephoneNumber(t);
        }
        if (c.getEmails() != null) for (EmailInfo e : c.getEmails()) {
            Email m = new Email(e.getAddress());
            if (e.getType() == 1) m.getTypes().add(EmailType.HOME);
            if (e.getType() == 2) m.getTypes().add(EmailType.WORK);
            if (e.getIsPrimary() != 0) m.getTypes().add(EmailType.PREF);
            typed(m, e.getType(), e.getLabel());
            v.addEmail(m);
        }
        if (c.getAddresses() != null) for (AddressInfo a : c.getAddresses()) {
            Address adr = new Address();
            adr.setPoBox(a.getPobox());
            adr.setExtendedAddress(a.getExtendedAddress());
            adr.setStreetAddress(a.getStreet());
            adr.setLocality(a.getCity());
            adr.setRegion(a.getRegion());
            adr.setPostalCode(a.getPostCode());
            adr.setCountry(a.getCountry());
            if (a.getType() == 1) adr.getTypes().add(AddressType.HOME);
            if (a.getType() == 2) adr.getTypes().add(AddressType.WORK);
            typed(adr, a.getType(), a.getLabel());
            v.addAddress(adr);
        }
        if (c.getCompanies() != null) for (CompanyInfo o : c.getCompanies()) {
            Organization org = new Organization();
            org.getValues().add(o.getName() == null ? "" : o.getName());
            typed(org, o.getType(), o.getLabel());
            v.addProperty(org);
            v.addTitle(new Title(o.getTitle() == null ? "" : o.getTitle()));
        }
        if (c.getNotes() != null) for (NoteInfo o : c.getNotes()) {
            v.addNote(new Note(o.getNote()));
        }
        if (c.getPhotoes() != null) for (PhotoInfo o : c.getPhotoes()) {
            v.addPhoto(new Photo(o.getBinaryData(), ImageType.JPEG));
        }
        // events keep the provider's date text as it is ("1990-01-02", "--01-02"), so X-EVENT, not BDAY
        if (c.getEvents() != null) for (EventInfo o : c.getEvents()) {
            typed(v.addExtendedProperty("X-EVENT", o.getStartDate()), o.getType(), o.getLabel());
        }
        if (c.getNicknames() != null) for (NicknameInfo o : c.getNicknames()) {
            Nickname nick = new Nickname();
            nick.getValues().add(o.getName());
            typed(nick, o.getType(), o.getLabel());
            v.addProperty(nick);
        }
        if (c.getIms() != null) for (ImInfo o : c.getIms()) {
            RawProperty im = v.addExtendedProperty("X-IM", o.getData());
            typed(im, o.getType(), o.getLabel());
            if (!empty(o.getProtocol())) im.setParameter("X-PROTOCOL", o.getProtocol());
            if (!empty(o.getCustomProtocol())) im.setParameter("X-CUSTOM-PROTOCOL", o.getCustomProtocol());
        }
        if (c.getSips() != null) for (SipInfo o : c.getSips()) {
            typed(v.addExtendedProperty("X-SIP", o.getAddress()), o.getType(), o.getLabel());
        }
        if (c.getWebsites() != null) for (WebsiteInfo o : c.getWebsites()) {
            Url url = new Url(o.getUrl());
            typed(url, o.getType(), o.getLabel());
            v.addUrl(url);
        }
        if (c.getGroups() != null && !c.getGroups().isEmpty()) {
            Categories cat = new Categories();
            for (GroupInfo g : c.getGroups()) cat.getValues().add(g.getName());
            v.setCategories(cat);
        }
        return Ezvcard.write(v).version(VCardVersion.V2_1).versionStrict(false).prodId(false).go();
    }

    public static ContactInfo read(VCard v, int vcardType) {
        ContactInfo c = new ContactInfo();
        c.setVCardType(vcardType);
        StructuredName n = v.getStructuredName();
        if (n != null) {
            c.setLastName(n.getFamily());
            c.setFirstName(n.getGiven());
            c.setMiddleName(first(n.getAdditionalNames()));
            c.setPrefix(first(n.getPrefixes()));
            c.setSuffix(first(n.getSuffixes()));
        }
        if (v.getFormattedName() != null) c.setFullName(v.getFormattedName().getValue());
        c.setPhoneticFirstName(rawValue(v, "X-PHONETIC-FIRST-NAME"));
        c.setPhoneticMiddleName(rawValue(v, "X-PHONETIC-MIDDLE-NAME"));
        c.setPhoneticLastName(rawValue(v, "X-PHONETIC-LAST-NAME"));
        c.setStarred(rawValue(v, "X-STARRED"));
        for (Telephone t : v.getTelephoneNumbers()) {
            PhoneInfo p = new PhoneInfo();
            p.setNumber(t.getText());
            List<TelephoneType> ts = t.getTypes();
            int type = ts.contains(TelephoneType.FAX) ? (ts.contains(TelephoneType.HOME) ? 5 : 4)
                    : ts.contains(TelephoneType.CELL) ? 2 : ts.contains(TelephoneType.HOME) ? 1
                    : ts.contains(TelephoneType.WORK) ? 3 : ts.contains(TelephoneType.PAGER) ? 6 : 7;
            p.setType(type(t, type));
            p.setLabel(t.getParameter(P_LABEL));
            p.setIsPrimary(ts.contains(TelephoneType.PREF) ? 1 : 0);
            c.setPhoneNumbers(add(c.getPhoneNumbers(), p));
        }
        for (Email m : v.getEmails()) {
            EmailInfo e = new EmailInfo();
            e.setAddress(m.getValue());
            List<EmailType> ts = m.getTypes();
            e.setType(type(m, ts.contains(EmailType.HOME) ? 1 : ts.contains(EmailType.WORK) ? 2 : 3));
            e.setLabel(m.getParameter(P_LABEL));
            e.setIsPrimary(ts.contains(EmailType.PREF) ? 1 : 0);
            c.setEmails(add(c.getEmails(), e));
        }
        for (Address adr : v.getAddresses()) {
            AddressInfo a = new AddressInfo();
            a.setPobox(adr.getPoBox());
            a.setExtendedAddress(adr.getExtendedAddress());
            a.setStreet(adr.getStreetAddress());
            a.setCity(adr.getLocality());
            a.setRegion(adr.getRegion());
            a.setPostCode(adr.getPostalCode());
            a.setCountry(adr.getCountry());
            List<AddressType> ts = adr.getTypes();
            a.setType(type(adr, ts.contains(AddressType.HOME) ? 1 : ts.contains(AddressType.WORK) ? 2 : 3));
            a.setLabel(adr.getParameter(P_LABEL));
            c.setAddresses(add(c.getAddresses(), a));
        }
        List<Organization> orgs = v.getProperties(Organization.class);
        List<Title> titles = v.getTitles();
        for (int i = 0; i < Math.max(orgs.size(), titles.size()); i++) {
            CompanyInfo o = new CompanyInfo();
            if (i < orgs.size()) {
                o.setName(nullIfEmpty(first(orgs.get(i).getValues())));
                o.setType(type(orgs.get(i), 1));
                o.setLabel(orgs.get(i).getParameter(P_LABEL));
            } else {
                o.setType(1);
            }
            if (i < titles.size()) o.setTitle(nullIfEmpty(titles.get(i).getValue()));
            c.setCompanies(add(c.getCompanies(), o));
        }
        for (Note note : v.getNotes()) {
            NoteInfo o = new NoteInfo();
            o.setNote(note.getValue());
            c.setNotes(add(c.getNotes(), o));
        }
        for (Photo photo : v.getPhotos()) {
            if (photo.getData() == null) continue;
            PhotoInfo o = new PhotoInfo();
            o.setBinaryData(photo.getData());
            c.setPhotoes(add(c.getPhotoes(), o));
        }
        Birthday b = v.getBirthday();
        if (b != null && (b.getText() != null || b.getDate() != null || b.getPartialDate() != null)) {
            EventInfo o = new EventInfo();
            o.setStartDate(b.getText() != null ? b.getText()
                    : b.getDate() != null ? b.getDate().toString() : b.getPartialDate().toISO8601(true));
            o.setType(3);
            c.setEvents(add(c.getEvents(), o));
        }
        for (RawProperty p : v.getExtendedProperties("X-EVENT")) {
            EventInfo o = new EventInfo();
            o.setStartDate(p.getValue());
            o.setType(type(p, 2));
            o.setLabel(p.getParameter(P_LABEL));
            c.setEvents(add(c.getEvents(), o));
        }
        for (Nickname nick : v.getProperties(Nickname.class)) {
            for (String name : nick.getValues()) {
                NicknameInfo o = new NicknameInfo();
                o.setName(name);
                o.setType(type(nick, 1));
                o.setLabel(nick.getParameter(P_LABEL));
                c.setNicknames(add(c.getNicknames(), o));
            }
        }
        for (RawProperty p : v.getExtendedProperties("X-IM")) {
            ImInfo o = new ImInfo();
            o.setData(p.getValue());
            o.setType(type(p, 3));
            o.setLabel(p.getParameter(P_LABEL));
            o.setProtocol(p.getParameter("X-PROTOCOL"));
            o.setCustomProtocol(p.getParameter("X-CUSTOM-PROTOCOL"));
            c.setIms(add(c.getIms(), o));
        }
        for (RawProperty p : v.getExtendedProperties("X-SIP")) {
            SipInfo o = new SipInfo();
            o.setAddress(p.getValue());
            o.setType(type(p, 3));
            o.setLabel(p.getParameter(P_LABEL));
            c.setSips(add(c.getSips(), o));
        }
        for (Url url : v.getUrls()) {
            WebsiteInfo o = new WebsiteInfo();
            o.setUrl(url.getValue());
            o.setType(type(url, 7));
            o.setLabel(url.getParameter(P_LABEL));
            c.setWebsites(add(c.getWebsites(), o));
        }
        if (v.getCategories() != null) {
            for (String name : v.getCategories().getValues()) {
                GroupInfo o = new GroupInfo();
                o.setName(name);
                c.setGroups(add(c.getGroups(), o));
            }
        }
        return c;
    }

    private static void typed(VCardProperty p, int type, String label) {
        p.setParameter(P_TYPE, String.valueOf(type));
        if (!empty(label)) p.setParameter(P_LABEL, label);
    }

    private static int type(VCardProperty p, int fallback) {
        String t = p.getParameter(P_TYPE);
        if (t != null) {
            try {
                return Integer.parseInt(t.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }

    private static void raw(VCard v, String name, String value) {
        if (!empty(value)) v.addExtendedProperty(name, value);
    }

    private static String rawValue(VCard v, String name) {
        RawProperty p = v.getExtendedProperty(name);
        return p == null ? null : p.getValue();
    }

    private static <T> LinkedHashSet<T> add(LinkedHashSet<T> set, T item) {
        if (set == null) set = new LinkedHashSet<>();
        set.add(item);
        return set;
    }

    private static String first(Collection<String> values) {
        return values == null || values.isEmpty() ? null : values.iterator().next();
    }

    private static String nullIfEmpty(String s) {
        return empty(s) ? null : s;
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}
