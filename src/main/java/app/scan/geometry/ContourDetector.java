/*
 * Finds the four corners of a document-like quadrilateral in a camera frame. process shrinks the
 * frame to 256x256 and boosts its contrast, then hands it to runPipeline. runPipeline blurs the
 * image, converts it to gray, runs Canny and a small dilation, and collects candidate quads from
 * findContourQuads. Each candidate passes through approxQuad's filters: polygon approximation,
 * minimum area, vertex merging in simplifyPolygon, convexity, border distance and corner angles.
 * The winning quad is ordered by orderCorners and scaled back to the original frame, and the edge
 * map is returned beside it. frameIndex is shared state that keeps advancing across calls.
 */
package app.scan.geometry;

import scan.session.ImageProcessor;
import d.e.model.Pair2;
import d.e.util.Logger2;

import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ContourDetector extends ImageProcessor {
    public static final String TAG = "b";

    /**
     * Prefix for debug image names; it advances on each dump and is never reset, so numbering
     * continues from frame to frame.
     */
    public int frameIndex = 1;

    /**
     * Margin in pixels of the 256x256 working image; isOnBorder treats a corner as touching the
     * border when it lies within 10 pixels of any edge.
     */
    private static final long SIZE_EDGE = 10;
    /**
     * Divisor for the minimum area: on the 256x256 image, 256 / 4 = 64, so approxQuad requires an
     * area above 64² = 4096.
     */
    private static final long AREA_MIN_FACTOR = 4;
    /**
     * Starting multiplier for simplifyPolygon; 5 means edges shorter than 5% of the perimeter are
     * merged.
     */
    private static final int DEFAULT_LOW_THRESH = 5;
    /**
     * A corner passes when |cos| is below 0.3, which means its angle lies between about 72.5° and
     * 107.5°.
     */
    private static final double COSINE_MAX = 0.3;

    public Logger2 log = new Logger2(TAG);

    @Override
    public Pair2<List<Point>, Mat> process(Mat image) {
        dumpDebugImage(frameIndex++ + "_src.png", image);
        int origW = image.cols();
        int origH = image.rows();

        int size = 256;
        // For a 1920x1080 frame, scaleX = 7.5 and scaleY = 4.21875; the two differ because the
        // frame is squashed to a square.
        float scaleX = origW * 1.0f / size;
        float scaleY = origH * 1.0f / size;

        Mat src = new Mat();
        Imgproc.resize(image, src, new Size(size, size));
        dumpDebugImage(++frameIndex + "resizeImg.png", src);
        Mat mat = new Mat();
        double alpha = 1.5;
        double beta = -50;

        // With alpha 1.5 and beta -50, a pixel of 100 stays 100, 200 becomes 250, and 20 becomes
        // -20, which 8-bit saturation clamps to 0.
        src.convertTo(mat, -1, alpha, beta);//-1 表示目标矩阵时与原矩阵有相同的深度。alpha 拉伸 ，  beta：增值
        dumpDebugImage(frameIndex++ + "_convertTo.png", mat);

        // Gaussian blur 5x5, no median blur, no Sobel, convert to gray, one Canny pass, dilate
        // edges, use the L2 gradient, low threshold 8, high threshold 8 * 1 * 5 = 40.
        Pair2<List<Point>, Mat> result = runPipeline(mat,
                true, false, 5,
                false, true, 1,
                true, true, 8, 5);

        // map the corners back from the 256x256 working image to the original frame
        if (result.first != null) {
            for (Point point : result.first) {
                // Scales the points in place. Example: a corner at (100, 50) in the 1920x1080 case
                // becomes (750, 210.9375).
                point.x *= scaleX;
                point.y *= scaleY;
            }
        }

        // restore the original aspect ratio of the edge image for debugging
        if (Logger2.isEnabled()) {
            Mat edgeMat = result.second;
            Mat resizedMat = new Mat();
            Size resizedSize = new Size(edgeMat.width(), edgeMat.height());
            // Stretches the shorter-scaled axis back by the ratio and shrinks both axes by alpha.
            // In the 1920x1080 case, 256 becomes about 303 wide and 171 high.
            if (scaleX > scaleY) {
                resizedSize.width = resizedSize.width * (scaleX / scaleY) / alpha;
                resizedSize.height = resizedSize.height / alpha;
            } else {
                resizedSize.height = resizedSize.height * (scaleY / scaleX) / alpha;
                resizedSize.width = resizedSize.width / alpha;
            }
            Imgproc.resize(edgeMat, resizedMat, resizedSize);
            result.second = resizedMat;
        }
        return result;
    }

    public final Pair2<List<Point>, Mat> runPipeline(Mat originMat,
                                                   boolean doBlur,
                                                   boolean doMedianBlur,
                                                   int blurSize,
                                                   boolean doSobel,
                                                   boolean gray,
                                                   int looptime,
                                                   boolean closeHole,
                                                   boolean l2gradient,
                                                   int lowThresh,
                                                   int lowThreshStep) {
        int AREA_MIN = Math.min(originMat.width(), originMat.height()) / (int) AREA_MIN_FACTOR;
        // Each enabled stage replaces midMat, so the stages chain in the order blur, median,
        // Sobel, gray.
        Mat midMat = originMat;
        Mat blurMat = null;
        if (doBlur) {
            blurMat = new Mat();
            // OpenCV requires an odd blurSize for both blurs.
            Imgproc.GaussianBlur(midMat, blurMat, new Size(blurSize, blurSize), 0);
            midMat = blurMat;
            dumpDebugImage(frameIndex++ + "_GaussianBlurMat.png", midMat);
        }
        if (doMedianBlur) {
            Mat medianBlurMat = new Mat();
            Imgproc.medianBlur(midMat, medianBlurMat, blurSize);
            midMat = medianBlurMat;
            dumpDebugImage(frameIndex++ + "_medianBlurMat.png", medianBlurMat);
        }
        if (doSobel) {
            Mat sobelMat = new Mat();
            Imgproc.Sobel(midMat, sobelMat, -1, 1, 1);
            midMat = sobelMat;
            dumpDebugImage(frameIndex++ + "_Sobel.png", sobelMat);
        }
        if (gray) {
            Mat grayMat = new Mat();
            // 6: BGR to gray
            Imgproc.cvtColor(midMat, grayMat, 6);
            midMat = grayMat;
            dumpDebugImage(frameIndex++ + "_grayMat.png", grayMat);
        }

        Mat cannyMat = new Mat();

        List<List<Point>> quads = new ArrayList<>();
        // Clamped to at least one pass, so cannyMat is always filled before it is returned.
        int loopTime = (looptime > 0) ? looptime : 1;
        for (int i = 0; i < loopTime; i++) {
            // The high threshold grows with each pass. For lowThresh 8 and step 5, pass 0 gives 40
            // and pass 1 gives 80.
            int thresh = lowThresh * (i + 1) * lowThreshStep;
            // cannyMat is overwritten on every pass, so the returned edge map comes from the last
            // pass.
            Imgproc.Canny(midMat, cannyMat, lowThresh, thresh, 3, l2gradient);
            if (closeHole) {
                // apply a 2x2 rectangular kernel to the edge map
                Imgproc.dilate(cannyMat, cannyMat,
                        Imgproc.getStructuringElement(0, new Size(2.0, 2.0)),
                        new Point(-1.0, -1.0), 1);
            }
            dumpDebugImage(frameIndex++ + "_cannyMat.png", cannyMat);
            List<List<Point>> quadList = findContourQuads(cannyMat);
            log.debug(String.format("在thresh的范围%d-%d找到了点的数量---%d",lowThresh ,thresh ,quadList.size()));
            // Quads from all passes are pooled, and one of them is picked by
            // ScanGeometry.findLargestContour.
            quads.addAll(quadList);
        }


        List<Point> resultQuad = ScanGeometry.findLargestContour(quads);
        // Ordering needs at least four points, so null or empty results are passed through
        // unordered.
        if (resultQuad != null && !resultQuad.isEmpty()) {
            resultQuad = orderCorners(resultQuad);
        }

        // The corners are still in working-image coordinates here; process scales them.
        return new Pair2<>(resultQuad, cannyMat);
    }

    public final void dumpDebugImage(String name, Mat image) {
    }

    public final List<List<Point>> findContourQuads(Mat img) {
        List<List<Point>> result = new ArrayList<>();

        List<MatOfPoint> contours = new ArrayList<>();

        Mat resultHierachy = new Mat();
        // mode 1 (list), method 2 (simple chain approximation)
        Imgproc.findContours(img, contours, resultHierachy, 1, 2);
        log.debug("findContours的数量" + contours.size());
        for (MatOfPoint point : contours) {
            // findContours yields integer points. Converting to two-channel float lets the contour
            // be wrapped as a MatOfPoint2f for arcLength and approxPolyDP.
            point.convertTo(point, CvType.CV_32FC2);

            // A candidate that fails any test in approxQuad comes back null and is skipped.
            List<Point> candidate = approxQuad(new Size(img.width(), img.height()),
                    new MatOfPoint2f(point));
            if (candidate != null && !candidate.isEmpty()) {
                result.add(candidate);
            }
        }

        return result;
    }

    /**
     * Approximates the contour with a polygon and returns its four corners when it is a
     * large enough, convex quadrilateral away from the image border with nearly right angles,
     * otherwise null. The corners are returned unordered.
     */
    public final List<Point> approxQuad(Size size, MatOfPoint2f contour
    ) {
        MatOfPoint2f outContour = new MatOfPoint2f();
        // Tolerance is 2% of the closed perimeter; a perimeter of 600 allows points to deviate by
        // 12 pixels.
        double epsilon = 0.02 * Imgproc.arcLength(contour, true);
        Imgproc.approxPolyDP(contour, outContour, epsilon, true);


        // Copied into a mutable list because simplifyPolygon removes entries from it.
        List<Point> bestPoints = new ArrayList<>(outContour.toList());
        if (bestPoints.size() < 4) {
            return null;
        }
        // The area test runs on the approximated polygon before merging vertices, so the candidate
        // is discarded early.
        if (Math.abs(Imgproc.contourArea(outContour)) <= Math.pow(Math.min(size.width, size.height) / AREA_MIN_FACTOR, 2)) {
            return null;
        }

        // Polygons with more than four vertices lose short edges until four vertices or fewer
        // remain.
        bestPoints = simplifyPolygon(bestPoints, DEFAULT_LOW_THRESH);

        if (bestPoints.size() != 4) {
            return null;
        }

        if (!ScanGeometry.isConvex(bestPoints.toArray(new Point[0]))) {
            return null;
        }
        if (isOnBorder(size, bestPoints)) {
            return null;
        }
        double maxCosine = 0;
        // j = 2, 3, 4 measures the angles at vertices 1, 2 and 3, each against its two neighbours.
        for (int j = 2; j < 5; j++) {
            double cosine = Math.abs(cosineAngle(bestPoints.get(j % 4), bestPoints.get(j - 2), bestPoints.get(j - 1)));
            maxCosine = Math.max(maxCosine, cosine);
        }

        if (maxCosine >= COSINE_MAX) {
            return null;
        }


        return bestPoints;
    }


    /**
     * Returns the cosine of the angle at pt0 between the vectors to pt1 and pt2. With pt0 (0,0)
     * and pt1 (10,0), pt2 (0,10) gives 0 and pt2 (10,10) gives 100 / √20000 ≈ 0.707. The 1e-10
     * keeps the divisor non-zero when a vector has zero length.
     */
    public static double cosineAngle(Point pt1, Point pt2, Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) /
                Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    public static List<Point> orderCorners(List<Point> pts) {
        // sort by x, split into the left and right pair, then sort each pair by y
        Collections.sort(pts, byXComparator);
        List<Point> xLeft = new ArrayList();
        List<Point> xRight = new ArrayList();

        xLeft.add(pts.get(0));
        xLeft.add(pts.get(1));
        xRight.add(pts.get(2));
        xRight.add(pts.get(3));
        Collections.sort(xLeft, byYComparator);
        Collections.sort(xRight, byYComparator);

        // top-left, top-right, bottom-right, bottom-left
        List<Point> result = new ArrayList<>();
        // Example: (10,10), (200,20), (190,220), (15,210) sort by x to left (10,10), (15,210) and
        // right (190,220), (200,20). The right pair sorts by y to (200,20), (190,220), giving TL
        // (10,10), TR (200,20), BR (190,220), BL (15,210).
        result.add(xLeft.get(0));
        result.add(xRight.get(0));
        result.add(xRight.get(1));
        result.add(xLeft.get(1));
        return result;
    }

    public static Comparator<Point> byXComparator = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            // Equal coordinates return 0, and Collections.sort is stable, so tied points keep
            // their prior order.
            return o1.x < o2.x ? -1 : (o1.x == o2.x ? 0 : 1);
        }
    };
    public static Comparator<Point> byYComparator = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            return o1.y < o2.y ? -1 : (o1.y == o2.y ? 0 : 1);
        }
    };

    public static boolean isOnBorder(Size size, List<Point> quad) {
        int num = 0;
        for (Point point : quad) {
            // On a 256-wide image, a corner counts when x < 10, x > 246, y < 10 or y > 246.
            if (point.x < SIZE_EDGE || point.x > (size.width - SIZE_EDGE) || point.y < SIZE_EDGE || point.y > (size.height - SIZE_EDGE)) {
                ++num;
            }
        }

        // Up to two corners may sit in the margin, so a quad touching one side still passes.
        return num >= 3;
    }

    public static List<Point> simplifyPolygon(List<Point> quad, int m) {
        // Lists of four or fewer points are returned as the same object, unchanged.
        if (quad.size() > 4) {
            MatOfPoint2f contour = new MatOfPoint2f(quad.toArray(new Point[0]));
            // The perimeter is computed once per call, so removals in this pass all use the
            // pre-removal length.
            double sumLen = Imgproc.arcLength(contour, true);

            int i = 0;
            // Compares vertices from index 1 upward with the one before. The loop ends at the last
            // index or once four vertices remain.
            while (i != quad.size() - 1 && quad.size() != 4) {
                Point point = quad.get(i);
                if (i != 0) {
                    Point prePoint = quad.get(i - 1);
                    double approxWidth = Math.sqrt(Math.pow(point.x - prePoint.x, 2.0) + Math.pow(point.y - prePoint.y, 2.0));
                    // With m = 5 and a perimeter of 800, any vertex closer than 0.01 * 800 * 5 =
                    // 40 to its predecessor is removed.
                    if (approxWidth < 0.01 * sumLen * m && quad.size() > 4) {
                        // drop a vertex too close to its predecessor and check the same index again
                        quad.remove(i);
                        continue;
                    }
                }
                i++;
            }

            // still too many corners: retry with a larger distance threshold
            if (quad.size() > 4) {
                // Each retry raises the threshold by 1% of the (now shorter) perimeter, repeating
                // until four or fewer vertices remain.
                quad = simplifyPolygon(quad, m + 1);
            }
        }

        return quad;
    }
}
