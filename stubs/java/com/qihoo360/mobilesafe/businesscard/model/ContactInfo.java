// Stand-in for the contacts vCard library's ContactInfo: one contact (names + sets of data items), written out as a vCard through ez-vcard
package com.qihoo360.mobilesafe.businesscard.model;

import com.qihoo360.mobilesafe.businesscard.vcard.VCardMapper;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ContactInfo {
    private long id;
    private String fullName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String prefix;
    private String suffix;
    private String phoneticFirstName;
    private String phoneticMiddleName;
    private String phoneticLastName;
    private String starred;
    private long defaultRawId;
    private String account_name;
    private String account_type;
    private int vCardType;
    private LinkedHashSet<NicknameInfo> nicknames;
    private LinkedHashSet<PhoneInfo> phoneNumbers;
    private LinkedHashSet<EmailInfo> emails;
    private LinkedHashSet<AddressInfo> addresses;
    private LinkedHashSet<CompanyInfo> companies;
    private LinkedHashSet<NoteInfo> notes;
    private LinkedHashSet<PhotoInfo> photoes;
    private LinkedHashSet<EventInfo> events;
    private LinkedHashSet<ImInfo> ims;
    private LinkedHashSet<GroupInfo> groups;
    private LinkedHashSet<SipInfo> sips;
    private LinkedHashSet<WebsiteInfo> websites;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getFullName() { return fullName; }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getMiddleName() { return middleName; }

    public void setMiddleName(String middleName) { this.middleName = middleName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getSuffix() { return suffix; }

    public void setSuffix(String suffix) { this.suffix = suffix; }

    public String getPhoneticFirstName() { return phoneticFirstName; }

    public void setPhoneticFirstName(String phoneticFirstName) { this.phoneticFirstName = phoneticFirstName; }

    public String getPhoneticMiddleName() { return phoneticMiddleName; }

    public void setPhoneticMiddleName(String phoneticMiddleName) { this.phoneticMiddleName = phoneticMiddleName; }

    public String getPhoneticLastName() { return phoneticLastName; }

    public void setPhoneticLastName(String phoneticLastName) { this.phoneticLastName = phoneticLastName; }

    public String getStarred() { return starred; }

    public void setStarred(String starred) { this.starred = starred; }

    public long getDefaultRawId() { return defaultRawId; }

    public void setDefaultRawId(long defaultRawId) { this.defaultRawId = defaultRawId; }

    public String getAccount_name() { return account_name; }

    public void setAccount_name(String account_name) { this.account_name = account_name; }

    public String getAccount_type() { return account_type; }

    public void setAccount_type(String account_type) { this.account_type = account_type; }

    public int getVCardType() { return vCardType; }

    public void setVCardType(int vCardType) { this.vCardType = vCardType; }

    public LinkedHashSet<NicknameInfo> getNicknames() { return nicknames; }

    public void setNicknames(LinkedHashSet<NicknameInfo> nicknames) { this.nicknames = nicknames; }

    public LinkedHashSet<PhoneInfo> getPhoneNumbers() { return phoneNumbers; }

    public void setPhoneNumbers(LinkedHashSet<PhoneInfo> phoneNumbers) { this.phoneNumbers = phoneNumbers; }

    public LinkedHashSet<EmailInfo> getEmails() { return emails; }

    public void setEmails(LinkedHashSet<EmailInfo> emails) { this.emails = emails; }

    public LinkedHashSet<AddressInfo> getAddresses() { return addresses; }

    public void setAddresses(LinkedHashSet<AddressInfo> addresses) { this.addresses = addresses; }

    public LinkedHashSet<CompanyInfo> getCompanies() { return companies; }

    public void setCompanies(LinkedHashSet<CompanyInfo> companies) { this.companies = companies; }

    public LinkedHashSet<NoteInfo> getNotes() { return notes; }

    public void setNotes(LinkedHashSet<NoteInfo> notes) { this.notes = notes; }

    public LinkedHashSet<PhotoInfo> getPhotoes() { return photoes; }

    public void setPhotoes(LinkedHashSet<PhotoInfo> photoes) { this.photoes = photoes; }

    public LinkedHashSet<EventInfo> getEvents() { return events; }

    public void setEvents(LinkedHashSet<EventInfo> events) { this.events = events; }

    public LinkedHashSet<ImInfo> getIms() { return ims; }

    public void setIms(LinkedHashSet<ImInfo> ims) { this.ims = ims; }

    public LinkedHashSet<GroupInfo> getGroups() { return groups; }

    public void setGroups(LinkedHashSet<GroupInfo> groups) { this.groups = groups; }

    public LinkedHashSet<SipInfo> getSips() { return sips; }

    public void setSips(LinkedHashSet<SipInfo> sips) { this.sips = sips; }

    public LinkedHashSet<WebsiteInfo> getWebsites() { return websites; }

    public void setWebsites(LinkedHashSet<WebsiteInfo> websites) { this.websites = websites; }

    /** The name shown for the contact: the full name, else the name parts joined with spaces. */
    public String getDisplayName() {
        if (!isEmpty(fullName)) {
            return fullName;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {prefix, firstName, middleName, lastName, suffix}) {
            if (!isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** True when the contact has neither a name nor any data item worth backing up. */
    public boolean isEmptyInfo() {
        return isEmpty(getDisplayName()) && isEmpty(phoneNumbers) && isEmpty(emails) && isEmpty(addresses)
                && isEmpty(companies) && isEmpty(nicknames) && isEmpty(notes) && isEmpty(ims)
                && isEmpty(events) && isEmpty(sips) && isEmpty(websites);
    }

    /** This contact as one vCard (version 2.1 layout), ending with a line break. */
    public String toVCardString() {
        return VCardMapper.write(this);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    @Override
    public String toString() {
        return "ContactInfo{id=" + id + ", name=" + getDisplayName() + ", phones=" + (phoneNumbers == null ? 0 : phoneNumbers.size()) + "}";
    }
}
