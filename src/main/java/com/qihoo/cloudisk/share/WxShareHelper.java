/*
 * Shares web pages, local images, files and mini program cards to WeChat through its open SDK, and
 * can also open WeChat itself. Every share method and openWxScanner first asks the SDK whether
 * WeChat is installed; if not, it shows the wechat_not_installed toast. SDK shares build a media
 * message and attach a JPEG thumbnail made by decodeSampledBitmap and compressThumbnail. They then
 * tag it with a time-based transaction and send it to the chat or timeline scene. Local images
 * reach WeChat as FileProvider content URIs with a read grant, and the mini program share
 * downloads its thumbnail on an RxJava io thread before sending on the main thread.
 */
package com.qihoo.cloudisk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.core.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.utils.log.LogUtil;
import com.qihoo360.mobilesafe.businesscard.util.FileUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WxShareHelper {
    /**
     * Created once per helper and used for the install check and most sends. The two image shares
     * build their own API object with the same id.
     */
    private final IWXAPI wxApi;
    private Activity activity;

    public WxShareHelper(Activity activity) {
        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID");
    }

    /**
     * Builds a webpage message whose thumbnail is the given bitmap encoded as JPEG. The bitmap
     * must not be null, and compressThumbnail recycles it, so the caller must not draw it
     * afterwards. The only difference from the timeline variant is the scene.
     */
    public void shareWebpageToWxSession(String url, String title, String des, Bitmap bitmap) {
        if (isWxInstalled(activity)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = des;
            byte[] thumbBmp = compressThumbnail(bitmap, true);
            msg.thumbData = thumbBmp;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
        }
    }

    /**
     * Same message as shareWebpageToWxSession, but posted to the timeline scene.
     */
    public void shareWebpageToWxTimeline(String url, String title, String des, Bitmap bitmap) {
        if (isWxInstalled(activity)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = des;
            byte[] thumbBmp = compressThumbnail(bitmap, true);
            msg.thumbData = thumbBmp;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
        }
    }

    /**
     * The full image travels as a content URI string that WeChat is allowed to read, while a copy
     * downsampled to about 300 pixels becomes the JPEG thumbnail. Any exception while building or
     * sending is printed and dropped, so the user sees no toast in that case.
     */
    public void shareImageToWxSession(String path) {
        try {
            if (isWxInstalled(activity)) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(getWxFileUri(activity, new File(path)));
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap bmp = decodeSampledBitmap(path);
                byte[] thumbByte = compressThumbnail(bmp, true);
                msg.thumbData = thumbByte;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = generateTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID");
                api.sendReq(req);
            } else {
                ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as shareImageToWxSession but for the timeline scene. There is no surrounding try
     * here, so an exception thrown while building or sending reaches the caller.
     */
    public void shareImageToWxTimeline(String path) {
        if (isWxInstalled(activity)) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(getWxFileUri(activity, new File(path)));
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap bmp = decodeSampledBitmap(path);
            byte[] thumbByte = compressThumbnail(bmp, true);
            msg.thumbData = thumbByte;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID");
            api.sendReq(req);
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
        }
    }

    /**
     * Shares any file through an ACTION_SEND intent limited to the com.tencent.mm package. The
     * intent is then pinned to the resolved handler whose activity is ShareImgUI.
     */
    public void shareFileToWx(Context context, File file) {
        if (isWxInstalled(activity)) {
            try {
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.tencent.mm");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (null == type) {
                    type = "*/*";
                }
                intent.setType(type);


                PackageManager packageManager = context.getPackageManager();
                // Because setPackage limits the query, this lists only WeChat activities that
                // accept a send intent with this MIME type.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                boolean startShare = false;
                if (resolveInfos == null || resolveInfos.isEmpty()) {
                    ToastUtils.showWarningResToast(context, R.string.system_not_support);
                } else {
                    // Only the first handler named ShareImgUI is started. If there is none,
                    // startShare stays false, and the exception below sends control to the catch,
                    // which shows the system_not_support toast.
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                            ComponentName componentName = new ComponentName("com.tencent.mm", resolveInfo.activityInfo.name);
                            intent.setComponent(componentName);
                            context.startActivity(intent);
                            startShare = true;
                            break;
                        }
                    }
                }
                if (!startShare) {
                    throw new RuntimeException("share file to wechat failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showWarningResToast(context, R.string.system_not_support);
            }
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
        }
    }

    /**
     * Returns the content URI string WeChat uses to read the file, or null when the file is null
     * or does not exist. WeChat opens the URI from another app, so it needs the read grant to
     * com.tencent.mm; without the grant the provider refuses the read.
     */
    public String getWxFileUri(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return fileUri.toString();
    }

    /**
     * Downloads imageUrl with Glide on an io thread and checks that the file is non-empty. It then
     * decodes and compresses the file into thumbnail bytes, checks those bytes, and switches to
     * the main thread to build and send the mini program message. A failure at any stage skips the
     * later stages and reaches the error action, which only logs. The returned Subscription lets
     * the caller cancel pending work; when WeChat is absent it comes from an empty Observable, so
     * the result is never null.
     */
    public Subscription shareMiniProgram(final Context context, final int shareType, final String userName, final int miniProgramType, final String path,
                                         final String title, final String description, final String imageUrl, final String webpageUrl,
                                         final boolean withShareTicket) {
        if (isWxInstalled(activity)) {
            return Observable.just(imageUrl)
                    .map(new Func1<String, File>() {
                        @Override
                        public File call(String url) {
                            try {
                                return loadImageFile(context, url);
                            } catch (ExecutionException e) {
                                // Exceptions.propagate wraps the checked exceptions from the
                                // blocking Glide get in an unchecked one, so they reach the error
                                // action as onError.
                                throw Exceptions.propagate(e);
                            } catch (InterruptedException e) {
                                throw Exceptions.propagate(e);
                            }
                        }
                    }).doOnNext(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            validateFile(file);
                        }

                        private void validateFile(File thumbBitmap) {
                            // A null, missing or zero-length download fails here, before any
                            // decoding is tried.
                            boolean validate = thumbBitmap != null && thumbBitmap.exists() && thumbBitmap.length() > 0;
                            if (!validate) {
                                throw Exceptions.propagate(new IllegalStateException("black file"));
                            }
                        }
                    }).map(new Func1<File, byte[]>() {
                        @Override
                        public byte[] call(File file) {
                            return readBytes(file);
                        }

                        private byte[] readBytes(File thumbBitmap) {
                            // Uses the same 300-pixel sampling and quality-75 JPEG as the image
                            // shares. A file that is not a decodable image gives a null bitmap, so
                            // compression throws, and that error also ends in the error action.
                            return compressThumbnail(decodeSampledBitmap(thumbBitmap.getAbsolutePath()), true);
                        }
                    }).doOnNext(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            validateBytes(bytes);
                        }

                        private void validateBytes(byte[] bytes) {
                            if (bytes == null || bytes.length == 0) {
                                throw Exceptions.propagate(new IllegalStateException("read file error"));
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            sendMiniProgram(bytes);
                        }

                        private void sendMiniProgram(byte[] bytes) {
                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                            miniProgramObj.webpageUrl = webpageUrl;
                            miniProgramObj.miniprogramType = miniProgramType;// 正式版:0，测试版:1，体验版:2
                            miniProgramObj.userName = userName;
                            miniProgramObj.path = path;
                            miniProgramObj.withShareTicket = withShareTicket;
                            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                            msg.title = title;
                            msg.description = description;
                            msg.thumbData = bytes;
                            // shareType 1 posts the card to a chat, and shareType 2 sends a
                            // WXLaunchMiniProgram request. Any other value sends nothing, even
                            // though the thumbnail has already been built.
                            if (shareType == 1) {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = generateTransaction("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);
                            } else if (shareType == 2) {// 拉起小程序页面
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                wxApi.sendReq(req);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            logError(throwable);
                        }

                        private void logError(Throwable throwable) {
                            throwable.printStackTrace();
                            LogUtil.logTaggedException("share_mini_program", throwable);
                        }
                    });
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
            return Observable.empty().subscribe();
        }
    }

    /**
     * Blocks until Glide has downloaded the image at its original size and returns the cached
     * file, so it must run off the main thread. A failed load or an interrupt surfaces as the
     * declared exceptions.
     */
    private File loadImageFile(final Context context, String imageUrl)
            throws InterruptedException, ExecutionException {
        return Glide.with(context)
                .downloadOnly()
                .load(imageUrl)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }


    public boolean isWxInstalled(Context context) {
        return wxApi.isWXAppInstalled();
    }

    /**
     * Appends the current time in milliseconds to the type, so img gives img followed by the
     * millisecond count, and a null type gives the digits alone. Two calls in the same millisecond
     * return the same value.
     */
    private String generateTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as JPEG at quality 75 and returns the bytes. The bitmap must be non-null;
     * when recycle is true it is freed and unusable afterwards, and every caller here passes true.
     */
    private static byte[] compressThumbnail(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        if (recycle) {
            bitmap.recycle();
        }
        return baos.toByteArray();
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions into options,
     * scaleBitmapOptions then picks a sample size, and the second pass decodes the pixels at that
     * reduced size. decodeFile returns null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        scaleBitmapOptions(options);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Aims for about 300 pixels on the longer side. For a 1200x800 landscape image, scaleHeight
     * becomes 300*800/1200 = 200 and inSampleSize becomes ceil(1200/300) = 4, so the decode is
     * about 300x200. A 600x600 square keeps scaleWidth at 300 and gets a sample size of 2, and an
     * image at most 300 pixels on its long side keeps a sample size of 1.
     */
    private void scaleBitmapOptions(BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        int scaleHeight = 300;
        int scaleWidth = 300;

        if (width > height) {
            scaleHeight = (int) (((double) (scaleHeight * options.outHeight) * 1.0D) / ((double) options.outWidth));
        } else {
            scaleWidth = (int) (((double) (scaleWidth * options.outWidth) * 1.0D) / ((double) options.outHeight));
        }

        // The decoder rounds a sample size that is not a power of two down to one. For example, an
        // 800-pixel long side gives ceil(800/300) = 3, which decodes at half size.
        int inSampleSize = 1;
        if (height > width && height > scaleHeight) {
            inSampleSize = (int) Math.ceil((double) height / scaleHeight);
        } else if (height <= width && width > scaleWidth) {
            inSampleSize = (int) Math.ceil((double) width / scaleWidth);
        }

        options.outWidth = scaleWidth;
        options.outHeight = scaleHeight;
        options.inSampleSize = inSampleSize;
    }

    /**
     * Starts WeChat's launch intent with the extra below set, and returns true only when that
     * start succeeds. It returns false when there is no launch intent, when an exception occurs,
     * or when the app is absent; in the last case it also shows a toast.
     */
    public boolean openWxScanner() {
        if (isWxInstalled(activity)) {
            try {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            ToastUtils.showWarningResToast(activity, R.string.wechat_not_installed);
            return false;
        }
        return false;
    }
}
