/*
 * Picks an icon for a shared item and hands the bitmap to an IconCallback. The item's type string
 * selects a drawable; with no thumbnail URL that drawable's bitmap is delivered at once. Otherwise
 * the URL is loaded through ImageLoader, with the same drawable as fallback for a null result.
 */
package com.qihoo.cloudisk.function.thirdshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;
import app.file.ui.FileUtils2;
import com.qihoo.cloudisk.sdk.core.util.BitmapUtils;
import com.qihoo.cloudisk.sdk.utils.ImageLoader;
import com.qihoo.cloudisk.utils.log.LogUtil;

public class ShareIconLoader {
    public static void loadIcon(IconInfo iconInfo, final Context context, final IconCallback callback) {
        if (callback == null) {
            throw new RuntimeException("GetIconListener uis null");
        }

        // Unknown type strings keep this default; "0" derives the icon from the file name's
        // extension, while "1" and "2" map to fixed folder drawables.
        int iconRes = R.drawable.ic_type_unknown;
        switch (iconInfo.getType()) {
            case "0":
                iconRes = FileUtils2.getFileTypeCode(FileUtils2.getFileExtension(iconInfo.file));
                break;
            case "1":
                iconRes = R.drawable.ic_type_folder;
                break;
            case "2":
                iconRes = R.drawable.mutil_folder_share;
                break;
        }

        // A null or empty URL makes the callback fire synchronously, before loadIcon returns.
        if (TextUtils.isEmpty(iconInfo.getUrl())) {
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(iconRes)).getBitmap();
            LogUtil.debug("bitmap size: ", (float) BitmapUtils.sizeOf(bitmap)/1024 + "kb");
            callback.onLoaded(bitmap);
            return;
        }

        // Copied into a final local so the anonymous callback can capture it.
        final int fallbackRes = iconRes;
        ImageLoader.load(iconInfo.getUrl(), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A null bitmap from a completed load falls back to the type icon, whereas onError
                // passes no bitmap.
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeResource(fallbackRes);
                }
                callback.onLoaded(bitmap);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    interface IconCallback {
        void onLoaded(Bitmap bitmap);
        void onError();
    }


    public static class IconInfo {
        private String file;
        private String type;   // 0:文件，1:文件夹  2:多文件
        private String url;    // 缩略图链接

        public IconInfo(String file, String type, String url) {
            this.file = file;
            this.type = type;
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
