// Stand-in for the contacts vCard library's NicknameInfo: one nickname of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class NicknameInfo {
    private long id;
    private String name;
    private String label;
    private int type;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NicknameInfo)) return false;
        NicknameInfo other = (NicknameInfo) o;
        return Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name);
    }
}
