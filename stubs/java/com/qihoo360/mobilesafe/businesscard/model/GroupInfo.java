// Stand-in for the contacts vCard library's GroupInfo: one group membership of a contact, by group title
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class GroupInfo {
    private long id;
    private String name;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupInfo)) return false;
        GroupInfo other = (GroupInfo) o;
        return Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name);
    }
}
