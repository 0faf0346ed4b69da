// Stand-in for the contacts vCard library's WebsiteInfo: one web address of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Objects;

public class WebsiteInfo {
    private long id;
    private String url;
    private int type;
    private String label;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebsiteInfo)) return false;
        WebsiteInfo other = (WebsiteInfo) o;
        return Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(url);
    }
}
