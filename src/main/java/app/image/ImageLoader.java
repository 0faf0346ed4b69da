package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.manager.GlobalManager;

/**
 * Loads an image URL into a Bitmap with Glide and reports the result to a callback on the main
 * thread.
 */
public class ImageLoader {

    public interface ImageCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public static void loadImage(String url, final ImageCallback callback) {
        Glide.with(GlobalManager.getAppContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onFailed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
