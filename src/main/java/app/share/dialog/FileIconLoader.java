/*
 * Produces a bitmap icon for a file, folder or shared folder and delivers it through a listener.
 * loadFileIcon first picks a local drawable resource from the request's type code. With no
 * thumbnail URL it hands back that resource's bitmap at once. Otherwise it fetches the thumbnail
 * through ImageLoader and falls back to the picked resource if the loader yields no bitmap.
 * IconRequest carries the three inputs, and IconListener receives either a bitmap or a failure.
 */
package app.share.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;

import app.common.dialog.BitmapHelper;
import app.file.ui.FileUtils2;
import app.image.ImageLoader;
import app.log.LogHelper;

public class FileIconLoader {

    /**
     * The listener is checked before any work, so a null listener throws instead of silently
     * losing the result.
     */
    public static void loadFileIcon(IconRequest iconRequest, final Context context, final IconListener listener) {
        if (listener == null) {
            throw new RuntimeException("GetIconListener uis null");
        }

        // Type codes other than "0", "1" and "2" keep this default icon.
        int fileIconId = R.drawable.ic_type_unknown;
        switch (iconRequest.getFileType()) {
            case "0":
                // File
                String extension = FileUtils2.getFileExtension(IconRequest.getFileName(iconRequest));
                fileIconId = FileUtils2.getFileCount(extension);
                break;
            case "1":
                // Dir
                fileIconId = R.drawable.ic_type_folder;
                break;
            case "2":
                // ShareDir
                fileIconId = R.drawable.mutil_folder_share;
                break;
            default:
                break;
        }

        // A null or empty thumbnail URL means the icon is delivered synchronously on the calling
        // thread. The chosen resource must be a BitmapDrawable for the cast below to succeed.
        if (TextUtils.isEmpty(iconRequest.getThumbUrl())) {
            Resources resource = context.getResources();
            Drawable drawable = resource.getDrawable(fileIconId);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The size is logged in kilobytes, e.g. a bitmap of 8192 bytes logs 8.0kb.
            LogHelper.debugWithTag("bitmap size: ", BitmapHelper.getBitmapSize(bitmap) / 1024.0f + "kb");
            listener.onLoaded(bitmap);
            return;
        }

        // fileIconId is reassigned in the switch, so a final copy is needed for the anonymous
        // callback to capture it.
        final int fallbackRes = fileIconId;
        ImageLoader.loadImage(iconRequest.getThumbUrl(), new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    bitmap = BitmapHelper.decodeResource(fallbackRes);
                }
                listener.onLoaded(bitmap);
            }

            @Override
            public void onFailed() {
                listener.onFailure();
            }
        });
    }

    /**
     * 封装异步加载缩略图请求
     */
    public static class IconRequest {

        public String fileName;
        public String fileType;
        public String thumbUrl;

        public IconRequest(String fileName, String fileType, String imageUrl) {
            this.fileName = fileName;
            this.fileType = fileType;
            this.thumbUrl = imageUrl;
        }

        public static String getFileName(IconRequest request) {
            return request.fileName;
        }

        public String getFileType() {
            return fileType;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }
    }

    /**
     * 缩略图加载完成后回调
     */
    public interface IconListener {
        void onLoaded(Bitmap bitmap);

        void onFailure();
    }

}
