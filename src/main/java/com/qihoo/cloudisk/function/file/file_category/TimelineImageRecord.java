/*
 * ORMLite row holding one cached page of a day's listing as a raw json string, with its count,
 * page count, update key and over flag. The id combines year, month, day and start; for example,
 * 1, 2, 3 with start 40 gives "1-2-3-40". Each start value for the same day is therefore its own
 * row, while qid and eid are not part of the key.
 */
package com.qihoo.cloudisk.function.file.file_category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TimelineImageRecord")
public class TimelineImageRecord {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    public String qid;
    @DatabaseField
    public String eid;
    @DatabaseField
    public String update_key;
    @DatabaseField
    public int year;
    @DatabaseField
    public int month;
    @DatabaseField
    public int day;
    @DatabaseField
    public int count;
    @DatabaseField
    public long start;
    @DatabaseField
    public int page_count;
    @DatabaseField
    public String json;
    @DatabaseField
    public boolean over;

    public TimelineImageRecord(String qid, String eid, String updateKey, int year, int month, int day, int count, long start,
                               int pageCount, String json, boolean over) {
        // The long start value formats with %d like the int fields.
        this.id = String.format("%d-%d-%d-%d", year, month, day, start);
        this.qid = qid;
        this.eid = eid;
        this.update_key = updateKey;
        this.year = year;
        this.month = month;
        this.day = day;
        this.count = count;
        this.start = start;
        this.page_count = pageCount;
        this.json = json;
        this.over = over;
    }

    /**
     * ORMLite uses this no-argument constructor to build rows when reading.
     */
    public TimelineImageRecord() {
    }
}
