/*
 * Maps one row of the LocalBook table through ORMLite annotations. Each row holds a book's path,
 * its reading position and progress, its import and chapter settings, and its last read time.
 * Plain accessors read and write the fields, and copyFrom overwrites one instance with another's
 * values field by field. Several columns declare defaults in the table definition: -1 for
 * chapterIndex and pageIndex, 0 for totalChapter, false for isSecret and UTF-8 for charset.
 */
package com.privelin.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LocalBook")
public class LocalBook
{

    /**
     * ORMLite assigns bid when the row is created, so a new instance holds the Java default 0
     * until then.
     */
    @DatabaseField(generatedId = true)
    private int bid;

    /**
     * The empty-string default belongs to the column definition only; a new instance's bname field
     * is still null in Java.
     */
    @DatabaseField(defaultValue = "")
    private String bname;

    @DatabaseField(defaultValue = "-1")
    private int chapterIndex;

    @DatabaseField(defaultValue = "-1")
    private int pageIndex;

    /**
     * canBeNull = false makes the column NOT NULL, so bookPath must be set before the row is
     * created or updated.
     */
    @DatabaseField(canBeNull = false)
    private String bookPath;

    @DatabaseField(defaultValue = "0")
    private int totalChapter;

    @DatabaseField
    private double progress;

    /**
     * False is both the Java initial value and the column default, so an unsaved instance and a
     * newly inserted row agree.
     */
    @DatabaseField(defaultValue = "false")
    private boolean isSecret = false;

    @DatabaseField(defaultValue = "UTF-8")
    private String charset;

    @DatabaseField
    private int importStatus;

    @DatabaseField
    private int chapterType;

    @DatabaseField
    private String gsrc;

    @DatabaseField
    private int bookType;

    @DatabaseField
    private String unZipPath;

    /**
     * This column is also NOT NULL, and copyFrom does not copy it, so it has to be set on its own.
     */
    @DatabaseField(canBeNull = false)
    private String bookNidAndFhash;

    /**
     * Stored with DataType.DATE, so the value goes through ORMLite's date conversion and not its
     * default mapping.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date lastReadTime;

    /**
     * Copies every field except bookNidAndFhash, and that includes bid, so the target takes on the
     * source's row identity. A null argument leaves this instance unchanged.
     */
    public void copyFrom(LocalBook book)
    {
        if (book == null)
            return;
        this.bid = book.getBid();
        this.bname = book.getBname();
        this.lastReadTime = book.getLastReadTime();
        this.chapterIndex = book.getChapterIndex();
        this.pageIndex = book.getPageIndex();
        this.bookPath = book.getBookPath();
        this.totalChapter = book.getTotalChapter();
        this.progress = book.getProgress();
        this.isSecret = book.isSecret();
        this.charset = book.getCharset();
        this.importStatus = book.getImportStatus();
        this.chapterType = book.getChapterType();
        // These three fields are read directly instead of through getters, which works because
        // private access holds within the class.
        this.gsrc = book.gsrc;
        this.bookType = book.bookType;
        this.unZipPath = book.unZipPath;
    }

    public int getBid()
    {
        return this.bid;
    }

    public String getBname()
    {
        return this.bname;
    }

    public String getBookNidAndFhash()
    {
        return this.bookNidAndFhash;
    }

    public String getBookPath()
    {
        return this.bookPath;
    }

    public int getBookType()
    {
        return this.bookType;
    }

    public int getChapterIndex()
    {
        return this.chapterIndex;
    }

    public int getChapterType()
    {
        return this.chapterType;
    }

    public String getCharset()
    {
        return this.charset;
    }

    public int getImportStatus()
    {
        return this.importStatus;
    }

    public Date getLastReadTime()
    {
        return this.lastReadTime;
    }

    public int getPageIndex()
    {
        return this.pageIndex;
    }

    public double getProgress()
    {
        return this.progress;
    }

    public int getTotalChapter()
    {
        return this.totalChapter;
    }

    public String getUnZipPath()
    {
        return this.unZipPath;
    }

    public boolean isSecret()
    {
        return this.isSecret;
    }

    public void setBname(String bname)
    {
        this.bname = bname;
    }

    public void setBookNidAndFhash(String bookNidAndFhash)
    {
        this.bookNidAndFhash = bookNidAndFhash;
    }

    public void setBookPath(String bookPath)
    {
        this.bookPath = bookPath;
    }

    public void setBookType(int bookType)
    {
        this.bookType = bookType;
    }

    public void setChapterIndex(int chapterIndex)
    {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterType(int chapterType)
    {
        this.chapterType = chapterType;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public void setImportStatus(int importStatus)
    {
        this.importStatus = importStatus;
    }

    public void setLastReadTime(Date lastReadTime)
    {
        this.lastReadTime = lastReadTime;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setProgress(double progress)
    {
        this.progress = progress;
    }

    public void setTotalChapter(int totalChapter)
    {
        this.totalChapter = totalChapter;
    }

    public void setUnZipPath(String unZipPath)
    {
        this.unZipPath = unZipPath;
    }

    /**
     * Prints only some of the fields; chapterType, importStatus, gsrc, bookType, unZipPath and
     * bookNidAndFhash are left out.
     */
    public String toString()
    {
        return "LocalBook{bid=" + this.bid + ", bname='" + this.bname + '\'' + ", lastReadTime=" + this.lastReadTime + ", chapterIndex=" + this.chapterIndex + ", pageIndex=" + this.pageIndex + ", bookPath='" + this.bookPath + '\'' + ", totalChapter=" + this.totalChapter + ", progress=" + this.progress + ", isSecret=" + this.isSecret + ", charset='" + this.charset + '\'' + '}';
    }
}
