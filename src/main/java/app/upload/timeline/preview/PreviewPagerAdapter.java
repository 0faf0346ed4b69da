/*
 * Pager adapter for the preview screen with two page kinds: GIFs played through Glide, and other
 * images shown in a subsampling scale view. createView picks the kind from the file name, reuses a
 * page's holder from its view tag and binds the file each time. Each holder reports load results
 * to a listener, which switches its status view between loading, content and an error with retry.
 * A tap on any page toggles the fragment's title bar.
 */
package app.upload.timeline.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.davemorrissey.labs.subscaleview.ImageSource;
import widget.recycle.RecyclePagerAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PreviewPagerAdapter extends RecyclePagerAdapter {

    /**
     * Receives page taps so it can show or hide its title bar.
     */
    private PreviewFragment fragment;

    private List<LocalFile> files = Collections.emptyList();

    public PreviewPagerAdapter(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    private boolean isGif(LocalFile file) {
        // Case-sensitive match on the name, so "a.gif" is type 0 and "a.GIF" is type 1.
        return file.getName().endsWith(".gif");
    }

    public void setFiles(List<LocalFile> files) {
        // Replacing the list and notifying rebuilds the pages for the new count.
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getViewType(int position) {
        // 0 for GIF pages and 1 for the rest; these must match the cases in createView and stay
        // below getViewTypeCount.
        return isGif(files.get(position)) ? 0 : 1;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        PreviewHolder holder;
        // A reused view already carries its holder in the tag, and the click listener set at
        // creation stays on it.
        if (convertView != null) {
            holder = (PreviewHolder) convertView.getTag();
        } else {
            int type = getViewType(position);
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_image_preview_item_gif, parent, false);
                    holder = new GifHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_image_preview_item_subsampling, parent, false);
                    holder = new SubsamplingHolder(convertView);
                    break;
                default:
                    // Reached only if getViewType returns a value other than 0 or 1.
                    throw new IllegalArgumentException("no such view type supported " + type);
            }

            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.toggleTitleBar();
                }
            });

            // Stored in the tag so a reused view can find its holder.
            convertView.setTag(holder);
        }

        // Runs for new and reused views; the subsampling holder skips the work when the file is
        // unchanged.
        holder.bind(files.get(position));

        return convertView;
    }

    List<LocalFile> getFiles() {
        return files;
    }

    /**
     * GIF page with no bound-file check, so every bind starts a new Glide request.
     */
    static class GifHolder extends PreviewHolder {
        private MultiStatusView statusView;
        private ImageView imageView;
        public GifHolder(View view) {
            statusView = (MultiStatusView) view.findViewById(R.id.multi_status_view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
        }

        MultiStatusView getStatusView() {
            return statusView;
        }

        ImageView getImageView() {
            return imageView;
        }

        @Override
        protected void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }

        @Override
        protected void bind(final LocalFile file) {
            RequestBuilder<GifDrawable> request = Glide.with(imageView.getContext())
                    .asGif()
                    .load(new File(file.getPath()));
            // A fresh listener per load, so a retry after an error rebinds this file.
            request.listener(new GifLoadListener(this, file));
            request.into(imageView);
        }
    }

    /**
     * Large-image page that remembers its last file, so rebinding the same page does not reload
     * it.
     */
    static class SubsamplingHolder extends PreviewHolder {
        private MultiStatusView statusView;
        private SubsamplingScaleImageView imageView;
        /**
         * The retry listener clears this to force a reload of the same file.
         */
        LocalFile boundFile;

        private SubsamplingHolder(View view) {
            super();
            statusView = (MultiStatusView) view.findViewById(R.id.multi_status_view);
            imageView = (SubsamplingScaleImageView) view.findViewById(R.id.big_image_view);
        }

        MultiStatusView getStatusView() {
            return statusView;
        }

        SubsamplingScaleImageView getImageView() {
            return imageView;
        }

        @Override
        protected void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }

        @Override
        protected void bind(final LocalFile file) {
            if (file.equals(boundFile)) {
                return;
            }
            // The loading state stays until the listener's onReady or onImageLoadError switches
            // it.
            statusView.showContentWithLoading();
            imageView.setOnImageEventListener(new SubsamplingListener(this, file));
            Context context = statusView.getContext();
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared in the manifest; getUriForFile throws IllegalArgumentException when the
            // file lies outside that provider's configured paths.
            ImageSource source = ImageSource.uri(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file.getPath())));
            imageView.setImage(source);
            // Recorded only after the load has started, so if building the URI throws, the next
            // bind with this file tries again.
            boundFile = file;
        }
    }

    /**
     * Not a view itself; each subclass wraps views found in a page layout.
     */
    abstract static class PreviewHolder {

        protected abstract void bind(LocalFile file);

        protected abstract void setClickListener(View.OnClickListener listener);
    }
}
