/*
 * Models the reply that lists which years hold timeline entries; each entry pairs a year string
 * with its month strings.
 */
package app.file.list;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.List;

public class TimelineListResponse extends NetResponse {

    @SerializedName("data")
    public List<TimelineYearEntry> years;

    public class TimelineYearEntry {

        @SerializedName("year")
        public String year;
        @SerializedName("months")
        public List<String> months;


    }


}
