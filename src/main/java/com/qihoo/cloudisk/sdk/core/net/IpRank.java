/*
 * Turns a ServerHost into an ordered list of candidate addresses, each tagged with an IpType. The
 * list always starts with host.host as TYPE_HOST, followed by the ipList items in order, so
 * getCount is at least 1. getEntry maps any out-of-range position to 0, which returns that first
 * entry.
 */
package com.qihoo.cloudisk.sdk.core.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidate server addresses built from a ServerHost
 */
public class IpRank {

    public enum IpType {
        TYPE_HOST,
        TYPE_DIRECT,
        TYPE_PROXY, TYPE_BACKUP,
    }

    public static class IpEntry {
        public String address;
        public IpType type;

        @Override public String toString() {
            return "[value=" + address + ", type=" + type.toString() + "]";
        }
    }

    private final List<IpEntry> entries;

    public IpRank(ServerHost host) {
        entries = buildEntries(host);
    }

    private List<IpEntry> buildEntries(ServerHost host) {
        List<IpEntry> entries = new ArrayList<IpEntry>();

        IpEntry entry = new IpEntry();
        entry.address = host.host;
        entry.type = IpType.TYPE_HOST;
        entries.add(entry);

        if (TextUtils.isEmpty(host.ipList)) {
            return entries;
        }

        // An item with at least three comma-separated parts keeps its first part as the address
        // and reads the third as its tag. "x,y,d" becomes DIRECT and "x,y,p" becomes PROXY; any
        // other tag skips the item. A shorter item is used whole, tagged HOST if it contains "cn"
        // or "com", otherwise BACKUP.
        String[] items = host.ipList.split("\\|");
		for (int i = 0; i < items.length; ++i) {
			entry = new IpEntry();
			String[] sub = items[i].split(",");
			if (sub.length >= 3) {
				entry.address = sub[0];
				if (sub[2].equals("d")) {
					entry.type = IpType.TYPE_DIRECT;
				} else if (sub[2].equals("p")) {
					entry.type = IpType.TYPE_PROXY;
				} else {
					continue;
				}
			} else {
				entry.address = items[i];
				if (entry.address.contains("cn") || entry.address.contains("com")) {
					entry.type = IpType.TYPE_HOST;
				} else {
					entry.type = IpType.TYPE_BACKUP;
				}
			}

			entries.add(entry);
		}

        return entries;
    }

    public int getCount() {
        return entries.size();
    }

    public IpEntry getEntry(int position) {
        if (position < 0 || position >= entries.size()) {
            position = 0;
        }
        return entries.get(position);
    }

}
