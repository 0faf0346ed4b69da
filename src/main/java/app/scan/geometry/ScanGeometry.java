/*
 * Straightens a quadrilateral region of an OpenCV image into an upright rectangle, and picks that
 * quadrilateral from candidate shapes. transform and transformWithProgress run correctPerspective,
 * which scales the ScanInfo corners to the Mat's resolution and passes them to warpPerspective.
 * warpPerspective orders the corners with sortCorners, sizes the output with estimateOutputSize
 * and warps the image; applyResize may then enhance it. getLargestAreaPoint, getStablePoint and
 * findLargestContour choose among candidates by contour area, and the remaining helpers convert
 * between PointD, OpenCV Point and Mat. Every method is static and the class holds no state.
 */
package app.scan.geometry;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;

import d.e.util.VectorMath;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.ScanEnhance;

public class ScanGeometry {

    /**
     * Delegates to computeAngle; sortCorners uses it as its sort key.
     */
    public static double getAngle(Point o, Point e) {
        return computeAngle(o, e);
    }

    /**
     * Returns an integer bucket, not a fine angle: atan2 is shifted by 3π/4 and floored, giving
     * values from -1 to 5. With image y growing downward, an upper-left point relative to o gets
     * 0, upper-right (π/2) gets 1, lower-right (π) gets 3 and lower-left (3π/2) gets 4, so
     * ascending order runs clockwise from the top-left.
     */
    public static double computeAngle(Point o, Point p) {
        // angle of p around the center o
        double angle = Math.atan2(p.y - o.y, p.x - o.x);
        // shift by 135 degrees and floor
        return Math.floor((angle + Math.PI / 4.0 * 3) % (2 * Math.PI));
    }

    /**
     * Computes the largest size with the aspect ratio of {@code max} that fits into {@code sz}.
     * @param sz Size to fit into
     * @param max Size whose aspect ratio is kept
     * @param scaledTo Receives the fitted size
     * @return Ratio between the fitted height and the height of {@code max}.
     */
    public static double fitInto(Size sz, Size max, Size scaledTo) {
        double ratio;
        double w = sz.width;
        double h = sz.height;
        double maxRatio = max.width / max.height;
        double ratioSz = w / h;
        // Example: sz 100x100 and max 200x100 give maxRatio 2 > 1, so h becomes 50, the return
        // value is 50/100 = 0.5 and scaledTo is 100x50.
        if (maxRatio > ratioSz) {
            h = w / maxRatio;
        } else {
            w = maxRatio * h;
        }
        ratio = h / max.height;
        scaledTo.width = w;
        scaledTo.height = h;
        return ratio;
    }

    /**
     * 根据图片宽高和定位到的四个点计算图片最大能铺满的长宽
     *
     * @param width 图片宽
     * @param height 图片高
     * @param points 定位点
     * @return 返回图片最大能铺满的长宽
     */
    public static Size estimateOutputSize(double width, double height, List<Point> points) {
        // Works on a copy so the caller's list keeps its order; the swap turns the clockwise order
        // from sortCorners (TL, TR, BR, BL) into TL, TR, BL, BR to match the P1..P4 labels below.
        final List<Point> allPoints = new ArrayList<>(points);
        Collections.swap(allPoints, 2, 3);

        // The image center is used as the principal point (k, l) of the camera model built below.
        double k = width / 2f;
        double l = height / 2f;
        double width1_2 = distance(allPoints.get(0), allPoints.get(1));
        double width3_4 = distance(allPoints.get(2), allPoints.get(3));
        double height1_3 = distance(allPoints.get(0), allPoints.get(2));
        double height2_4 = distance(allPoints.get(1), allPoints.get(3));


        // The longest measured edges bound the output; ratioOriginal is their plain width/height
        // ratio, used to pick which side to keep.
        double widthMax = Math.max(width1_2, width3_4);
        double heightMax = Math.max(height1_3, height2_4);
        double ratioOriginal = widthMax / heightMax;

        // Compute aspect ratio of the rectangle projected by the corners.
        // P1:左上
        // P2:右上
        // P3:左下
        // P4:右下
        double[] p1 = new double[]{allPoints.get(0).x, allPoints.get(0).y, 1};
        double[] p2 = new double[]{allPoints.get(1).x, allPoints.get(1).y, 1};
        double[] p3 = new double[]{allPoints.get(2).x, allPoints.get(2).y, 1};
        double[] p4 = new double[]{allPoints.get(3).x, allPoints.get(3).y, 1};

        // Points are homogeneous (x, y, 1); Zs and Ze are depth factors from cross and dot
        // products that scale p2 and p3 so that p2s and p3e act as the rectangle's two edge
        // vectors from p1.
        double Zs = VectorMath.dotProduct(VectorMath.cross(p1, p4), p3) / VectorMath.dotProduct(VectorMath.cross(p2, p4), p3);
        double Ze = VectorMath.dotProduct(VectorMath.cross(p1, p4), p2) / VectorMath.dotProduct(VectorMath.cross(p3, p4), p2);

        double[] p2s = VectorMath.subtract(VectorMath.scale(p2, Zs), p1);
        double[] p3e = VectorMath.subtract(VectorMath.scale(p3, Ze), p1);

        double n2sx = p2s[0];
        double n2sy = p2s[1];
        double n2sz = p2s[2];
        double n3ex = p3e[0];
        double n3ey = p3e[1];
        double n3ez = p3e[2];

        // e is a focal-length estimate from the two edge vectors and the principal point; Math.abs
        // keeps the square root defined when the expression comes out negative.
        double f1 = n2sz * n3ez;
        double f21 = (n2sx * n3ex - (n2sx * n3ez + n2sz * n3ex) * k + f1 * k * k + (n2sy * n3ey - (n3ez * n2sy + n2sz * n3ey) * l + f1 * l * l));
        double e = Math.sqrt(Math.abs((-1 / f1) * f21));

        // A is a camera matrix with focal length e and center (k, l).
        double[][] A = new double[][]{{e, 0, k}, {0, e, l}, {0, 0, 1}};
        double[][] AInv = VectorMath.matrixInverse(A);
        double[][] AInvT = VectorMath.inverse(new Array2DRowRealMatrix(AInv)).getData();
        double[][] AT = VectorMath.inverse(new Array2DRowRealMatrix(A)).getData();


        double ratioPost = 0;
        // When either depth factor is within 0.001 of 1, the plain squared image lengths of the
        // two edge vectors give the squared ratio directly.
        if (Math.abs(Zs - 1) < 0.001 || Math.abs(Ze - 1) < 0.001) {
            // 选择一点重合
            ratioPost = (n2sx * n2sx + n2sy * n2sy) / (n3ex * n3ex + n3ey * n3ey);
        } else {
            // Otherwise each edge vector is passed through AInvT and then AT and dotted with
            // itself in its original form; the quotient of the two results is the squared
            // width/height ratio.
            double[] mn2sx = VectorMath.multiplyMatrixVector(p2s, AInvT);
            double[] mn2s = VectorMath.multiplyMatrixVector(mn2sx, AT);

            double[] mn3ex = VectorMath.multiplyMatrixVector(p3e, AInvT);
            double[] mn3e = VectorMath.multiplyMatrixVector(mn3ex, AT);

            double n2smn2s = VectorMath.dotProduct(mn2s, p2s);
            double n3emn3e = VectorMath.dotProduct(mn3e, p3e);

            ratioPost = n2smn2s / n3emn3e;
        }

        // ratio is the corrected width/height. Example: widthMax 400, heightMax 500 (ratioOriginal
        // 0.8) and ratio 0.7 keep width 400 and give height 571; ratio 1.0 keeps height 500 and
        // gives width 500.
        double ratio = Math.sqrt(ratioPost);
        int resultHeight = 0;
        int resultWidth = 0;

        //确定输出图片的长和宽
        if (ratio < ratioOriginal) {
            resultWidth = (int) widthMax;
            resultHeight = (int) (resultWidth / ratio);
        } else {
            resultHeight = (int) heightMax;
            resultWidth = (int) (ratio * resultHeight);
        }
        return new Size(resultWidth, resultHeight);
    }

    /**
     * 计算采样率
     *
     * @param CurHeight 原图高度
     * @param CurWidth 原图宽度
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 采样率
     */
    public static int calculateInSampleSize(int CurHeight, int CurWidth,
                                            int reqWidth, int reqHeight) {
        // Returns a power of two. Example: height 4000, width 3000 and a 1000x1000 request halve
        // to 2000 and 1500; factor 1 passes the loop test and doubles to 2, then 1000 ≥ 1000 but
        // 750 < 1000 stops the loop, so 2 is returned.
        int inSampleSize = 1;
        if (CurHeight > reqHeight || CurWidth > reqWidth) {
            final int halfHeight = CurHeight / 2;
            final int halfWidth = CurWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /***
     * 判断两个点之间的距离
     *
     * @param a
     * @param b
     * @return
     */
    public static float distance(Point a, Point b) {
        // The result is narrowed to float precision.
        return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    /**
     * 找到最大的面积
     *
     * @param pointInfoList
     * @return
     */
    public static PointInfo getLargestAreaPoint(List<PointInfo> pointInfoList) {
        PointInfo pt = null;
        double maxArea = 0;
        if (pointInfoList == null || pointInfoList.isEmpty()) {
            return null;
        }

        // Walks from the end and replaces only on a strictly larger area, so on ties the entry
        // with the higher index wins. Null entries are skipped, and a list of only nulls returns
        // null.
        for (int i = pointInfoList.size() - 1; i >= 0; --i) {
            PointInfo point = pointInfoList.get(i);
            if (point != null) {
                Mat area = toMat(point.getPoints());
                double areaSize = Imgproc.contourArea(area);
                if (pt == null || areaSize > maxArea) {
                    pt = point;
                    maxArea = areaSize;
                }
            }
        }
        return pt;
    }

    /**
     * 获取稳定的平点
     *
     * @param pointInfoList
     * @param num
     * @param variance
     * @param isTail
     * @return
     */
    public static PointInfo getStablePoint(List<PointInfo> pointInfoList, int num, double variance, boolean isTail) {

        PointInfo pt = null;
        double maxArea = 0;
        int count = 0;
        if (pointInfoList == null || pointInfoList.isEmpty()) {
            return pt;
        }

        // The last entry is the baseline. If it is null and isTail is set, there is no result;
        // otherwise the first non-null earlier entry becomes the baseline.
        PointInfo tailPoint = pointInfoList.get(pointInfoList.size() - 1);
        if (tailPoint == null && isTail) {
            return null;
        }

        if (tailPoint == null) {
            maxArea = 0;
        } else {
            Mat area = toMat(tailPoint.getPoints());
            double areaSize = Imgproc.contourArea(area);
            maxArea = areaSize;
        }
        // Walks the earlier entries backward and compares each against the same baseline area pre,
        // which is only set when the baseline is chosen.
        int i = pointInfoList.size() - 2;
        PointInfo maxPoint = tailPoint;
        // 用于比较面积变化的基准点
        PointInfo basePoint = tailPoint;
        double pre = maxArea;
        for (; i >= 0; --i) {
            PointInfo point = pointInfoList.get(i);
            if (point != null) {
                //四个点
                Mat area = toMat(point.getPoints());
                double areaSize = Imgproc.contourArea(area);

                // The entry that becomes the baseline here is not counted as stable.
                if (basePoint == null) {
                    basePoint = point;
                    pre = areaSize;
                    maxArea = areaSize;
                } else {
                    // Relative change against the baseline. Example: pre 1000 and area 1040 give
                    // 0.04, which counts when variance is 0.05. A zero baseline area yields NaN or
                    // infinity, which never passes the test.
                    double rate = Math.abs((areaSize - pre) / pre);

                    if (rate < variance) {
                        count++;
                        if (areaSize > maxArea) {
                            maxArea = areaSize;
                            maxPoint = point;
                        }
                    }
                }
            }
        }

        // Returns the largest of the baseline and its stable entries only when at least num
        // entries stayed within variance; otherwise the result is null.
        if (count >= num) {
            return maxPoint;
        }
        return pt;
    }

    public static List<Point> findLargestContour(List<List<Point>> contours) {
        int indexFound = -1;
        if (contours == null || contours.isEmpty()) {
            return null;
        }

        // Starting at 0 with a strict comparison means zero-area contours are never chosen and
        // ties keep the earliest contour; the absolute value ignores orientation.
        double maxAreaFound = 0;
        for (int i = 0; i < contours.size(); i++) {
            List<Point> c = contours.get(i);
            double area = Math.abs(Imgproc.contourArea(new MatOfPoint(c.toArray(new Point[0]))));
            if (area > maxAreaFound) {
                maxAreaFound = area;
                indexFound = i;
            }
        }
        // 所有轮廓面积都为 0 时没有结果
        if (indexFound < 0) {
            return null;
        }
        return contours.get(indexFound);
    }

    /**
     * 图片变换，先进行透视变换、截取拉伸，再进行优化
     */
    public static Mat transform(Mat img, ScanInfo info, int rotation, int tabBarHeight) {
        return transformWithProgress(img, info, null, rotation, tabBarHeight);
    }

    /**
     * 进度设置
     */
    public static Mat transformWithProgress(Mat img, ScanInfo info, d.e.util.Logger2 logger, int rotation, int tabBarHeight) {
        // Each stage has its own try block, so when a stage throws, res keeps that stage's input
        // and the next stage still runs; with a null logger no timing is recorded.
        Mat res = img;
        // 先执行透视变换
        if (null != logger) {
            logger.startTimer("透视变换，截取拉伸");
        }
        try {
            res = correctPerspective(res, info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != logger) {
            logger.printCost("透视变换，截取拉伸");
            logger.startTimer("优化");
        }
        //再执行优化
        try {
            res = applyResize(res, info, rotation, tabBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != logger) {
            logger.printCost("优化");
        }

        return res;

    }

    /**
     * 判断是否是一个凸四边形算法
     *
     * @param polygon
     * @return
     */
    public static boolean isConvex(PointD[] polygon) {
        // Reads only the first four vertices, so the array needs at least four. At each vertex it
        // takes the z of the cross product of the edges to its two neighbours; the shape counts as
        // convex only if all four signs agree. A zero counts as not positive. Example:
        // (0,0),(1,0),(1,1),(0,1) gives +1 at every vertex and returns true.
        boolean flag = false;

        for (int i = 0; i < 4; i++) {
            double dx1 = polygon[(i + 2) % 4].x - polygon[(i + 1) % 4].x;
            double dy1 = polygon[(i + 2) % 4].y - polygon[(i + 1) % 4].y;

            double dx2 = polygon[i].x - polygon[(i + 1) % 4].x;
            double dy2 = polygon[i].y - polygon[(i + 1) % 4].y;

            double zCrossProduct = (dx1 * dy2) - (dy1 * dx2);

            if (i == 0) {
                flag = (zCrossProduct > 0);
            } else {
                if (flag != (zCrossProduct > 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same four-vertex sign test as the PointD version, applied to OpenCV points.
     */
    public static boolean isConvex(Point[] polygon) {
        boolean flag = false;

        for (int i = 0; i < 4; i++) {
            // i = 0, 1, 2, 3
            double dx1 = polygon[(i + 2) % 4].x - polygon[(i + 1) % 4].x;
            double dy1 = polygon[(i + 2) % 4].y - polygon[(i + 1) % 4].y;
            double dx2 = polygon[i].x - polygon[(i + 1) % 4].x;
            double dy2 = polygon[i].y - polygon[(i + 1) % 4].y;
            double zCrossProside = (dx1 * dy2) - (dy1 * dx2);

            if (i == 0) {
                flag = (zCrossProside > 0);
            } else {
                if (flag != (zCrossProside > 0)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 优化
     *
     * @return
     */
    public static Mat applyResize(Mat img, ScanInfo info, int rotation, int tabBarHeight) {
        // Returns the input Mat itself unless info is non-null and marked optimized; only in that
        // case is the ScanEnhance result returned.
        Mat dst = img;
        //进行了优化
        if (info != null && info.isOptimized()) {
            dst = ScanEnhance.optimize(img, true, 1, rotation, tabBarHeight);
        }
        return dst;
    }

    public static PointD toPointD(Point doublePoint) {
        return new PointD(doublePoint.x, doublePoint.y);
    }

    public static List<PointD> toPointDList(List<Point> doublePointList) {
        // A null list maps to null rather than to an empty list.
        if (doublePointList == null) {
            return null;
        }
        List<PointD> pointdList = new ArrayList<>();
        for(Point doublePoint : doublePointList) {
            pointdList.add(toPointD(doublePoint));
        }
        return pointdList;
    }

    public static List<Point> toPointList(List<PointD> pointList) {
        if (pointList == null) {
            return null;
        }
        List<Point> points = new ArrayList<>();
        for(PointD d : pointList) {
            points.add(toPoint(d));
        }
        return points;
    }

    public static Point toPoint(PointD pointD) {
        return new Point(pointD.x, pointD.y);
    }

    /**
     * Packs the points into a Mat so Imgproc.contourArea can measure them.
     */
    public static Mat toMat(List<PointD> pointList) {
        List<Point> doublePointList = toPointList(pointList);
        Mat matOfPoint = Converters.vector_Point_to_Mat(doublePointList);
        return matOfPoint;
    }

    /**
     * 根据暂时的方向对于点的坐标系进行转换
     *
     * @param point
     * @return
     */
    public static PointD rotatePoint(PointD point, double width, double height, int rotation) {
        // Maps a point into the frame rotated by the given degrees, where width and height are the
        // unrotated dimensions. Example: (10, 20) in a 100x200 image at 90 becomes (180, 10). Any
        // rotation other than 0, 90, 180 or 270 returns the PointD from the no-arg constructor.
        PointD pointHolder = new PointD();
        if (rotation == 90) {
            pointHolder = new PointD(height - point.y, point.x);
        } else if (rotation == 180) {
            pointHolder = new PointD(width - point.x, height - point.y);
        } else if (rotation == 270) {
            pointHolder = new PointD(point.y, width - point.x);
        } else if (rotation == 0) {
            pointHolder = new PointD(point.x, point.y);
        }
        return pointHolder;
    }

    /**
     * 根据暂时的方向对于点的坐标系进行转换
     *
     * @param points
     * @return
     */
    public static List<PointD> rotatePoints(List<PointD> points, double width, double height, int rotation) {
        // Builds a new list in input order; the input points are not changed.
        List<PointD> pointHolders = new ArrayList<>();
        for(PointD point: points) {
            pointHolders.add(rotatePoint(point, width, height, rotation));
        }
        return pointHolders;
    }

    /**
     * 根据顶点坐标，从左上角开始，按顺时针排序
     *
     * @param corners
     */
    public static void sortCorners(final List<Point> corners) {
        if (null == corners) {
            return;
        }
        if (corners.isEmpty()) {
            return;
        }
        //Get center of the vertex
        Point lowest = null;
        // The center is the middle of the bounding box, not the mean of the points.
        Point highest = null;
        for (Point point : corners) {
            if (null == lowest) {
                lowest = new Point(point.x, point.y);
            } else {
                lowest.x = Math.min(point.x, lowest.x);
                lowest.y = Math.min(point.y, lowest.y);
            }

            if (null == highest) {
                highest = new Point(point.x, point.y);
            } else {
                highest.x = Math.max(point.x, highest.x);
                highest.y = Math.max(point.y, highest.y);
            }
        }
        final Point center = new Point((lowest.x + highest.x) / 2.0f, (lowest.y + highest.y) / 2.0f);
        //Sort clockwise based on the center point
        Collections.sort(corners, new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return (int) Math.ceil(getAngle(center, lhs) - getAngle(center, rhs));
            }
        });

        //Ensure the first point is the upper left point
        Point topLeftPoint = corners.get(0).x < corners.get(1).x ? corners.get(0) : corners.get(1);
        Point topRightPoint = corners.get(0).x < corners.get(1).x ? corners.get(1) : corners.get(0);
        Point bottomRightPoint = corners.get(2).x < corners.get(3).x ? corners.get(3) : corners.get(2);
        Point bottomLeftPoint = corners.get(2).x < corners.get(3).x ? corners.get(2) : corners.get(3);
        // The caller's list is rewritten in place, leaving exactly four points in TL, TR, BR, BL
        // order.
        corners.clear();
        corners.add(topLeftPoint);
        corners.add(topRightPoint);
        corners.add(bottomRightPoint);
        corners.add(bottomLeftPoint);
    }

    /**
     * 翘曲透视变换
     *
     * @param source 输入图片
     * @param point  扫描边框的点的位置
     * @return
     */
    public static Mat correctPerspective(Mat source, ScanInfo point) {
        // Corners are stored in the coordinates of getImageSize(); the ratios rescale them to the
        // Mat actually passed in. Example: corners on a 1000x750 image with a 4000x3000 source
        // scale by 4, so (100, 50) becomes (400, 200).
        Size imgSize = point.getImageSize();
        //无需透视变换时直接返回原图
        if (point.isSkipPerspective()) {
            return source;
        }
        double resizeRatioWidth = source.width() / imgSize.width;
        double resizeRatioHeight = source.height() / imgSize.height;

        final List<PointD> cornerPoints = point.getCornerInfo().getPoints();
        final List<Point> finalPoints = new ArrayList<>();
        for (PointD cornerPoint : cornerPoints) {
            finalPoints.add(new Point(cornerPoint.x * resizeRatioWidth, cornerPoint.y * resizeRatioHeight));
        }
        try {
            // release() is called on the source only after the warp returns. If the warp throws, the
            // unchanged source is returned.
            Mat result = warpPerspective(source, finalPoints);
            // A null result (not exactly four corners) also leaves the source returned unchanged
            // and not released.
            if (result != null) {
                source.release();
                source = result;
            }
        } catch (Exception e) {
            // pass
        }
        return source;
    }

    /**
     * 判断透视变换
     *
     * @param img          图片
     * @param cornerPoints 扫描四个顶点的位置
     * @return 返回转换后的矩阵
     */
    public static Mat warpPerspective(Mat img, List<Point> cornerPoints) {
        // Only quadrilaterals are handled; the null return tells correctPerspective to keep the
        // source.
        if (cornerPoints.size() != 4) {
            return null;
        }
        //根据顶点坐标，从左上角点开始，按顺时针排序
        sortCorners(cornerPoints);
        //区域转换
        Size outputSize = estimateOutputSize((img.cols()), (img.rows()), cornerPoints);
        // The target rectangle is listed clockwise from the origin, matching the order sortCorners
        // leaves the corners in.
        final List<Point> destinationPoints = new ArrayList();
        destinationPoints.add(new Point(0, 0));
        destinationPoints.add(new Point(outputSize.width, 0));
        destinationPoints.add(new Point(outputSize.width, outputSize.height));
        destinationPoints.add(new Point(0, outputSize.height));
        // endMat holds the detected corners and startMat the target rectangle; both are converted
        // to CV_32FC2 as getPerspectiveTransform expects float point pairs.
        Mat endMat = Converters.vector_Point2f_to_Mat((cornerPoints));
        Mat startMat = Converters.vector_Point2f_to_Mat((destinationPoints));
        endMat.convertTo(endMat, CvType.CV_32FC2);
        startMat.convertTo(startMat, CvType.CV_32FC2);
        // The output has the estimated size and the input's type; the warp maps the detected
        // quadrilateral onto the full output.
        Mat outputMat = new Mat(outputSize, img.type());
        Imgproc.warpPerspective(img, outputMat, Imgproc.getPerspectiveTransform(endMat, startMat), outputSize);
        return outputMat;
    }
}
