/*
 * Maps one row of the LocalBookMark table, which holds a saved position as a start offset, a cidx
 * and a progress value. Each row also keeps an optional content string and the time it was added.
 * Here bid is a String, while LocalBook and LocalBookChapter store bid as an int. The class has a
 * getter for each persisted field except bid.
 */
package com.privelin.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LocalBookMark")
public class LocalBookMark
{

    /**
     * ORMLite generates mid on insert; getMid returns 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int mid;

    @DatabaseField(canBeNull = false)
    private String bid;

    /**
     * The column is NOT NULL, but a primitive long always carries a value, so 0 is stored if
     * setStartOffset is never called.
     */
    @DatabaseField(canBeNull = false)
    private long startOffset;

    @DatabaseField(canBeNull = false)
    private int cidx;

    @DatabaseField
    private String content;

    /**
     * Stored as DataType.DATE, so the column holds a date and not a raw number.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date addtimestamp;

    @DatabaseField
    private double progress;

    /**
     * pageIndex has no DatabaseField annotation, so it is never persisted and lives only in
     * memory. toString prints it under the label pageidx.
     */
    public int pageIndex;

    public Date getAddtimestamp()
    {
        return this.addtimestamp;
    }

    public int getCidx()
    {
        return this.cidx;
    }

    public String getContent()
    {
        return this.content;
    }

    public int getMid()
    {
        return this.mid;
    }

    public double getProgress()
    {
        return this.progress;
    }

    public long getStartOffset()
    {
        return this.startOffset;
    }

    public void setAddtimestamp(Date addtimestamp)
    {
        this.addtimestamp = addtimestamp;
    }

    public void setBid(String bid)
    {
        this.bid = bid;
    }

    public void setCidx(int cidx)
    {
        this.cidx = cidx;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setProgress(double progress)
    {
        this.progress = progress;
    }

    public void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public String toString()
    {
        return "LocalBookMark{mid=" + this.mid + ", bid=" + this.bid + ", startOffset=" + this.startOffset + ", cidx=" + this.cidx + ", content='" + this.content + '\'' + ", addtimestamp=" + this.addtimestamp + ", pageidx=" + this.pageIndex + '}';
    }
}
