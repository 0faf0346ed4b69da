/*
 * ORMLite row caching an item count for one calendar day, with qid and eid stored alongside. The
 * id is built only from year, month and day; for example, 1, 2, 3 gives "1-2-3". Records for the
 * same day therefore share an id whatever their qid or eid.
 */
package com.qihoo.cloudisk.function.file.file_category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TimelineDayRecord")
public class TimelineDayRecord {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    public String qid;
    @DatabaseField
    public String eid;
    @DatabaseField(uniqueCombo = true)
    public int year;
    @DatabaseField(uniqueCombo = true)
    public int month;
    @DatabaseField(uniqueCombo = true)
    public int day;
    @DatabaseField
    public int count;

    public TimelineDayRecord(String qid, String eid, int year, int month, int day, int count) {
        this.id = String.format("%d-%d-%d", year, month, day);
        this.qid = qid;
        this.eid = eid;
        this.year = year;
        this.month = month;
        this.day = day;
        this.count = count;
    }

    /**
     * ORMLite uses this no-argument constructor to build rows when reading.
     */
    public TimelineDayRecord() {
    }
}
