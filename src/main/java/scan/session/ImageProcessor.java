package scan.session;

import scan.geometry.DoublePoint;

import d.e.model.Pair2;

import java.util.List;

import org.opencv.core.Mat;

abstract public class ImageProcessor {

    public abstract Pair2<List<DoublePoint>, Mat> process(final Mat image);

}
