// Stand-in for the contacts vCard library's PhotoInfo: one photo (image bytes) of a contact
package com.qihoo360.mobilesafe.businesscard.model;

import java.util.Arrays;

public class PhotoInfo {
    private long id;
    private byte[] binaryData;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public byte[] getBinaryData() { return binaryData; }

    public void setBinaryData(byte[] binaryData) { this.binaryData = binaryData; }

    /** Two items are the same when their data is the same; the row id is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoInfo)) return false;
        PhotoInfo other = (PhotoInfo) o;
        return Arrays.equals(binaryData, other.binaryData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(binaryData);
    }
}
