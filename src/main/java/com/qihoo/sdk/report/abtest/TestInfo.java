/*
 * Describes one A/B test assignment (test and plan names and ids, plan index, variables, metrics
 * and a joined flag) and carries it across processes as a Parcelable. toJson builds a JSON form
 * that toString prints. writeToParcel and the Parcel constructor share one field order: testName,
 * planName, planIndex, testId, planId, vars, metrics, then the join byte.
 */
package com.qihoo.sdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.sdk.report.abtest.ABTestLog;
import app.core.sdk.report.abtest.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestInfo implements Parcelable {

    public String testName;
    public String planName;
    public int planIndex;
    public String testId;
    public String planId;
    public Bundle vars;
    public String[] metrics;
    public boolean isJoinTest = false;

    public TestInfo() {

    }


    /**
     * putOpt skips null values, so null ids or names are left out; metrics go under the key
     * "metric" only when the array is non-null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("testId", testId);
        json.putOpt("planId", planId);
        json.putOpt("testName", testName);
        json.putOpt("planName", planName);
        json.putOpt("planIndex", planIndex);
        json.putOpt("isJoinTest", isJoinTest);
        if (metrics != null) {
            final JSONArray metricaArray = new JSONArray();
            for (String m : metrics) {
                metricaArray.put(m);
            }
            json.putOpt("metric", metricaArray);
        }
        json.putOpt("vars", JsonUtil.fromBundle(vars));
        return json;
    }

    @Override
    public String toString() {
        try {
            // Indented by 2 spaces; returns null when building the JSON fails.
            return toJson().toString(2);
        } catch (Throwable e) {
            ABTestLog.error("error dump testinfo.", e);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        final Parcel parcel = dest;

        // A failure is logged and then rethrown, so a partially written parcel is not used.
        try {
            parcel.writeString(testName);
            parcel.writeString(planName);
            parcel.writeInt(planIndex);
            parcel.writeString(testId);
            parcel.writeString(planId);
            parcel.writeBundle(vars);
            parcel.writeStringArray(metrics);
            // The boolean is written as a byte, 1 or 0, and read back as true for any non-zero
            // value.
            parcel.writeByte((byte) (isJoinTest ? 1 : 0));
        } catch (Throwable e) {
            ABTestLog.error("writeToParcel", e);
            throw new RuntimeException("writeToParcel", e);
        }
    }

    public TestInfo(Parcel in) {

        testName = in.readString();
        planName = in.readString();
        planIndex = in.readInt();
        testId = in.readString();
        planId = in.readString();
        vars = in.readBundle();
        // createStringArray gives null when a null array was written, matching writeStringArray
        // above.
        metrics = in.createStringArray();
        isJoinTest = in.readByte() != 0;
    }

    public static final Creator<TestInfo> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) {
            return new TestInfo(in);
        }

        public final Object[] newArray(int size) {
            return new TestInfo[size];
        }
    };
}
