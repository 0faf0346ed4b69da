/*
 * Finds which entries of a newer contact record are absent from an older one, category by
 * category. diffContacts hands each pair of same-category sets from the two ContactInfo objects to
 * difference, which keeps the new entries missing from the old set. It then files each non-empty
 * result under a fixed integer key per category. Every returned item carries type 1, and entries
 * present only in the old record are never reported.
 */
package com.qihoo.cloudisk.contact;

import com.qihoo360.mobilesafe.businesscard.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContactDiff {

    /**
     * Pairs one changed entry with a type code; difference only ever creates it with type 1.
     */
    static class DiffItem<T> {
        int type;
        T value;

        DiffItem(int type, T value) {
            this.type = type;
            this.value = value;
        }
    }

    //计算是否有新的备份数据
    private static <T> List<DiffItem> difference(
        LinkedHashSet<T> source, LinkedHashSet<T> target) {

        // Stays null until the loop first runs, so a null result only comes from a null or empty
        // source; a non-empty source whose items are all in target yields an empty list instead.
        List<DiffItem> list = null;
        if (source == null || source.size() == 0) {
            return null;
        }

        // With nothing to compare against, every source item counts as new, in the set's insertion
        // order.
        if (target == null || target.size() == 0) {
            list = new ArrayList<>();
            for (T item : source) {
                list.add(new DiffItem(1, item));
            }
            return list;
        }

        for (T item : source) {
            if (list == null) {
                list = new ArrayList<>();
            }
            // Membership uses the elements' equals and hashCode; for example source {a, b, c}
            // against target {b} gives [a, c].
            if (!target.contains(item))
                list.add(new DiffItem(1, item));

        }

        return list;
    }

    static Map<Integer, List<DiffItem>> diffContacts(
        ContactInfo oldInfo, ContactInfo newInfo) {

        // newInfo is dereferenced for every category, so it must not be null, while a null oldInfo
        // makes each non-empty category of newInfo appear in full.
        Map<Integer, List<DiffItem>> diff = new HashMap<>();
        List<DiffItem> diffInfo = difference(newInfo.getEmails(), oldInfo == null ? null : oldInfo.getEmails());
        // Null or empty results are left out, so a key is present only when its category has at
        // least one new entry, and an unchanged contact yields an empty map.
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(0, diffInfo);

        diffInfo = difference(newInfo.getAddresses(), oldInfo == null ? null : oldInfo.getAddresses());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(4, diffInfo);

        diffInfo = difference(newInfo.getCompanies(), oldInfo == null ? null : oldInfo.getCompanies());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(3, diffInfo);

        diffInfo = difference(newInfo.getEvents(), oldInfo == null ? null : oldInfo.getEvents());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(9, diffInfo);

        diffInfo = difference(newInfo.getIms(), oldInfo == null ? null : oldInfo.getIms());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(5, diffInfo);

        diffInfo = difference(newInfo.getNicknames(), oldInfo == null ? null : oldInfo.getNicknames());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(2, diffInfo);

        diffInfo = difference(newInfo.getNotes(), oldInfo == null ? null : oldInfo.getNotes());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(6, diffInfo);

        diffInfo = difference(newInfo.getPhoneNumbers(), oldInfo == null ? null : oldInfo.getPhoneNumbers());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(1, diffInfo);

        diffInfo = difference(newInfo.getPhotoes(), oldInfo == null ? null : oldInfo.getPhotoes());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(7, diffInfo);

        diffInfo = difference(newInfo.getSips(), oldInfo == null ? null : oldInfo.getSips());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(10, diffInfo);

        diffInfo = difference(newInfo.getWebsites(), oldInfo == null ? null : oldInfo.getWebsites());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(8, diffInfo);

        diffInfo = difference(newInfo.getGroups(), oldInfo == null ? null : oldInfo.getGroups());
        if (diffInfo != null && diffInfo.size() > 0)
            diff.put(11, diffInfo);
        return diff;
    }
}
