/*
 * Finds the four corners of a quadrilateral in an image. The frame is brought to 256 x 256 and run
 * through a pooled model, and the model output becomes binaryMat. findCorners searches that mask
 * for the largest well-shaped quad, and its corners are scaled back to source coordinates. process
 * wraps detectCorners with a timing check that can switch the model off for callers of
 * isModelEnabled.
 */
package app.detect;

import android.content.Context;

import app.scan.geometry.ScanGeometry;
import scan.session.ImageProcessor;
import scan.session.ScanConfig;
import d.e.model.Pair2;
import d.e.util.Logger2;

import j.e.c.c_2;
import j.e.c.e_2;
import j.e.c.g_2;
import j.e.c.h_2;
import j.e.c.k;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class QuadDetector extends ImageProcessor {

    public final ModelPool modelPool;
    /**
     * Start time of the latest detectCorners run; saveDebugImage uses it as the folder name, so
     * one run's images stay together.
     */
    public long lastRunTime;
    /**
     * Reset to 0 at each run and pre-incremented before each debug image, so the files are
     * prefixed 1, 2 and 3.
     */
    public int debugIndex = 1;
    public boolean debug = false;
    /**
     * When true, the per-channel means below are subtracted and the is_training input is not set.
     * When false, a 1/255 factor is passed to the conversion instead.
     */
    public boolean meanSubtract = false;
    public boolean altSearch = false;
    public float meanR = 123.68F;
    public float meanG = 116.78F;
    public float meanB = 103.94F;
    public boolean modelEnabled = true;
    /**
     * Counts consecutive runs over 600 ms during the timed warm-up window; any faster run resets
     * it to 0.
     */
    public int slowRuns = 0;
    // starts below zero so the first runs are not timed
    public int warmupCount = -2;

    public QuadDetector(Context context) {
        new Logger2(EMPTY);
        // Two instances let two detections run at once; a third caller waits in detectCorners
        // until one is released.
        modelPool = new ModelPool(context, false, 2);
    }

    @Override
    public Pair2<List<h_2>, Mat> process(Mat src) {
        long t = System.currentTimeMillis();
        Pair2<List<h_2>, Mat> result = detectCorners(src);
        // during the first runs, disable the model after three slow runs in a row
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Runs with warmupCount -2 and -1 are untimed and runs 0 to 4 are timed; after that
            // the block does nothing. Example: 700, 700, 500, 700, 700 ms give slowRuns 1, 2, 0,
            // 1, 2, so the model stays enabled, whereas 700, 700, 700 disables it on the third
            // timed run. The lock keeps concurrent calls from racing on the counters.
            if (warmupCount < 5 && modelEnabled) {
                if (warmupCount >= 0) {
                    long time = now - t;
                    if (time > 600) {
                        slowRuns++;
                    } else {
                        slowRuns = 0;
                    }
                    if (slowRuns >= 3) {
                        modelEnabled = false;
                    }
                }
                warmupCount++;
            }
        }
        return result;
    }

    public final Pair2<List<h_2>, Mat> detectCorners(Mat src) {
        j.g.e.a.a net;
        // wait until a model instance is free
        while ((net = modelPool.acquire()) == null) {
        }
        if (net == null) {
            throw new IllegalStateException("can not load model");
        }
        lastRunTime = System.currentTimeMillis();
        debugIndex = 0;
        Mat rgbMat = new Mat();
        Imgproc.i(src, rgbMat, 1);
        // prepare net input, size = (1, 256, 256, 3)
        ArrayList<String> inputs = new ArrayList<>();
        final int width = src.c();
        final int height = src.v();
        // These ratios map mask coordinates back to the source. A 1024 x 768 source gives 4 and 3,
        // so a corner found at (100, 50) ends up at (400, 150).
        final float widthRatio = width * 1.0f / 256, heightRatio = height * 1.0f / 256;
        Mat resized = new Mat();
        k size = new k(256.0, 256.0);
        Imgproc.s(rgbMat, resized, size);
        saveDebugImage((++debugIndex) + "resizeImg.png", resized);
        e_2 blob = new e_2();
        if (meanSubtract) {
            resized.d(blob, j.e.c.a.e);
        } else {
            resized.e(blob, j.e.c.a.e, 1 / 255.0f);
        }
        float[] inData = new float[256 * 256 * 3];
        g_2[] array = blob.B();
        for (int i = 0; i < array.length; i++) {
            g_2 item = array[i];
            // Subtracts meanR, meanG and meanB from each element's a, b and c values, in that
            // order.
            if (meanSubtract) {
                inData[i * 3 + 0] = (float) item.a - meanR;
                inData[i * 3 + 1] = (float) item.b - meanG;
                inData[i * 3 + 2] = (float) item.c - meanB;
            } else {
                inData[i * 3 + 0] = (float) item.a;
                inData[i * 3 + 1] = (float) item.b;
                inData[i * 3 + 2] = (float) item.c;
            }
        }
        inputs.add("");
        float[] outData = new float[256 * 256];
        long[] shape = {1, 256, 256, 3};
        net.e("hed_input", inData, shape);
        if (!meanSubtract) {
            net.f("is_training", new boolean[]{false});
        }
        net.l(inputs.toArray(new String[0]));
        net.h("", outData);
        // Released only after outData is filled, because once the instance is free it can be
        // handed to another thread.
        modelPool.release(net);

        c_2 output = new c_2(outData);
        Mat resMat = output.u(1, 256);
        Mat grayMat = new Mat();
        resMat.e(grayMat, j.e.c.a.a, 255.0);
        saveDebugImage((++debugIndex) + "gray_mat.png", grayMat);
        Mat binaryMat = new Mat();
        Imgproc.t(grayMat, binaryMat, 128.0, 255.0, 0);
        List<h_2> corners = findCorners(binaryMat);
        if (corners != null) {
            for (h_2 p : corners) {
                p.a *= widthRatio;
                p.b *= heightRatio;
            }
        }
        saveDebugImage((++debugIndex) + "after_threshold.png", binaryMat);
        if (Logger2.isEnabled()) {
            Mat debugMat = new Mat();
            k dsize = new k(binaryMat.A(), binaryMat.m());
            // Only the returned mask is resized, to follow the source's aspect and shrunk by 1.5.
            // Starting from 256 and 256 with ratios 4 and 3, dsize becomes about 227.6 and 170.7,
            // and the corners are unaffected.
            if (widthRatio > heightRatio) {
                dsize.a = dsize.a * (widthRatio / heightRatio) / 1.5;
                dsize.b /= 1.5;
            } else {
                dsize.b = dsize.b * (heightRatio / widthRatio) / 1.5;
                dsize.a /= 1.5;
            }
            Imgproc.s(binaryMat, debugMat, dsize);
            binaryMat = debugMat;
        }
        return new Pair2<>(corners, binaryMat);
    }

    public boolean isModelEnabled() {
        return modelEnabled;
    }

    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    public final List<h_2> findCorners(Mat binaryMat) {
        Mat lines = new Mat();
        final int width = binaryMat.c();
        final int height = binaryMat.v();
        Imgproc.d(binaryMat, lines, 1.0, Math.PI / 180, 20, 20.0, 3.0);
        List<Segment2> segList = new ArrayList<>();
        for (int i = 0; i < lines.v(); i++) {
            // Each row holds four values, read as start x, start y, end x, end y.
            double[] points = lines.l(i, 0);
            h_2 start = new h_2(points[0], points[1]);
            h_2 end = new h_2(points[2], points[3]);
            Segment2 line = new Segment2(start, end);
            segList.add(line);
        }
        List<Pair2<Line, Segment2>> lineList = new ArrayList<>();
        for (int i = 0; i < segList.size(); i++) {
            Segment2 seg = segList.get(i);
            Line l = toLine(seg, width, height);
            double dis = distance(seg.start, seg.end);
            if (dis > 20.0) {
                lineList.add(new Pair2<>(l, seg));
            }
        }
        List<Line> lines1 = new ArrayList<>();
        List<Segment2> segList1 = new ArrayList<>();
        for (Pair2<Line, Segment2> pair : lineList) {
            lines1.add(pair.first);
            segList1.add(pair.second);
        }
        List<h_2> pointList = new ArrayList<>();
        List<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < segList1.size(); i++) {
            for (int j = i + 1; j < segList1.size(); j++) {
                Segment2 seg1 = segList1.get(i);
                Segment2 seg2 = segList1.get(j);
                h_2 refPoint = new h_2();
                boolean refIntersected = intersect(seg1, seg2, refPoint);
                if (refIntersected) {
                    pointList.add(refPoint);
                    if (refPoint.a <= 0 || refPoint.b <= 0 || refPoint.a >= width || refPoint.b >= height) {
                        continue;
                    }
                    // The difference mod 180 keeps pairs that are near perpendicular. 10 and 100
                    // give 90 and pass, 10 and 40 give 30 and are skipped, and 350 and 80 give 270
                    // % 180 = 90 and pass.
                    int angle = Math.abs(lineAngle(seg1) - lineAngle(seg2)) % 180;
                    if (angle < 45 || angle > 135) {
                        continue;
                    }
                    Candidate c = new Candidate();
                    c.center = refPoint;
                    c.segments = new ArrayList<>();
                    c.segments.add(seg1);
                    c.segments.add(seg2);
                    candidates.add(c);
                }
            }
        }
        boolean merged;
        List<Candidate> mergedList = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            Candidate c = candidates.get(i);
            merged = false;
            if (mergedList.size() == 0) {
                mergedList.add(c);
            } else {
                // The first merged entry within 6 absorbs the candidate. Its center moves to the
                // midpoint and it gains both segment lists, so later comparisons use the moved
                // center; for example, (100, 100) and (104, 100) become (102, 100).
                for (int j = 0; j < mergedList.size(); j++) {
                    Candidate c1 = mergedList.get(j);
                    if (ScanGeometry.distance(c.center, c1.center) < 6) {
                        Candidate c2 = new Candidate();
                        c2.center = new h_2((c.center.a + c1.center.a) / 2, (c.center.b + c1.center.b) / 2);
                        c2.segments = new ArrayList<>();
                        c2.segments.addAll(c.segments);
                        c2.segments.addAll(c1.segments);
                        c1.center = c2.center;
                        c1.segments = c2.segments;
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    mergedList.add(c);
                }
            }
        }
        if (mergedList.size() < 4) return null;
        double maxArea = 0;
        List<h_2> result = new ArrayList<>();
        List<Candidate> list = new ArrayList<>();
        // The bounds keep i < n < k < l, so each set of four is tried once; 6 candidates give 15
        // sets.
        for (int i = 0; i <= mergedList.size() - 4; i++) {
            for (int n = i + 1; n <= mergedList.size() - 3; n++) {
                for (int k = n + 1; k <= mergedList.size() - 2; k++) {
                    for (int l = k + 1; l <= mergedList.size() - 1; l++) {
                        list.clear();
                        list.add(mergedList.get(i));
                        list.add(mergedList.get(n));
                        list.add(mergedList.get(k));
                        list.add(mergedList.get(l));
                        list = orderCorners(list);
                        boolean valid = false;
                        if (altSearch) {
                            List<h_2> ordered = new ArrayList<>();
                            for (Candidate candidate : list) {
                                ordered.add(candidate.center);
                            }
                            Mat mat = j.e.d.a.e(ordered);
                            h_2[] corners = ordered.toArray(new h_2[0]);
                            // The alternative test requires the quad to be convex, to reach the
                            // minimum area, and to have |cosine| at most 0.5, meaning angles of 60
                            // to 120 degrees, at the corners with indices 1, 2 and 3.
                            if (ScanGeometry.isConvex(corners)) {
                                double area = Imgproc.h(mat);
                                // width / 4 is integer division, so a width of 256 gives a minimum
                                // area of 64 * 64 = 4096.
                                if (area < Math.pow(width / 4, 2)) continue;
                                double maxCosine = 0;
                                for (int m = 2; m < 5; m++) {
                                    double cosine = Math.abs(cosAngle(ordered.get(m % 4), ordered.get(m - 2), ordered.get(m - 1)));
                                    maxCosine = Math.max(maxCosine, cosine);
                                }
                                if (maxCosine > 0.5) {
                                    continue;
                                }
                                if (area > maxArea) {
                                    maxArea = area;
                                    result = ordered;
                                }
                            }
                        } else {
                            valid = isValidQuad(list, width);
                            if (valid) {
                                List<h_2> ordered = new ArrayList<>();
                                for (Candidate candidate : list) {
                                    ordered.add(candidate.center);
                                }
                                Mat matOfPoint = j.e.d.a.e(ordered);
                                double area = Imgproc.h(matOfPoint);
                                if (area < Math.pow(width / 4, 2)) continue;
                                if (area > maxArea) {
                                    maxArea = area;
                                    result = ordered;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (result.size() == 4) {
            return result;
        }
        return null;
    }

    /**
     * Extends a segment across the mask. A vertical segment spans the full height and a horizontal
     * one the full width; any other segment uses slope a and intercept b to place its ends at x =
     * 0 and at y = height. Example: (0, 0) to (10, 20) gives b = 0 and a = 2, so with height 256
     * the line runs to (128, 256).
     */
    public static Line toLine(Segment2 seg, int width, int height) {
        Line line = new Line();
        double a, b;
        if (seg.start.a == seg.end.a) {
            line.start = new h_2();
            line.start.a = seg.start.a;
            line.start.b = 0;
            line.end = new h_2();
            line.end.a = seg.end.a;
            line.end.b = height;
        } else if (seg.start.b == seg.end.b) {
            line.start = new h_2();
            line.start.a = 0;
            line.start.b = seg.start.b;
            line.end = new h_2();
            line.end.a = width;
            line.end.b = seg.end.b;
        } else {
            b = (seg.end.b * seg.start.a - seg.start.b * seg.end.a) / (seg.start.a - seg.end.a);
            a = (seg.start.b - seg.end.b) / (seg.start.a - seg.end.a);
            line.start = new h_2();
            line.start.a = 0;
            line.start.b = b;
            line.end = new h_2();
            line.end.a = (height - b) / a;
            line.end.b = height;
        }
        return line;
    }

    /**
     * Works in homogeneous coordinates. The cross product of the (x, y, 1) forms of two endpoints
     * gives each line, and the cross product of the two lines gives their meeting point; r[2] == 0
     * means the lines are parallel. Example: (0, 0)-(10, 0) and (5, -5)-(5, 5) give r = (500, 0,
     * 100), which is the point (5, 0).
     */
    public static boolean intersect(Segment2 seg1, Segment2 seg2, h_2 point) {
        int[] line1 = crossProduct(new int[]{(int) seg1.start.a, (int) seg1.start.b, 1},
                new int[]{(int) seg1.end.a, (int) seg1.end.b, 1});
        int[] line2 = crossProduct(new int[]{(int) seg2.start.a, (int) seg2.start.b, 1},
                new int[]{(int) seg2.end.a, (int) seg2.end.b, 1});
        int[] r = crossProduct(line1, line2);
        if (r[2] == 0) {
            return false;
        }
        point.a = r[0] / r[2];
        point.b = r[1] / r[2];
        // Rejects lines that meet only when extended well past either segment.
        if (!nearSegment(point, seg1) || !nearSegment(point, seg2)) {
            return false;
        }
        return true;
    }

    public static int[] crossProduct(int[] v1, int[] v2) {
        int[] r = new int[3];
        r[0] = v1[1] * v2[2] - v1[2] * v2[1];
        r[1] = v1[2] * v2[0] - v1[0] * v2[2];
        r[2] = v1[0] * v2[1] - v1[1] * v2[0];
        return r;
    }

    /**
     * Cosine of the angle at p0 between the rays to p1 and p2. The 1e-10 keeps the denominator
     * nonzero, so a p1 or p2 equal to p0 gives 0.
     */
    public static double cosAngle(h_2 p1, h_2 p2, h_2 p0) {
        final double dx1 = p1.a - p0.a;
        final double dy1 = p1.b - p0.b;
        final double dx2 = p2.a - p0.a;
        final double dy2 = p2.b - p0.b;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Sorts the given list in place by a and uses its first four entries. The two smallest-a
     * entries form the left pair and the rest the right pair, each sorted by b. The output order
     * is left-smaller-b, right-smaller-b, right-larger-b, left-larger-b, and isValidQuad and the
     * area tests read this order as consecutive corners.
     */
    public static List<Candidate> orderCorners(List<Candidate> candidates) {
        Collections.sort(candidates, xOrder);
        List<Candidate> lefts = new ArrayList<>(), rights = new ArrayList<>();
        lefts.add(candidates.get(0));
        lefts.add(candidates.get(1));
        rights.add(candidates.get(2));
        rights.add(candidates.get(3));
        Collections.sort(lefts, yOrder);
        Collections.sort(rights, yOrder);
        List<Candidate> ordered = new ArrayList<>();
        ordered.add(lefts.get(0));
        ordered.add(rights.get(0));
        ordered.add(rights.get(1));
        ordered.add(lefts.get(1));
        return ordered;
    }

    /**
     * Three rules must hold. Every side needs a near-parallel or near-perpendicular segment at
     * both of its corners, each pair of opposite sides needs a length ratio of at least 0.5 (sides
     * of 100 and 40 give 0.4 and fail), and the opposite-side direction differences mod 90 must be
     * at most 8 for one pair and at most 45 for the other.
     */
    public static boolean isValidQuad(List<Candidate> candidates, int width) {
        List<h_2> corners = new ArrayList<>();
        corners.add(candidates.get(0).center);
        corners.add(candidates.get(1).center);
        corners.add(candidates.get(2).center);
        corners.add(candidates.get(3).center);
        Segment2 seg1 = new Segment2(corners.get(0), corners.get(1));
        Segment2 seg2 = new Segment2(corners.get(1), corners.get(2));
        Segment2 seg3 = new Segment2(corners.get(2), corners.get(3));
        Segment2 seg4 = new Segment2(corners.get(3), corners.get(0));
        if (hasParallel(candidates.get(0).segments, seg1, width) && hasParallel(candidates.get(1).segments, seg1, width) &&
        hasParallel(candidates.get(1).segments, seg2, width) && hasParallel(candidates.get(2).segments, seg2, width) &&
        hasParallel(candidates.get(2).segments, seg3, width) && hasParallel(candidates.get(3).segments, seg3, width) &&
        hasParallel(candidates.get(3).segments, seg4, width) && hasParallel(candidates.get(0).segments, seg4, width)) {
            double seg1Len = distance(corners.get(0), corners.get(1));
            double seg2Len = distance(corners.get(1), corners.get(2));
            double seg3Len = distance(corners.get(2), corners.get(3));
            double seg4Len = distance(corners.get(3), corners.get(0));
            double l1Ratio = Math.min(seg1Len, seg3Len) / Math.max(seg1Len, seg3Len);
            double l2Ratio = Math.min(seg2Len, seg4Len) / Math.max(seg2Len, seg4Len);
            if (l1Ratio >= 0.5 && l2Ratio >= 0.5) {
                // Each pair measures opposite sides in the same running direction, corner 1 to 0
                // against 2 to 3 and 2 to 1 against 3 to 0, so 180 and 185 give k = 5.
                int angle1 = pointAngle(corners.get(1), corners.get(0));
                int angle2 = pointAngle(corners.get(2), corners.get(3));
                int angle3 = pointAngle(corners.get(2), corners.get(1));
                int angle4 = pointAngle(corners.get(3), corners.get(0));
                int k = Math.abs(angle1 - angle2) % 90;
                int l = Math.abs(angle3 - angle4) % 90;
                if (k <= 8 && l <= 8) {
                    return true;
                } else if (k <= 8 && l <= 45) {
                    return true;
                } else if (k <= 45 && l <= 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the direction from p1 to p2 in whole degrees from 0 to 359. The cast truncates, and
     * adding 360 before % 360 maps negatives upward, so dy = -1 and dx = 0 give -90 + 360 = 270.
     */
    public static int pointAngle(h_2 p1, h_2 p2) {
        double dy = p2.b - p1.b;
        double dx = p2.a - p1.a;
        return ((int) (Math.atan2(dy, dx) * 180 / Math.PI) + 360) % 360;
    }

    public static double distance(h_2 p1, h_2 p2) {
        double dx = p1.a - p2.a;
        double dy = p1.b - p2.b;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Treats near-parallel and near-perpendicular the same: 3 and 92 give 89 and pass, while 3 and
     * 50 give 47 and fail. Returns false for an empty list.
     */
    public static boolean hasParallel(List<Segment2> segments, Segment2 seg, int width) {
        for (int i = 0; i < segments.size(); i++) {
            Segment2 s1 = segments.get(i);
            int diff = Math.abs(segmentAngle(s1) - segmentAngle(seg)) % 90;
            if (diff < 5 || diff > 85) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same measure as pointAngle, taken from start to end; hasParallel uses it.
     */
    public static int segmentAngle(Segment2 seg) {
        h_2 p1 = seg.start;
        h_2 p2 = seg.end;
        double dy = p2.b - p1.b;
        double dx = p2.a - p1.a;
        return ((int) (Math.atan2(dy, dx) * 180 / Math.PI) + 360) % 360;
    }

    /**
     * The same measure again, used by findCorners to filter segment pairs.
     */
    public static int lineAngle(Segment2 seg) {
        h_2 p1 = seg.start;
        h_2 p2 = seg.end;
        double dy = p2.b - p1.b;
        double dx = p2.a - p1.a;
        return ((int) (Math.atan2(dy, dx) * 180 / Math.PI) + 360) % 360;
    }

    /**
     * Grows the bounding box by 8 on each side, which absorbs the int truncation in intersect and
     * lets a point just past a short segment's end still count.
     */
    public static boolean nearSegment(h_2 point, Segment2 seg) {
        final double ex = 8;
        double minX = Math.min(seg.start.a, seg.end.a) - ex;
        double maxX = Math.max(seg.start.a, seg.end.a) + ex;
        double minY = Math.min(seg.start.b, seg.end.b) - ex;
        double maxY = Math.max(seg.start.b, seg.end.b) + ex;
        return point.a >= minX && point.a <= maxX && point.b >= minY && point.b <= maxY;
    }

    public void releaseModels() {
        modelPool.releaseAll();
    }

    /**
     * Compares by a so orderCorners can split left from right; yOrder below compares by b within
     * each pair.
     */
    public static Comparator<Candidate> xOrder = new Comparator<Candidate>() {
        @Override
        public int compare(Candidate o1, Candidate o2) {
            if (o1.center.a < o2.center.a)
                return -1;
            else if (o1.center.a == o2.center.a)
                return 0;
            else
                return 1;
        }
    };

    public static Comparator<Candidate> yOrder = new Comparator<Candidate>() {
        @Override
        public int compare(Candidate o1, Candidate o2) {
            if (o1.center.b < o2.center.b)
                return -1;
            else if (o1.center.b == o2.center.b)
                return 0;
            else
                return 1;
        }
    };

    /**
     * Has the same fields as Segment2; toLine fills start and end with the extended ends.
     */
    public static class Line extends Segment2 {

    }

    public static class Segment2 {
        public Segment2() {
        }

        public Segment2(h_2 start, h_2 end) {
            this.start = start;
            this.end = end;
        }

        public h_2 start;
        public h_2 end;
    }

    /**
     * center is an intersection or a merged midpoint, and segments lists every contributing
     * segment, against which isValidQuad checks the sides.
     */
    public static class Candidate {
        public h_2 center;
        public List<Segment2> segments;
    }

    public static final String EMPTY = "";

    /**
     * Does nothing unless debug is set. Otherwise it builds the path
     * ScanConfig.cacheDir/lastRunTime/name, creating the folder first when it is missing.
     */
    public final void saveDebugImage(String name, Mat mat) {
        if (!debug) {
            return;
        }
        String dir = ScanConfig.cacheDir + File.separator + lastRunTime + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        Imgcodecs.c(dir + name, mat);
    }
}
