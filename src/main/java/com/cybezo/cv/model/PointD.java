package com.cybezo.cv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point with double coordinates (image or view space) used by the scanner's corner editing.
 */
public class PointD implements Parcelable, Cloneable {
    public double x;
    public double y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public PointD clone() {
        return new PointD(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public static final Creator<PointD> CREATOR = new Creator<PointD>() {
        @Override
        public PointD createFromParcel(Parcel in) {
            return new PointD(in.readDouble(), in.readDouble());
        }

        @Override
        public PointD[] newArray(int size) {
            return new PointD[size];
        }
    };
}
