package app.image;

import androidx.annotation.NonNull;

import app.cloud.disk.sdk.net.bean.node.UrlsResponse;

import cloud.cyvizo.api.SafeBoxManager;
import cloud.valvovik.api.FileApiClient;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;

/**
 * Loads an ImageNode as a stream: asks the server for the thumbnail URL of the node's path
 * (SFile.getThumbByPath; the safe box's client for space type 4, the file client otherwise), then
 * reads that URL.
 */
public class ImageNodeModelLoader implements ModelLoader<ImageNode, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ImageNode model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new ThumbFetcher(model));
    }

    @Override
    public boolean handles(@NonNull ImageNode model) {
        return true;
    }

    static final class ThumbFetcher implements DataFetcher<InputStream> {
        private final ImageNode node;
        private HttpURLConnection connection;
        private InputStream stream;
        private volatile boolean cancelled;

        ThumbFetcher(ImageNode node) {
            this.node = node;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                Observable<UrlsResponse> call = node.spaceType == 4
                        ? SafeBoxManager.getInstance().getThumbnails(node.name, node.ownerQid, node.size)
                        : FileApiClient.getInstance().getThumbnails(node.name, node.ownerQid, node.size);
                UrlsResponse response = call.toBlocking().first();
                String url = response == null || response.urls == null ? null : response.urls.get(node.name);
                if (url == null || url.isEmpty()) {
                    throw new IOException("no thumbnail url for " + node);
                }
                if (cancelled) {
                    return;
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("thumbnail request failed: " + connection.getResponseCode());
                }
                stream = connection.getInputStream();
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    public static class ImageNodeModelLoaderFactory implements ModelLoaderFactory<ImageNode, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ImageNode, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ImageNodeModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
