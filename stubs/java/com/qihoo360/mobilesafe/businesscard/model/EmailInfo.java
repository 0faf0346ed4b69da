// Stand-in for the contacts vCard library's EmailInfo: one e-mail address of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class EmailInfo {
    private long id;
    private String address;
    private int type;
    private int isPrimary;
    private String label;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getIsPrimary() { return isPrimary; }

    public void setIsPrimary(int isPrimary) { this.isPrimary = isPrimary; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmailInfo)) return false;
        EmailInfo other = (EmailInfo) o;
        return Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(address);
    }
}
