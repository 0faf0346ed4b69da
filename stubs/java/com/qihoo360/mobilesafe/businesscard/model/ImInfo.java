// Stand-in for the contacts vCard library's ImInfo: one instant-messaging handle of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class ImInfo {
    private long id;
    private String data;
    private int type;
    private String label;
    private String protocol;
    private String customProtocol;
    private int isPrimary;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getData() { return data; }

    public void setData(String data) { this.data = data; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getProtocol() { return protocol; }

    public void setProtocol(String protocol) { this.protocol = protocol; }

    public String getCustomProtocol() { return customProtocol; }

    public void setCustomProtocol(String customProtocol) { this.customProtocol = customProtocol; }

    public int getIsPrimary() { return isPrimary; }

    public void setIsPrimary(int isPrimary) { this.isPrimary = isPrimary; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImInfo)) return false;
        ImInfo other = (ImInfo) o;
        return Objects.equals(data, other.data)
                && Objects.equals(protocol, other.protocol);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(data, protocol);
    }
}
