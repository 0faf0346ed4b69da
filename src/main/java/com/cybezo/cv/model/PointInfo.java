package com.cybezo.cv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The corners of a document found in (or set by hand on) one picture, in image coordinates,
 * clockwise from the top left.
 */
public class PointInfo {
    private final List<PointD> points;

    public PointInfo(List<PointD> points) {
        this.points = points == null ? new ArrayList<PointD>() : new ArrayList<>(points);
    }

    public List<PointD> getPoints() {
        return points;
    }
}
