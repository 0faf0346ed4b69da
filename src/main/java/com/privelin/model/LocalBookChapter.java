/*
 * Maps one row of the LocalBookChapter table, with a generated cid, a bid and cidx pair that place
 * the chapter, a required title and an optional path. It also holds a start offset and length as
 * longs. The class has setters for bid and cidx but no getters for them.
 */
package com.privelin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocalBookChapter")
public class LocalBookChapter
{

    /**
     * ORMLite fills cid on insert; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int cid;

    /**
     * On a primitive int, canBeNull = false cannot catch a missing value; if setBid is never
     * called, 0 is stored.
     */
    @DatabaseField(canBeNull = false)
    private int bid;

    @DatabaseField(canBeNull = false)
    private int cidx;

    @DatabaseField
    private String path;

    @DatabaseField(canBeNull = false)
    private String title;

    /**
     * Offsets and lengths are longs, so values beyond the int range still fit.
     */
    @DatabaseField
    private long startOffset;

    @DatabaseField
    private long length;

    public long getLength()
    {
        return this.length;
    }

    public String getPath()
    {
        return this.path;
    }

    public long getStartOffset()
    {
        return this.startOffset;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setBid(int bid)
    {
        this.bid = bid;
    }

    public void setCidx(int cidx)
    {
        this.cidx = cidx;
    }

    public void setLength(long length)
    {
        this.length = length;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String toString()
    {
        return "LocalBookChapter{cid=" + this.cid + ", bid=" + this.bid + ", cidx=" + this.cidx + ", title='" + this.title + '\'' + ", startOffset=" + this.startOffset + ", length=" + this.length + '}';
    }
}
