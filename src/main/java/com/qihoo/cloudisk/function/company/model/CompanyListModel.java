/*
 * Holds a Gson-mapped response that groups companies into member, owner, overdue and not-paid
 * lists, each entry carrying an eid and a name, plus integer counters copied as-is from the JSON.
 * A list absent from the JSON stays null rather than empty, so callers must null-check each one.
 */
package com.qihoo.cloudisk.function.company.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.util.ArrayList;

public class CompanyListModel extends NetModel {

    @SerializedName("member")
    public ArrayList<CompanyEntry> member;

    @SerializedName("owner")
    public ArrayList<CompanyEntry> owner;

    @SerializedName("overdue")
    public ArrayList<CompanyEntry> overdue;

    @SerializedName("not_pay")
    public ArrayList<CompanyEntry> notPay;

    @SerializedName("count")
    public int count;

    @SerializedName("canCreateMore")
    public int canCreateMore;
    @SerializedName("max_num_created_ent")
    public int maxNumCreatedEnt;

    @SerializedName("adminor_count")
    public int adminorCount;

    public class CompanyEntry {
        @SerializedName("eid")
        public String eid;

        @SerializedName("name")
        public String name;
    }

}
