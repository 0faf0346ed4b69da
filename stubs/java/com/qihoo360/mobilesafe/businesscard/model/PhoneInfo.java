// Stand-in for the contacts vCard library's PhoneInfo: one phone number of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class PhoneInfo {
    private long id;
    private String number;
    private int type;
    private int isPrimary;
    private String label;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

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
        if (!(o instanceof PhoneInfo)) return false;
        PhoneInfo other = (PhoneInfo) o;
        return Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(number);
    }
}
