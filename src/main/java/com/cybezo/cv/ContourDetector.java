package com.cybezo.cv;

import com.cybezo.cv.model.ContourResult;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.g;

/**
 * 轮廓检测类
 */

public abstract class ContourDetector {
    /**
     * 检测轮廓
     *
     * @param mat 输入的Mat图片
     * @return 返回复合结果，包含轮廓信息和Mat
     */
    public abstract ContourResult<List<g>, Mat> detect(Mat mat);
}
