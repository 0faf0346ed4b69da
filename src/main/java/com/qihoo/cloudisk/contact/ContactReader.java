/*
 * Reads every contact on the device through a ContentResolver into a map keyed by contact id, for
 * backup. readContacts first loads group titles and the first group's account, then creates one
 * ContactInfo per row of the contacts table. It then makes a single pass over the whole data
 * table, in which readRow hands each row to a ContactFieldReader method chosen by its MIME type.
 * Contacts that end up empty are dropped before the map is returned. readRow needs the group
 * titles held as instance state, so loadGroups must run before fillData.
 */
package com.qihoo.cloudisk.contact;

import android.content.ContentResolver;
import android.database.Cursor;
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
import android.util.SparseArray;

import com.qihoo.cloudisk.utils.log.LogUtil;
import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;
import com.qihoo360.mobilesafe.businesscard.util.DbUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactReader {

    private GroupAccount groupAccount;
    /**
     * Projection for the data-table query; readRow and fillData look columns up by name through
     * getColumnIndex, so the order here does not affect them.
     */
    private static final String[] DATA_COLUMNS = new String[] { //data表列表
        Data._ID, Data.CONTACT_ID, Data.MIMETYPE,
        Data.RAW_CONTACT_ID, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
        Data.DATA_VERSION, Data.DATA1, Data.DATA2, Data.DATA3,
        Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
        Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
        Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15,
        Data.SYNC1, Data.SYNC2, Data.SYNC3, Data.SYNC4, };

    /**
     * Set to the row count of the latest contacts query, before empty contacts are filtered out,
     * so it can exceed the size of the returned map.
     */
    private int contactCount;
    /**
     * Maps group row id to title; it is rebuilt on every loadGroups call and passed to
     * readGroupMembership when a membership row is read.
     */
    private SparseArray<String> groupTitles;
    private AccountSource accountSource;

    /**
     * Declares no members; readContacts only stores the given instance in accountSource.
     */
    interface AccountSource {}

    //联系人数量
    public int countContacts(ContentResolver resolver) {
        // Only the id column is projected because just the row count is needed; a null cursor
        // gives 0.
        Cursor cursor = resolver.query(
            Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null, null);
		int count = 0;
		if(cursor != null)
		{
		    count= cursor.getCount();
		}
        DbUtil.closeCursor(cursor);
        return count;
    }

    //读取所有联系人信息
    public LinkedHashMap<Long, ContactInfo> readContacts(ContentResolver cr, AccountSource source) {
        accountSource = source;
        // Groups must be loaded first because readRow resolves group membership rows through
        // groupTitles.
        loadGroups(cr); //获取分组信息

        final String[] contactProjection = {
            Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED }; //查询指定列值：id  姓名 收藏

        Cursor cursor = cr
                .query(Contacts.CONTENT_URI, contactProjection, null, null, null);

        // Insertion order follows the contacts cursor, so the returned map keeps the provider's
        // row order.
        LinkedHashMap<Long, ContactInfo> contactInfoMap = new LinkedHashMap<Long, ContactInfo>();
        // A failed query returns the empty map at once, skipping the data pass and the filter, and
        // leaves contactCount at its previous value.
        if (cursor == null)
            return contactInfoMap;
        contactCount = cursor.getCount();

        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(0); //根据指定列值读取内容
            String name = cursor.getString(1);
            String starred = cursor.getString(2);

            ContactInfo contactInfo = new ContactInfo(); //保存联系人实体
            contactInfo.setId(contactId);
            contactInfo.setFullName(name);
            contactInfo.setStarred(starred);
            // Only contacts added here get filled: fillData ignores data rows whose contact id is
            // not a key of this map.
            contactInfoMap.put((Long) contactId, contactInfo);
        }
        DbUtil.closeCursor(cursor);

        // Passing false disables photo reading, so photo rows are skipped in this read.
        fillData(cr, contactInfoMap, false); //填充数据表

        Iterator<Map.Entry<Long, ContactInfo>> iterator = contactInfoMap
                .entrySet().iterator();
        LogUtil.logMessage("begin_filter_invalid_contact_when_backup");
        // Removal goes through the iterator, since removing from the map directly during iteration
        // would throw ConcurrentModificationException.
        while(iterator.hasNext()) {
            ContactInfo info = iterator.next().getValue();
            if (info.isEmptyInfo()) {
                iterator.remove();
                LogUtil.logMessage(info.toString());
            }
        }
        LogUtil.logMessage("end_filter_invalid_contact_when_backup");
        return contactInfoMap;
    }

    //分组所属帐户
    private static class GroupAccount
    {
        String accountName;
        String accountType;
    }

    private void loadGroups(ContentResolver cr) //获取分组信息
    {
        groupTitles = new SparseArray<String>();
        String[] queryProjection = { Groups._ID, Groups.TITLE,
                Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
        // Only rows whose DELETED column equals 0 are read; on a null cursor the method returns
        // with groupTitles empty.
        Cursor groups = cr.query(
                Groups.CONTENT_URI, queryProjection,
                Groups.DELETED + "=?", new String[] { "0" }, null);
        if (groups == null) {
            return;
        }
        while (groups.moveToNext()) {
            int id = groups.getInt(0);
            String title = groups.getString(1);
            groupTitles.put(id, title);

            String accountName = groups.getString(2);
            String accountType = groups.getString(3);
            // auto get first group of accounts
            setGroupAccount(accountName, accountType);
        }
        DbUtil.closeCursor(groups);
    }

    //记录第一个分组所属帐户
    private void setGroupAccount(String accountName, String accountType) {
        // Only the first account seen is kept, and groupAccount is never reset, so later
        // loadGroups calls on the same reader leave it unchanged.
        if (groupAccount == null) {
            groupAccount = new GroupAccount();
            groupAccount.accountName = accountName;
            groupAccount.accountType = accountType;
        }
    }

    //填充数据表
    private void fillData(ContentResolver cr,
            LinkedHashMap<Long, ContactInfo> contactInfoMap, boolean viewCheck) {

        Cursor dataCursor = cr.query(Data.CONTENT_URI,
                DATA_COLUMNS, null, null, null);
        if (dataCursor == null) {
            return;
        }
        // One query covers the whole data table instead of one per contact; each row is matched to
        // its contact through CONTACT_ID.
        while (dataCursor.moveToNext()) {
            long contactId = dataCursor //取出id，查询对应id的联系人信息
                    .getLong(dataCursor.getColumnIndex(Data.CONTACT_ID));
            ContactInfo info = contactInfoMap.get((Long) contactId);
            if (info == null) {
                continue;
            }
            readRow(dataCursor, info, viewCheck); //读取数据表每行数据
        }
        DbUtil.closeCursor(dataCursor);
    }

    //根据mimeType的不同保存数据
    private void readRow(Cursor dataCursor, ContactInfo info, boolean showImage) {
        if (dataCursor == null)
            return;

        String mimeType = dataCursor.getString(dataCursor.getColumnIndex(Data.MIMETYPE));

        // The first matching MIME type wins and rows of any other type are ignored; when showImage
        // is false, photo rows fail every later test and are ignored too.
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readPhone(dataCursor, info); //电话号码
        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readName(dataCursor, info); //姓名
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readEmail(dataCursor, info); //邮箱
        } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readSipAddress(dataCursor, info); //Sip
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readPostal(dataCursor, info); //地址
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readOrganization(dataCursor, info); //公司
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readWebsite(dataCursor, info); //网站
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readIm(dataCursor, info); //即时通讯
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readEvent(dataCursor, info); //事件
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readNote(dataCursor, info); //笔记
        } else if (showImage && Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readPhoto(dataCursor, info); //照片
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readNickname(dataCursor, info); //昵称
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ContactFieldReader.readGroupMembership(groupTitles, dataCursor, info); //用户组
        }
    }
}
