package sdk.accounts.lib.ui.main.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * The account screens' avatar loader: the account's picture from its URL into an ImageView,
 * cropped round when asked. Without a URL or a view the view keeps what it shows.
 */
public class AvatarLoader {

    public final Builder builder;

    public AvatarLoader(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        if (builder.target == null || TextUtils.isEmpty(builder.url)) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(builder.context).load(builder.url);
        if (builder.circle) {
            request = request.circleCrop();
        }
        request.into(builder.target);
    }

    public static class Builder {
        public final Context context;
        public String url;
        public boolean circle;
        public ImageView target;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder into(ImageView target) {
            this.target = target;
            return this;
        }

        public AvatarLoader build() {
            return new AvatarLoader(this);
        }
    }
}
