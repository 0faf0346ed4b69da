/*
 * ORMLite entity for the preview_record table that stores one page number and a long time value
 * per nid. Only page has a getter. equals and hashCode compare nid and page and ignore time.
 */
package com.qihoo.cloudisk.function.preview.pdf.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用于存储页码的数据类
 */

@DatabaseTable(tableName = "preview_record")
public class PreviewRecord {
    /**
     * id = true makes nid the table's primary key, so the table holds at most one row per nid.
     */
    @DatabaseField(id = true)
    private String nid;
    @DatabaseField(canBeNull = false)
    private int page;
    @DatabaseField(canBeNull = false)
    private long time;

    public int getPage() {
        return page;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreviewRecord that = (PreviewRecord) o;

        // A difference in page makes two records unequal even when their nid matches.
        if (page != that.page) return false;
        return nid != null ? nid.equals(that.nid) : that.nid == null;
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields that equals compares, so equal records hash
        // alike. For example, a null nid with page 3 gives 31 * 0 + 3 = 3.
        int result = nid != null ? nid.hashCode() : 0;
        result = 31 * result + page;
        return result;
    }

    @Override
    public String toString() {
        return "PreviewRecord{" +
                "nid='" + nid + '\'' +
                ", page=" + page +
                ", time=" + time +
                '}';
    }
}
