// Stand-in for the contacts vCard library's EventInfo: one dated event (birthday, anniversary...) of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class EventInfo {
    private long id;
    private String startDate;
    private String label;
    private int type;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getStartDate() { return startDate; }

    public void setStartDate(String startDate) { this.startDate = startDate; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventInfo)) return false;
        EventInfo other = (EventInfo) o;
        return Objects.equals(startDate, other.startDate)
                && type == other.type;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(startDate, type);
    }
}
