/*
 * Gson response model whose data list holds month entries, each exposing only a year string read
 * from the "year" field.
 */
package com.qihoo.cloudisk.function.file.file_category;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.List;

public class TimelineMonthModel extends NetModel {

    @SerializedName("data")
    public List<MonthEntry> data;

    public class MonthEntry {
        @SerializedName("year")
        public String year;
    }
}
