/*
 * Works out which details of a contact are new compared with an earlier copy of it. diff calls
 * diffSet once per detail category of the new ContactInfo and stores only non-empty results, each
 * under a fixed integer key. diffSet turns each item of the new set that the old set lacks into a
 * DiffItem of type DIFF_ADD. Items that were removed are not reported.
 */
package app.businesscard.restore;

import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContactDiff {

    /**
     * Keys are 0 emails, 1 phones, 2 nicknames, 3 companies, 4 addresses, 5 ims, 6 notes, 7
     * photos, 8 websites, 9 events, 10 sips and 11 groups. newInfo must not be null. A null
     * oldInfo makes every item of newInfo an addition.
     */
    public static Map<Integer, List<DiffItem>> diff(ContactInfo oldInfo, ContactInfo newInfo) {
        Map<Integer, List<DiffItem>> result = new HashMap<Integer, List<DiffItem>>();
        List<DiffItem> s;
        s = diffSet(newInfo.getEmails(), oldInfo == null ? null : oldInfo.getEmails());
        // diffSet may return null or an empty list, and either one leaves the key out, so a
        // category with nothing new is absent from the map.
        if (s != null && s.size() > 0) {
            result.put(0, s);
        }
        s = diffSet(newInfo.getAddresses(), oldInfo == null ? null : oldInfo.getAddresses());
        if (s != null && s.size() > 0) {
            result.put(4, s);
        }
        s = diffSet(newInfo.getCompanies(), oldInfo == null ? null : oldInfo.getCompanies());
        if (s != null && s.size() > 0) {
            result.put(3, s);
        }
        s = diffSet(newInfo.getEvents(), oldInfo == null ? null : oldInfo.getEvents());
        if (s != null && s.size() > 0) {
            result.put(9, s);
        }
        s = diffSet(newInfo.getIms(), oldInfo == null ? null : oldInfo.getIms());
        if (s != null && s.size() > 0) {
            result.put(5, s);
        }
        s = diffSet(newInfo.getNicknames(), oldInfo == null ? null : oldInfo.getNicknames());
        if (s != null && s.size() > 0) {
            result.put(2, s);
        }
        s = diffSet(newInfo.getNotes(), oldInfo == null ? null : oldInfo.getNotes());
        if (s != null && s.size() > 0) {
            result.put(6, s);
        }
        s = diffSet(newInfo.getPhoneNumbers(), oldInfo == null ? null : oldInfo.getPhoneNumbers());
        if (s != null && s.size() > 0) {
            result.put(1, s);
        }
        s = diffSet(newInfo.getPhotoes(), oldInfo == null ? null : oldInfo.getPhotoes());
        if (s != null && s.size() > 0) {
            result.put(7, s);
        }
        s = diffSet(newInfo.getSips(), oldInfo == null ? null : oldInfo.getSips());
        if (s != null && s.size() > 0) {
            result.put(10, s);
        }
        s = diffSet(newInfo.getWebsites(), oldInfo == null ? null : oldInfo.getWebsites());
        if (s != null && s.size() > 0) {
            result.put(8, s);
        }
        s = diffSet(newInfo.getGroups(), oldInfo == null ? null : oldInfo.getGroups());
        if (s != null && s.size() > 0) {
            result.put(11, s);
        }

        return result;
    }

    /**
     * Membership is tested with origin.contains, so the element type's equals and hashCode decide
     * what counts as new. A null or empty after gives null, and an empty origin lists every
     * element. Example: after {a, b} with origin {a} gives one ADD item, for b.
     */
    public static <T> List<DiffItem> diffSet(LinkedHashSet<T> after, LinkedHashSet<T> origin) {
        List<DiffItem> result = null;
        if (after != null && after.size() != 0) {
            if (origin != null && origin.size() != 0) {
                for (T afterOne : after) {
                    if (result == null) {
                        result = new ArrayList<DiffItem>();
                    }
                    if (!origin.contains(afterOne)) {
                        DiffItem diffItem = new DiffItem(DiffItem.DIFF_ADD, afterOne);
                        result.add(diffItem);
                    }
                }
            } else {
                result = new ArrayList<DiffItem>();
                for (T afterOne : after) {
                    DiffItem diffItem = new DiffItem(DiffItem.DIFF_ADD, afterOne);
                    result.add(diffItem);
                }
            }
        }
        return result;
    }

    public static class DiffItem<T> {
        //变化类型: 1新增或改变
        public static final int DIFF_ADD = 1;

        public int type;
        public T value;

        public DiffItem(int type, T value) {
            this.type = type;
            this.value = value;
        }
    }
}
