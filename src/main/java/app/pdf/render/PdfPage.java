package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public interface PdfPage {

    /**
     * 渲染{clip}参数指定的页面区域到Bitmap
     *
     * @param clip    裁剪页面并转换为Bitmap区域，相对于Bitmap左上角坐标
     * @param scaleX  x轴缩放
     * @param scaleY  y轴缩放
     * @param width   最终生成的Bitmap的宽度
     * @param height  最终生成的Bitmap的高度
     * @return Bitmap
     */
    Bitmap renderBitmap(Rect clip, float scaleX, float scaleY, int width, int height);

    int getPageNumber();

    RectF getBounds();

    /**
     * Frees the native page. In MuPdfPage, a render call after this throws PdfClosedException.
     */
    void release();

    /**
     * Config of the copy handed back to callers; DEFAULT's RGB_565 uses two bytes per pixel and
     * drops alpha.
     */
    class RenderOptions {
        public Bitmap.Config config;
        public static final RenderOptions DEFAULT = new RenderOptions(Bitmap.Config.RGB_565);

        public RenderOptions(Bitmap.Config config) {
            this.config = config;
        }

        public Bitmap.Config getConfig() {
            return config;
        }
    }
}
