// Stand-in for the contacts vCard library's CompanyInfo: one organization (company and title) of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class CompanyInfo {
    private long id;
    private String name;
    private String title;
    private int type;
    private int isPrimary;
    private String label;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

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
        if (!(o instanceof CompanyInfo)) return false;
        CompanyInfo other = (CompanyInfo) o;
        return Objects.equals(name, other.name)
                && Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, title);
    }
}
