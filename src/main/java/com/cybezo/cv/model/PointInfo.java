package com.cybezo.cv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The corners of a document found in (or set by hand on) one picture, in image coordinates,
 * clockwise from the top left.
 */
public class PointInfo {
    private final List<PointD> points;
    private final long timestamp;

    public PointInfo(List<PointD> points) {
        this(points, System.currentTimeMillis());
    }

    /** timestamp: when the corners were found (the frame's time for live detection). */
    public PointInfo(List<PointD> points, long timestamp) {
        this.points = points == null ? new ArrayList<PointD>() : new ArrayList<>(points);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<PointD> getPoints() {
        return points;
    }
}
