/*
 * Gson response model, extending NetResponse, with enterprise counts, limits and four Member lists
 * (owner, member, overdue, not paid). Member holds a name and an eid. canCreateMore is an int
 * flag, not a boolean.
 */
package enterprise;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

import java.util.ArrayList;

public class EnterpriseSummary extends NetResponse {

    @SerializedName("count")
    public int count;

    @SerializedName("owner")
    public ArrayList<Member> owner;

    @SerializedName("member")
    public ArrayList<Member> member;

    @SerializedName("overdue")
    public ArrayList<Member> overdue;

    @SerializedName("not_pay")
    public ArrayList<Member> notPay;

    @SerializedName("max_num_created_ent")
    public int maxNumCreatedEnt;

    @SerializedName("adminor_count")
    public int adminorCount;

    @SerializedName("canCreateMore")
    public int canCreateMore;

    public class Member {

        @SerializedName("name")
        public String name;

        @SerializedName("eid")
        public String eid;

    }
}
