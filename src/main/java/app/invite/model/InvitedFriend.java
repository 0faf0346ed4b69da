/*
 * Gson-mapped entry for one invited friend. The name, desc, headimage and buy_time values are all
 * kept as strings and exposed unchanged through getters, and equals, hashCode and toString use all
 * four fields.
 */
package app.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class InvitedFriend {
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "desc")
    private String desc;
    /**
     * The headimage key maps to head. The value is passed on as text and is not loaded or checked
     * here.
     */
    @SerializedName(value = "headimage")
    private String head;
    /**
     * The buy_time key is kept under the name time as a raw string; no date parsing happens here.
     */
    @SerializedName(value = "buy_time")
    private String time;

    public final String getDesc() {
        return desc;
    }

    public final String getHead() {
        return head;
    }

    public final String getName() {
        return name;
    }

    public final String getTime() {
        return time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvitedFriend)) {
            return false;
        }

        InvitedFriend other = (InvitedFriend) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.desc, other.desc)) {
            return false;
        }
        if (!Objects.equals(this.head, other.head)) {
            return false;
        }
        if (!Objects.equals(this.time, other.time)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds name, desc, head and time with 31, each null counting as 0, so an entry with every
        // field missing hashes to 0.
        int hashCode = name != null ? name.hashCode() : 0;
        hashCode = hashCode * 31 + (desc != null ? desc.hashCode() : 0);
        hashCode = hashCode * 31 + (head != null ? head.hashCode() : 0);
        hashCode = hashCode * 31 + (time != null ? time.hashCode() : 0);
        return hashCode;
    }

    @Override
    public String toString() {
        return "InvitedFriend(name=" + this.name + ", desc=" + this.desc + ", head=" + this.head + ", time=" + this.time + ')';
    }
}
