/*
 * Supplies ViewPager pages for a list of local files. It picks between two page types by file
 * name: names ending in .gif use a Glide-loaded ImageView, and all others use a
 * SubsamplingScaleImageView. Each page view is inflated once with an ItemHolder stored in its tag,
 * and getView rebinds that holder to the file at the requested position. Every page forwards taps
 * to the host's animateTitleBar. On a failed load, each holder shows a MultiStatusView error whose
 * retry calls bind again.
 */
package com.qihoo.cloudisk.upload.local.state.view.image.preview;

import android.content.Context;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.recycle.RecyclingPagerAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

class PreviewPagerAdapter extends RecyclingPagerAdapter {

    private PreviewFragment host;
    private List<LocalFile> files = Collections.emptyList();

    public PreviewPagerAdapter(PreviewFragment host) {
        this.host = host;
    }

    /**
     * Keeps the caller's list reference; PreviewFragment reads the same list back through
     * getFiles.
     */
    public void setFiles(List<LocalFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public List<LocalFile> getFiles() {
        return files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ItemHolder holder;
        // A reused view already carries the holder that was attached when it was first inflated.
        if (convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        } else {
            int type = getItemViewType(position);
            // getItemViewType only returns 0 or 1, so the default branch is never reached from
            // here.
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.local_image_preview_item_subsampling, container, false);
                    holder = new SubsamplingHolder(convertView);
                    break;
                case 0:
                    convertView = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.local_image_preview_item_gif, container, false);
                    holder = new GifHolder(convertView);
                    break;
                default:
                    throw new IllegalArgumentException("no such view type supported " + type);
            }
            // The click listener is attached once, when the view is created, because every page
            // reports to the same host.
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.animateTitleBar();
                }
            });
            convertView.setTag(holder);
        }

        final LocalFile file = files.get(position);
        holder.bind(file);
        return convertView;
    }

    /**
     * @param position page position
     * @return item viewType
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 0 for GIFs and 1 otherwise. "a.gif" gives 0, but "a.GIF" gives 1 because
        // endsWith is case-sensitive.
        return !isGif(files.get(position)) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover both type values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    private boolean isGif(LocalFile file) {
        return file.getFileName().endsWith(".gif");
    }

    @Override
    public int getCount() {
        return files.size();
    }

    private abstract static class ItemHolder {
        public abstract void setClickListener(View.OnClickListener listener);

        public abstract void bind(LocalFile file);
    }

    private static class GifHolder extends ItemHolder {
        private MultiStatusView statusView;
        private ImageView imageView;

        public GifHolder(View view) {
            super();
            statusView = (MultiStatusView) view.findViewById(R.id.multi_status_view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
        }

        /**
         * onException returns true, which tells Glide the failure is handled, and shows an error
         * whose retry reruns bind for the same file. onResourceReady returns false, so Glide still
         * sets the loaded GIF on imageView after the status view switches to content.
         */
        @Override
        public void bind(final LocalFile file) {
            Glide.with(imageView.getContext())
                    .load(new File(file.getPath()))
                    .m()
                    .listener(new RequestListener<File, com.bumptech.glide.load.resource.c.b>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<com.bumptech.glide.load.resource.c.b> target, boolean isFirstResource) {
                            statusView.showErrorWithListener(R.drawable.gallery_photo_falied,
                                    imageView.getContext().getString(R.string.gallery_preview_error_hit),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bind(file);
                                        }
                                    });
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.c.b resource, File model, Target<com.bumptech.glide.load.resource.c.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            statusView.showContent();
                            return false;
                        }
                    })
                    .into(imageView);
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * currentFile records the last file bound, so a repeat bind of the same file does nothing.
     */
    private static class SubsamplingHolder extends ItemHolder {
        private MultiStatusView statusView;
        private SubsamplingScaleImageView imageView;
        private LocalFile currentFile;

        public SubsamplingHolder(View view) {
            super();
            statusView = (MultiStatusView) view.findViewById(R.id.multi_status_view);
            imageView = (SubsamplingScaleImageView) view.findViewById(R.id.big_image_view);
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }

        @Override
        public void bind(final LocalFile file) {
            // Skips reloading when this holder already shows an equal file, for example when the
            // pager requests the same page again.
            if (file.equals(currentFile)) return;
            statusView.addLoadingView();

            // The override that takes an Exception clears currentFile first, so the retry's bind
            // call passes the equality check above and loads again.
            imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void a() {
                    statusView.showContent();
                }

                @Override
                public void b(Exception e) {
                    super.b(e);
                    currentFile = null;
                    statusView.showErrorWithListener(R.drawable.gallery_photo_falied,
                            imageView.getContext().getString(R.string.gallery_preview_error_hit),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bind(file);
                                }
                            });
                }
            });

            Context context = statusView.getContext();
            // The image is opened through a FileProvider content URI whose authority is the
            // package name plus ".provider". getUriForFile throws IllegalArgumentException if no
            // provider is declared with that authority or the file lies outside its configured
            // paths.
            ImageSource source = ImageSource.uri(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file.getPath())));
            imageView.setImage(source);
            // currentFile is set once the load has started, so later binds of the same file return
            // early.
            currentFile = file;
        }
    }
}
