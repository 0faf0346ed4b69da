/*
 * Finds a document-shaped quadrilateral in a camera frame and returns its four corners in
 * source-image coordinates, together with the last Canny edge map. detect shrinks the frame to
 * 256x256, boosts contrast and hands it to findCandidates. findCandidates blurs and converts the
 * image, runs Canny one or more times, and gathers candidate quads from findContourQuads before
 * ContourUtils picks one. approxQuad simplifies each contour and uses reduceToQuad,
 * hasNearBorderPoints and angleCosine to keep only large, roughly rectangular four-point shapes
 * away from the frame edge. orderCorners orders the chosen quad, and detect scales it back to the
 * source size.
 */
package com.cybezo.opencv;

import com.cybezo.cv.ContourDetector;
import com.cybezo.cv.model.ContourResult;
import com.cybezo.cv.model.FrameSize;
import com.cybezo.cv.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DocumentDetector extends ContourDetector {
    private static final String TAG = "b";
    private Logger2 logger;
    private long startTime;

    public DocumentDetector() {
        logger = new Logger2(TAG);
        startTime = System.currentTimeMillis();
    }

    int frameIndex = 1;

    @Override
    public ContourResult<List<Point>, Mat> detect(Mat srcImg) {
        saveDebugImage(frameIndex++ + "_src.png", srcImg);
        // dx and dy are the factors that later multiply x and y of points found in the 256x256
        // image, mapping them back onto the source frame.
        float dx = srcImg.b() * 1f / 256;
        float dy = srcImg.h() * 1f / 256;
        // 把图片变形成256*256，以便快速做检测
        Mat resizeImg = new Mat();
        Imgproc.resize(srcImg, resizeImg,
                new Size(256, 256));
        saveDebugImage(++frameIndex + "resizeImg.png", resizeImg);

        //调整灰度值
        Mat mat2 = new Mat();
        // Each pixel becomes 1.5*v - 50 and keeps its type (rtype -1), which stretches contrast.
        // For 8-bit data, 100 stays 100, 200 becomes 250 and 20 clamps to 0.
        resizeImg.convertTo(mat2, -1, 1.5, -50);
        saveDebugImage(frameIndex++ + "_convertTo.png", mat2);
        // Settings: Gaussian blur with kernel 5, no median blur, no Sobel, gray conversion, one
        // Canny pass with morphology and L2 gradient, low threshold 8 and high threshold 8*1*5 =
        // 40.
        ContourResult<List<Point>, Mat> result = findCandidates(mat2, true, false, 5,
                false, true, 1, true, true, 8,
                5);
        // The points are rescaled in place inside the result, so the returned list already holds
        // source coordinates. With dx = 4, x = 64 becomes 256.
        List<Point> transFormedPoints = result.first;
        if (transFormedPoints != null) {
            for (Point pointd : transFormedPoints) {
                pointd.x = pointd.x * dx;
                pointd.y = pointd.y * dy;
            }
        }
        // Only for logging: the edge map is resized so its aspect ratio follows the source frame.
        // With dx = 4 and dy = 3 on 256x256, the width becomes 256*(4/3)/1.5 ≈ 228 and the height
        // 256/1.5 ≈ 171, giving a 4:3 ratio.
        if (Logger2.isEnabled()) {
            Mat mat = result.second;
            Mat mat1 = new Mat();
            Size size = new Size(mat.m(), mat.l());
            if (dx > dy) {
                size.width = size.width * (dx / dy) / 1.5f;
                size.height = size.height / 1.5f;
            } else {
                size.height = size.height * (dy / dx) / 1.5f;
                size.width = size.width / 1.5f;
            }
            Imgproc.resize(mat, mat1, size);
            result.second = mat1;
        }
        return result;
    }


    /**
     * @param resizeImg       传入色彩调节后进过压缩的图片
     * @param useGaussianBlur 进行高斯模糊
     * @param useMedianBlur   进行中值模糊
     * @param blurSize        模糊核大小
     * @param useSobel        使用sobel处理图像
     * @param useGray         进行黑白图像转换
     * @param cannyIterations canny提取的次数
     * @param useMorph        对canny结果进行形态学操作
     * @param l2Gradient      canny是否使用L2梯度
     * @param cannyThreshold  canny的低阈值
     * @param thresholdFactor canny高阈值的倍数
     * @return 排序后的四边形顶点和最后一次canny的结果
     */
    private ContourResult<List<Point>, Mat> findCandidates(Mat resizeImg, boolean useGaussianBlur,
                                                           boolean useMedianBlur, int blurSize,
                                                           boolean useSobel, boolean useGray, int cannyIterations,
                                                           boolean useMorph, boolean l2Gradient,
                                                           int cannyThreshold, int thresholdFactor) {
        double resizeScale = Math.pow(Math.min(resizeImg.m(), resizeImg.l()) / 4, 2);
        // blur always points at the latest stage output; each enabled step replaces it, and with
        // every step off the input image itself flows through.
        Mat blur = resizeImg;
        if (useGaussianBlur) {
            blur = new Mat();
            Imgproc.GaussianBlur(resizeImg, blur, new Size(blurSize, blurSize), 0);
            saveDebugImage(frameIndex++ + "_GaussianBlurMat.png", blur);
        }
        if (useMedianBlur) {
            Mat mat = new Mat();
            Imgproc.medianBlur(blur, mat, blurSize);
            blur = mat;
            saveDebugImage(frameIndex++ + "_medianBlurMat.png", mat);
        }
        if (useSobel) {
            Mat mat = new Mat();
            Imgproc.Sobel(blur, mat, -1, 1, 1);
            blur = mat;
            saveDebugImage(frameIndex++ + "_Sobel.png", mat);
        }
        Mat grayMat = blur;
        if (useGray) {
            grayMat = new Mat();
            Imgproc.cvtColor(blur, grayMat, 6);
            saveDebugImage(frameIndex++ + "_grayMat.png", grayMat);
        }
        Mat contourMat = new Mat();
        // Find contours
        List contoursFound = new ArrayList(); // 找到的多边形
        // At least one pass runs even when cannyIterations is 0 or negative, so contourMat always
        // holds an edge map to return.
        int steps = cannyIterations > 0 ? cannyIterations : 1;
        for (int step = 0; step < steps; step++) {
            // 每次提高canny的高阈值
            int thresh2 = cannyThreshold * (step + 1) * thresholdFactor;
            // contourMat is overwritten on each pass, so only the last pass's edges are returned,
            // while quads from all passes accumulate in contoursFound.
            Imgproc.Canny(grayMat, contourMat, cannyThreshold, thresh2, 3, l2Gradient);
            if (useMorph) {
                Mat kernel = Imgproc.getStructuringElement(0,
                        new Size(2, 2));
                Imgproc.a(contourMat, contourMat, kernel, new Point(-1, -1),
                        1);
            }
            saveDebugImage(frameIndex++ + "_cannyMat.png", contourMat);
            List<List<Point>> foundQuads = findContourQuads(contourMat);
            logger.log(new Object[]{String.format("在thresh的范围%d-%d找到了点的数量---%d",
                    cannyThreshold, thresh2, foundQuads.size())});
            contoursFound.addAll(foundQuads);
        }
        // A null or empty selection means no candidate survived; it is returned as is, and
        // ordering is skipped.
        List<Point> bestCandidatePoints = ContourUtils.selectBestQuad(contoursFound);
        if (bestCandidatePoints != null && !bestCandidatePoints.isEmpty()) {
            // orderCorners requires exactly four points and sorts the list it is given in place.
            bestCandidatePoints = orderCorners(bestCandidatePoints);
        }
        return new ContourResult<>(bestCandidatePoints, contourMat);
    }

    private List<List<Point>> findContourQuads(Mat cannyOutput) {
        List<List<Point>> result = new ArrayList<>();
        List<MatOfPoint> contours = new ArrayList<>();
        // The hierarchy output goes into a throwaway Mat; only the contour point lists are used.
        Imgproc.findContours(cannyOutput, contours, new Mat(), 1, 2);
        logger.log(new Object[]{"findContours的数量" + contours.size()});
        for (MatOfPoint contour : contours) {
            contour.a(contour, CvType.v);
            // The frame size passed along is the edge map's size, so the area and border limits in
            // approxQuad are measured in the 256x256 space.
            List<Point> quadPoints = approxQuad(new FrameSize(cannyOutput.m(),
                    cannyOutput.l()), new MatOfPoint2f(contour));
            //找到最后有4个点
            if (quadPoints != null && !quadPoints.isEmpty()) {
                result.add(quadPoints);
            }
        }
        return result;
    }

    private List<Point> approxQuad(FrameSize frameSize,
                                   MatOfPoint2f contourPoints) {
        MatOfPoint2f approx = new MatOfPoint2f();
        // 多边形拟合
        Imgproc.approxPolyDP(contourPoints, approx,
                Imgproc.arcLength(contourPoints, true) * 0.02, true);
        List<Point> approxPoints = new ArrayList<>(approx.o());
        if (approxPoints.size() < 4) {
            return null;
        }
        double approxArea = Math.abs(Imgproc.contourArea(approx));
        // The quad must cover more than a square of a quarter of the shorter side. For 256x256
        // that is 64^2 = 4096, or 1/16 of the frame.
        double minQuadArea = Math.pow(Math.min(frameSize.width, frameSize.height) / 4.0, 2);
        if (approxArea <= minQuadArea) {
            return null;
        }
        // reduceToQuad changes approxPoints in place and starts by merging vertices closer than 5%
        // of the perimeter.
        List<Point> reducedQuad = reduceToQuad(approxPoints, 5);
        if (!(reducedQuad.size() == 4 && ContourUtils.isValidQuad(reducedQuad.toArray(new Point[]{})))) {
            return null;
        }
        if (hasNearBorderPoints(frameSize, reducedQuad)) {
            return null;
        }
        double maxCosine = 0; // 越大越不垂直
        // For j = 2, 3, 4 the cosine is taken at vertices 1, 2 and 3 in turn, between their two
        // neighbours.
        for (int j = 2; j < 5; j++) {
            double cosine = Math.abs(angleCosine(reducedQuad.get(j % 4),
                    reducedQuad.get(j - 2), reducedQuad.get(j - 1)));
            maxCosine = Math.max(maxCosine, cosine);
        }
        // An absolute cosine below 0.3 keeps each checked angle between about 72.5 and 107.5
        // degrees.
        if (maxCosine < 0.3) {
            return reducedQuad;
        }
        return null;
    }

    // 逐步去掉与前一个点距离过近的点，直到只剩4个点
    private static List<Point> reduceToQuad(List<Point> pts, int kPercentInit) {
        // Lists of four or fewer points are returned unchanged.
        if (pts.size() > 4) {
            double arcLen = Imgproc.arcLength(org.opencv.a.a.b(pts), true);
            // Point 0 is never removed, and the loop stops once i reaches the last index. Only
            // points 1 through the second-to-last are candidates for removal.
            for (int k = kPercentInit, i = 0; i != pts.size() - 1; ) {
                if (pts.size() == 4) {
                    break;
                }
                Point curr = pts.get(i);
                if (i != 0) {
                    Point prev = pts.get(i - 1);
                    double dist = Math.sqrt(Math.pow(curr.x - prev.x, 2.0) + Math.pow(curr.y - prev.y, 2.0));
                    if (dist < 0.01 * arcLen * k && pts.size() > 4) {
                        pts.remove(i);
                        // i is not advanced after a removal, so the next point is compared with
                        // the same previous point.
                        continue;
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
            if (pts.size() > 4) {
                // Each retry widens the distance limit by 1% of the perimeter. For an 800 px
                // perimeter, k = 5 gives 40 px and k = 6 gives 48 px, until only four points
                // remain.
                pts = reduceToQuad(pts, kPercentInit + 1);
            }
        }
        return pts;
    }

    // cosine of the angle at pt0 between pt1 and pt2
    static double angleCosine(Point pt1, Point pt2, Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        double angle = (dx1 * dx2 + dy1 * dy2)
                / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
        return angle;
    }

    // Heuristic to reject quads with too many points near the edge of the frame
    static boolean hasNearBorderPoints(FrameSize size,
                                       List<Point> pts) {
        // A point counts when it lies within 10 px of any edge, such as x < 10 or x > 246 on a
        // 256-wide frame. Three or more such points reject the quad, so two corners touching the
        // edge still pass.
        int windowSize = 10;
        int nearBorderPixelsAllowed = 3;
        int nearBorderCount = 0;
        for (Point pointd : pts) {
            if (pointd.x < windowSize || pointd.x > size.width - windowSize
                    || pointd.y < windowSize
                    || pointd.y > size.height - windowSize) {
                nearBorderCount++;
            }
        }
        return nearBorderCount >= nearBorderPixelsAllowed;
    }


    // Orders the 4 corners as top-left, top-right, bottom-right, bottom-left.
    static List<Point> orderCorners(List<Point> corners) {
        assert (corners.size() == 4);
        // The caller's list is sorted in place rather than copied. The assert only runs when
        // assertions are enabled.
        List<Point> cornersSortedByX = corners;
        Collections.sort(cornersSortedByX, byX);
        List<Point> leftPt = new ArrayList<>();
        List<Point> rightPt = new ArrayList<>();
        // The two smallest x values form the left pair, and within each pair the smaller y, higher
        // in image coordinates, is the top. For example, (10,10), (100,12), (98,90), (12,88)
        // yields TL (10,10), TR (100,12), BR (98,90) and BL (12,88).
        leftPt.add(cornersSortedByX.get(0));
        leftPt.add(cornersSortedByX.get(1));
        rightPt.add(cornersSortedByX.get(2));
        rightPt.add(cornersSortedByX.get(3));
        Collections.sort(leftPt, byY);
        Collections.sort(rightPt, byY);
        List<Point> result = new ArrayList<>();
        result.add(leftPt.get(0));
        result.add(rightPt.get(0));
        result.add(rightPt.get(1));
        result.add(leftPt.get(1));
        return result;
    }

    /**
     * These sort ascending, and equal coordinates compare as 0. Because Collections.sort is
     * stable, ties keep their input order.
     */
    private static Comparator<Point> byX = new Comparator<Point>() {

        @Override
        public int compare(Point lhs,
                           Point rhs) {
            return lhs.x < rhs.x ? -1 : (lhs.x == rhs.x ? 0 : 1);
        }
    };
    private static Comparator<Point> byY = new Comparator<Point>() {
        @Override
        public int compare(Point lhs,
                           Point rhs) {
            return lhs.y < rhs.y ? -1 : (lhs.y == rhs.y ? 0 : 1);
        }
    };

    private void saveDebugImage(String fileName, Mat mat) {
    }

}
