/*
 * Base for OpenCV steps that return a Pair2 of points and a Mat from an input Mat.
 */
package scan.session;


import d.e.model.Pair2;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

abstract public class ImageProcessor {

    public abstract Pair2<List<Point>, Mat> process(final Mat image);

}
