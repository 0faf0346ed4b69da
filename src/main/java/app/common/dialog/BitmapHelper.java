package app.common.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.manager.GlobalManager;

/**
 * Small bitmap helpers of the share sheet: the byte size of a bitmap and decoding an app resource.
 */
public class BitmapHelper {

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getByteCount();
    }

    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(GlobalManager.getAppContext().getResources(), resId);
    }
}
