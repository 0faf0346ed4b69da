/*
 * Holds a user's eid, qid, token and extra strings and passes them between components as a
 * Parcelable.
 */
package com.qihoo.cloudisk.sdk.core.user;

import android.os.Parcel;
import android.os.Parcelable;

public class SDKUser implements Parcelable {
    /**
     * Fields start as empty strings rather than null.
     */
    public String eid = "";
    public String qid = "";
    public String token = "";
    public String extra = "";

    @Override
    public String toString() {
        // Prints only qid and token; eid and extra are left out.
        return "============User==============\n" +
               "qid:" + qid + "\n" +
               "token:" + token + "\n" +
               "============User END===========\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eid);
        dest.writeString(qid);
        dest.writeString(token);
        dest.writeString(extra);
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other shifts every field.
     */
    public static final Creator<SDKUser> CREATOR = new Creator() {
        public SDKUser createFromParcel(Parcel source) {
            SDKUser user = new SDKUser();
            user.eid = source.readString();
            user.qid = source.readString();
            user.token = source.readString();
            user.extra = source.readString();
            return user;
        }

        public SDKUser[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };
}
