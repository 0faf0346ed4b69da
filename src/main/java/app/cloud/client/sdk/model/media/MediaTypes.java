package app.cloud.client.sdk.model.media;

/**
 * Content type of the file parts of upload requests.
 */
public final class MediaTypes {
    public static final String FILE_CONTENT = "application/octet-stream";

    private MediaTypes() {
    }
}
