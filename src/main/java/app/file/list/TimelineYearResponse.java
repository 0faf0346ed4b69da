/*
 * Models the reply for one year of the timeline: a list of day entries, each giving year, month
 * and day as strings along with that day's item count.
 */
package app.file.list;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;

public class TimelineYearResponse extends NetResponse {

    @SerializedName("data")
    public List<TimelineDayEntry> days;



    public class TimelineDayEntry extends NetResponse {

        @SerializedName("year")
        public String year;

        @SerializedName("month")
        public String month;

        @SerializedName("day")
        public String day;

        @SerializedName("count")
        public int count;

    }


}
