package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the country-code list: display name, dialling code ("+86"), the pattern a phone
 * number of that country must match, and the family (the index letter of the list). An entry built
 * from a name alone is a title row of the list.
 */
public class Country implements Parcelable {

    public final String name;
    public final String code;
    public final String pattern;
    public final String family;
    public final boolean title;

    public Country(String name, String code, String pattern, String family) {
        this.name = name;
        this.code = code;
        this.pattern = pattern;
        this.family = family;
        this.title = false;
    }

    /** A title row showing the given group name. */
    public Country(String groupName) {
        this.name = groupName;
        this.code = "";
        this.pattern = "";
        this.family = groupName;
        this.title = true;
    }

    public Country(Parcel in) {
        name = in.readString();
        code = in.readString();
        pattern = in.readString();
        family = in.readString();
        title = in.readInt() != 0;
    }

    public String getCountryCode() {
        return code;
    }

    public String getCountryName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }

    public String getFamily() {
        return family;
    }

    public boolean isTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(pattern);
        dest.writeString(family);
        dest.writeInt(title ? 1 : 0);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
