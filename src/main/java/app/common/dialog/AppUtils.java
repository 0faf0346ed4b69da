/*
 * Static helpers used across the app: slide-and-fade animations for views, bulk visibility
 * changes, timestamp normalising and formatting, and file handling for content URIs.
 * resolveFilePath builds on getFileName, and isImageFile builds on getMimeType. formatDate goes
 * through toMillis, which in turn goes through parseTimestamp. The methods keep no state between
 * calls apart from the Android singletons they read, so they can be called in any order.
 */
package app.common.dialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;

import app.log.LogHelper;
import app.common.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AppUtils {
    static {
        new HashMap<>();
        new HashMap<>();
    }


    /**
     * Slides v up from below by its own natural height while fading it in, over 400 ms at a linear
     * pace. A null view is ignored, and the listener is then never called.
     */
    public static void animateSlideInUp(final View v, AnimationListener listener) {
        if (v != null){
            // Cancels any running animation first, so the new one does not stack on a
            // half-finished one.
            v.clearAnimation();
            // UNSPECIFIED specs measure the view at the size it wants with no parent limit, so the
            // slide distance is known even before layout. For example, a view wanting 120 px
            // starts 120 px below its place.
            final int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, heightSpec);
            LogHelper.debugWithTag("test", v.getMeasuredHeight() + "xx");

            // Passing true makes the set's interpolator apply to both child animations, so the
            // move and the fade stay in step.
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, v.getMeasuredHeight(), // fromYDelta
                    Animation.RELATIVE_TO_SELF, 0);
            AlphaAnimation anim2 = new AlphaAnimation(0, 1);
            set.addAnimation(anim);
            set.addAnimation(anim2);
            set.setDuration(400);
            set.setInterpolator(new LinearInterpolator());
            set.setAnimationListener(listener);
            v.startAnimation(set);
        }

    }

    /**
     * Slides v down by one full height of itself while fading it out, over 400 ms. A
     * RELATIVE_TO_SELF value of 1.0 means a distance equal to the view's own height. v must be
     * non-null.
     */
    public static void animateSlideOutDown(View v, AnimationListener listener) {
        v.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation anim2 = new AlphaAnimation(1, 0);
        set.addAnimation(anim);
        set.addAnimation(anim2);
        set.setDuration(400);
        set.setInterpolator(new LinearInterpolator());
        set.setAnimationListener(listener);
        v.startAnimation(set);
    }

    /**
     * Mirror of animateSlideOutDown: the view starts one own-height above its place (-1 relative
     * to self) and moves down into it while fading in. v must be non-null.
     */
    public static void animateSlideInDown(View v, AnimationListener listener) {
        v.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation anim2 = new AlphaAnimation(0, 1);
        set.addAnimation(anim);
        set.addAnimation(anim2);
        set.setDuration(400);
        set.setInterpolator(new LinearInterpolator());
        set.setAnimationListener(listener);
        v.startAnimation(set);
    }

    /**
     * Slides v up by its own height while fading it out. A null view is ignored.
     */
    public static void animateSlideOutUp(final View v, AnimationListener listener) {
        if (v != null){
            v.clearAnimation();
            AnimationSet set = new AnimationSet(true);

            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            AlphaAnimation anim2 = new AlphaAnimation(1, 0);
            set.addAnimation(anim);
            set.addAnimation(anim2);
            set.setDuration(400);
            set.setInterpolator(new LinearInterpolator());
            set.setAnimationListener(listener);
            v.startAnimation(set);
        }

    }

    /**
     * Cancels every notification this app has posted. context must be non-null.
     */
    public static void cancelNotifications(Context context) {
        final NotificationManager mNotificationManager =

                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancelAll();
    }


    /**
     * 批量设置View的显示状态
     *
     * @param views 设置的View
     * @return 最后一个View的显示状态被改变时返回true，否则false
     */
    public static boolean setViewsVisibility(int visibility,
                                             View... views) {
        // Only the last view decides the result. For views A (changed) then B (already in the
        // state), the loop sets true and then false, so it returns false. With no views it returns
        // false.
        boolean result = false;
        for (View view : views) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 把指定数组的元素追加到String数组后.
     */
    public static final String[] concatArrays(final String[] from,
                                              final String... elements) {
        // Builds a new array of the combined length, with from first and then elements; neither
        // input is changed. For {"a","b"} plus "c" the result is {"a","b","c"}.
        final String[] copied = new String[from.length + elements.length];
        System.arraycopy(from, 0, copied, 0, from.length);
        System.arraycopy(elements, 0, copied, from.length, elements.length);
        return copied;
    }



    /**
     * 统一毫秒时间戳
     */
    public static long toMillis (long timestamp) {
        // Goes through the string form so that the digit-count rule of parseTimestamp applies.
        // 1234567890 has ten digits and becomes 1234567890000, while a 13-digit value comes back
        // unchanged.
        return parseTimestamp (Long.toString (timestamp));
    }

    /**
     * 解析时间戳
     */
    public static long parseTimestamp (String dt) {
        // Null or empty input gives 0, as does any text that is not a valid long.
        if (TextUtils.isEmpty (dt)) {
            return 0;
        }
        try {
            // A string of exactly ten characters is read as seconds and scaled to milliseconds;
            // any other length is taken as milliseconds already.
            if (dt.length () == 10) {
                return Long.parseLong (dt) * 1000;
            }
            return Long.parseLong (dt);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatDate(long timestamp, SimpleDateFormat format) {
        // Normalising first lets callers pass either seconds or milliseconds. The caller owns the
        // format object and its time zone.
        long timeInMillis = AppUtils.toMillis(timestamp);
        return format.format(new Date(timeInMillis));
    }



    /**
     * Returns text of the form "Android <release>, <model>", built from the build constants.
     */
    public static String getDeviceInfo(){
        StringBuilder sb = new StringBuilder();
        sb.append("Android ").append(android.os.Build.VERSION.RELEASE);
        sb.append(", ").append(android.os.Build.MODEL);
        return sb.toString();
    }

    public static String getFileName(Activity activity, Uri uri) {
        String result = null;
        // For content URIs, the display-name column of the first row is read from the resolver. An
        // empty or null cursor leaves result null, and the cursor is closed in every case.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Fallback for other schemes or when no name was found: the last path segment, so
        // /a/b/photo.jpg gives photo.jpg. A path without '/' is returned whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Looks up the MIME type for the text after the last dot, lowercased; for example, "Photo.JPG"
     * gives the lookup key "jpg". A name with no dot, or an empty one, gives null.
     */
    public static final String getMimeType(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String extension = "";
        int pos = name.lastIndexOf('.');
        if (pos != -1) {
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            extension = name.substring(pos + 1).toLowerCase(Locale.getDefault());
            return mtm.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * First asks UriPathResolver for a real path. If that returns null or throws, it copies the
     * content into the app's files directory under the URI's display name and returns the copy's
     * absolute path. It returns an empty string when the copy fails.
     */
    public static String resolveFilePath(Activity activity, Uri uri) {
        try {
            String path = UriPathResolver.resolve(activity, uri);
            if (path != null) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            String name = getFileName(activity, uri);
            // keep only the last path segment so the copy stays inside the files dir
            File file = new File(activity.getFilesDir(), new File(name).getName());
            // An existing file of the same name is replaced. Two URIs with the same display name
            // therefore share one copy, and the later call overwrites the earlier one.
            if (file.exists()){
                file.delete();
            }

            file.createNewFile();

            StreamUtils.copyStream(inputStream, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 the log ratio is about 1.06, so i is
     * 1, 1536/1024 is 1.5 and the result is "1.5K". Sizes under 1024, including negatives, are
     * returned in bytes, such as "512B".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        int i = (int) (Math.log(size) / Math.log(1024));
        // charAt(i - 1) maps i = 1 to K, up to i = 6 for E. Any long stays below 1024^7, so i
        // never exceeds 6.
        return String.format(Locale.getDefault(), "%.1f%s", size / Math.pow(1024, i), "KMGTPE".charAt(i - 1));
    }


    /**
     * True when the extension's MIME type contains jpeg, png or gif, such as "image/png". A name
     * without a known type gives false.
     */
    public static boolean isImageFile(String file) {
        String mimeType = getMimeType(file);
        if (mimeType == null) {
            return false;
        }

        return mimeType.indexOf("jpeg") != -1
                || mimeType.indexOf("png") != -1
                || mimeType.indexOf("gif") != -1;
    }

    /**
     * Sleeps for time milliseconds. An interrupt ends the sleep early and is only logged, and the
     * thread's interrupt flag is left cleared.
     */
    public static void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the varargs array itself, so an array argument comes back as the same object.
     */
    public static final <T> T[] asArray (T... args) {
        return args;
    }

    public static int compareLongs(long a, long b) {
        // Same ordering as Long.compare, returning -1, 0 or 1. There is no subtraction, so nothing
        // can overflow.
        return a < b ? -1 : a == b ? 0 : 1;
    }


}
