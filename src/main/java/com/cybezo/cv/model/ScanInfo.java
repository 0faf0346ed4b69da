package com.cybezo.cv.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.opencv.core.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One scanned page: the picture taken, its size, the four document corners on it, the
 * rotation chosen by the user, whether the enhance filter is on, and where the processed
 * (cropped, straightened) image goes.
 */
public class ScanInfo implements Parcelable {

    /** Page rotation in quarter turns; degrees are clockwise. */
    public enum Rotation {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }

        public int getValue() {
            return degrees;
        }

        public static Rotation fromDegrees(int degrees) {
            int d = ((degrees % 360) + 360) % 360;
            for (Rotation r : values()) {
                if (r.degrees == d) {
                    return r;
                }
            }
            return ROTATION_0;
        }
    }

    private String path;
    private String processedPath;
    private Size imageSize;
    private PointInfo cornerInfo;
    private Rotation rotation = Rotation.ROTATION_0;
    private boolean optimized;
    private boolean isNew = true;
    private boolean fromPreview;
    private boolean skipPerspective;

    /**
     * A page for the picture at path (width x height) with its corners, turned by rotation degrees
     * (the display's rotation when it was taken). The processed image goes next to the picture,
     * "_page" added to its name.
     */
    public ScanInfo(String path, PointInfo cornerInfo, int rotation, int width, int height) {
        this.path = path;
        this.processedPath = processedPathFor(path);
        this.imageSize = new Size(width, height);
        this.cornerInfo = cornerInfo;
        this.rotation = Rotation.fromDegrees(rotation);
    }

    private static String processedPathFor(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(0, dot) + "_page" + path.substring(dot) : path + "_page";
    }

    public String getPath() {
        return path;
    }

    public String getProcessedPath() {
        return processedPath;
    }

    public Size getImageSize() {
        return imageSize;
    }

    public PointInfo getCornerInfo() {
        return cornerInfo;
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.cornerInfo = pointInfo;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        this.rotation = Rotation.fromDegrees(degrees);
    }

    public boolean isOptimized() {
        return optimized;
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isFromPreview() {
        return fromPreview;
    }

    public void setFromPreview(boolean fromPreview) {
        this.fromPreview = fromPreview;
    }

    public boolean isSkipPerspective() {
        return skipPerspective;
    }

    public void setSkipPerspective(boolean skipPerspective) {
        this.skipPerspective = skipPerspective;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(processedPath);
        dest.writeDouble(imageSize == null ? 0 : imageSize.width);
        dest.writeDouble(imageSize == null ? 0 : imageSize.height);
        dest.writeTypedList(cornerInfo == null ? null : cornerInfo.getPoints());
        dest.writeInt(rotation.getDegrees());
        dest.writeBooleanArray(new boolean[]{optimized, isNew, fromPreview, skipPerspective});
    }

    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel in) {
            String path = in.readString();
            String processedPath = in.readString();
            Size size = new Size(in.readDouble(), in.readDouble());
            List<PointD> points = new ArrayList<>();
            in.readTypedList(points, PointD.CREATOR);
            ScanInfo info = new ScanInfo(path, new PointInfo(points), in.readInt(), 0, 0);
            info.processedPath = processedPath;
            info.imageSize = size;
            boolean[] flags = new boolean[4];
            in.readBooleanArray(flags);
            info.optimized = flags[0];
            info.isNew = flags[1];
            info.fromPreview = flags[2];
            info.skipPerspective = flags[3];
            return info;
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };
}
