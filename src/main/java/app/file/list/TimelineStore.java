/*
 * Caches the photo timeline in the local ORMLite database for the current account. Day records
 * list the days that have photos, and image records store each fetched page of a day's nodes as
 * JSON, along with its start, limit, update key and a completion flag. The four write and delete
 * methods run through ThreadUtils2.runAsync and only print their errors, while the three reads run
 * on the calling thread. Every query filters on qid and eid, so rows of other accounts in the same
 * database are never returned or removed.
 */
package app.file.list;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.function.file.file_category.TimelineDayRecord;
import com.qihoo.cloudisk.function.file.file_category.TimelineImageRecord;

import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.ThreadUtils2;
import app.ui.calendar.CalendarDay;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TimelineStore {
    public final Context context;
    public final DatabaseHelper databaseHelper;
    /**
     * Despite its name this holds the account email; it is written to and matched against the qid
     * column.
     */
    public final String userId;
    /**
     * Holds the account's user id, matched against the eid column.
     */
    public final String spaceId;
    public final Gson gson;

    /**
     * Both ids are read once here, so a store created before an account switch keeps filtering by
     * the old account.
     */
    public TimelineStore(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        userId = AccountManager.getInstance().getEmail();
        spaceId = AccountManager.getInstance().getUserId();
        gson = new Gson();
    }

    /**
     * Removes every cached page of this day for the current account in the background.
     */
    public void deleteImagesOfDay(CalendarDay d) {
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<TimelineImageRecord, String> dao =
                        databaseHelper.getTimelineImageDao();
                try {
                    DeleteBuilder<TimelineImageRecord, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where()
                            .eq("year", d.year)
                            .and()
                            .eq("month", d.month)
                            .and()
                            .eq("day", d.day)
                            .and()
                            .eq("qid", userId)
                            .and()
                            .eq("eid", spaceId);

                    deleteBuilder.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes this day's day record for the current account in the background, so the day drops
     * out of getTimelineDays once the delete has run.
     */
    public void deleteDayRecords(CalendarDay d) {
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<TimelineDayRecord, String> dao =
                        databaseHelper.getTimelineDayDao();
                try {
                    DeleteBuilder<TimelineDayRecord, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where()
                            .eq("year", d.year)
                            .and()
                            .eq("month", d.month)
                            .and()
                            .eq("day", d.day)
                            .and()
                            .eq("qid", userId)
                            .and()
                            .eq("eid", spaceId);

                    deleteBuilder.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Turns each stored day record into a CalendarDay carrying its count. On a query error it
     * returns whatever was gathered, possibly an empty list.
     */
    public List<CalendarDay> getTimelineDays() {

        List<CalendarDay> days = new ArrayList<>();

        try {
            QueryBuilder<TimelineDayRecord, String> queryBuilder = databaseHelper.getTimelineDayDao().queryBuilder();
            queryBuilder.where().eq("qid", userId).and().eq("eid", spaceId);
            List<TimelineDayRecord> results = queryBuilder.query();
            for (TimelineDayRecord record : results) {
                CalendarDay d = new CalendarDay(record.year, record.month, record.day, record.count);
                days.add(d);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return days;
    }


    /**
     * Rebuilds a day's image list by joining the cached pages. It returns an empty list unless the
     * page with the highest start is marked over, so a partly cached day looks the same as an
     * uncached one.
     */
    public List<NodeModel> getDayImages(CalendarDay d) {

        List<NodeModel> imgs = new ArrayList<>();
        boolean over = false;
        try {
            QueryBuilder<TimelineImageRecord, String> queryBuilder = databaseHelper.getTimelineImageDao().queryBuilder();
            queryBuilder.where()
                    .eq("year", d.year)
                    .and()
                    .eq("month", d.month)
                    .and()
                    .eq("day", d.day)
                    .and()
                    .eq("qid", userId)
                    .and()
                    .eq("eid", spaceId);
            // Ascending start keeps the pages in fetch order and makes the last record the one
            // whose over flag decides the result. For pages at start 0 and 100 with over false and
            // then true, the nodes of both pages are returned.
            queryBuilder.orderBy("start", true);
            List<TimelineImageRecord> results = queryBuilder.query();
            Type type = new TypeToken<List<NodeModel>>(){}.getType();
            if (results != null) {
                for (TimelineImageRecord record : results) {
                    over = record.over;
                    // Each record's json column holds a serialized List<NodeModel>, written by
                    // saveDayImages.
                    List<NodeModel> subList = gson.fromJson(record.json, type);
                    imgs.addAll(subList);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The cache only counts when the last stored page is marked complete
        if (over) {
            return imgs;
        }
        return new ArrayList<>();
    }


    /**
     * Returns the update key stored with the page that begins at start for this day, or null when
     * no such page is cached or the query fails.
     */
    public String getImageUpdateKey(CalendarDay d, int start) {

        String updateKey = null;
        try {
            QueryBuilder<TimelineImageRecord, String> queryBuilder = databaseHelper.getTimelineImageDao().queryBuilder();
            queryBuilder.where()
                    .eq("year", d.year)
                    .and()
                    .eq("month", d.month)
                    .and()
                    .eq("day", d.day)
                    .and()
                    .eq("start", start)
                    .and()
                    .eq("qid", userId)
                    .and()
                    .eq("eid", spaceId);
            List<TimelineImageRecord> results = queryBuilder.query();

            // If several rows share this start, the first row returned wins.
            if (results != null && results.size() > 0) {
                TimelineImageRecord record = results.get(0);
                updateKey = record.update_key;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return updateKey;
    }


    /**
     * Serializes imgs to JSON and stores it as one page record in the background, with imgs.size()
     * saved as the page count. Because the write is asynchronous, a getDayImages call made right
     * afterwards may not see it yet.
     */
    public void saveDayImages(final CalendarDay d, final List<NodeModel> imgs, final String updateKey, final long start, final int limit, final boolean over) {
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<TimelineImageRecord, String> dao =
                        databaseHelper.getTimelineImageDao();
                try {
                    String json = gson.toJson(imgs);
                    // createOrUpdate replaces a row with the same id rather than adding a second
                    // one.
                    dao.createOrUpdate(new TimelineImageRecord(userId, spaceId, updateKey, d.year, d.month, d.day, imgs.size(), start, limit, json, over));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores a day record for d in the background, passing d.type as its last value, so that
     * getTimelineDays can list the day later.
     */
    public void saveDayRecord(final CalendarDay d) {
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<TimelineDayRecord, String> dao =
                        DatabaseHelper.getInstance(context).getTimelineDayDao();
                try {
                    dao.createOrUpdate(new TimelineDayRecord(userId, spaceId, d.year, d.month, d.day, d.type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
