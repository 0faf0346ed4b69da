/*
 * Carries A/B test setup (enable and debug flags, app key, channel, app version and two Bundles)
 * across process boundaries as a Parcelable. writeToParcel and the Parcel constructor must keep
 * one field order: two flag bytes, three strings, then extras and customLabels. reporter is never
 * written, so a copy rebuilt from a parcel has a null reporter.
 */
package com.qihoo.sdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.sdk.report.abtest.Reporter;

public class ABTestConfig implements Parcelable {

    public boolean isEnabled = false;
    public boolean isDebug = false;

    public String appKey;

    public String channel;

    public String appVersion;

    public Reporter reporter;

    public Bundle extras = new Bundle();

    public Bundle customLabels;

    public ABTestConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcel gets nothing written, and the method returns without error.
        if (dest == null) {
            return;
        }

        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeByte((byte) (isDebug ? 1 : 0));

        dest.writeString(appKey);
        dest.writeString(channel);
        dest.writeString(appVersion);

        dest.writeBundle(extras);
        dest.writeBundle(customLabels);
    }

    public ABTestConfig(Parcel in) {

        isEnabled = in.readByte() != 0;
        isDebug = in.readByte() != 0;

        appKey = in.readString();
        channel = in.readString();
        appVersion = in.readString();

        // Reads both Bundles with this class's loader so that Parcelables inside them can be
        // rebuilt.
        extras = in.readBundle(getClass().getClassLoader());
        customLabels = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<ABTestConfig> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) {
            return new ABTestConfig(in);
        }

        public final Object[] newArray(int size) {
            return new ABTestConfig[size];
        }
    };
}
