package album;

/**
 * Thrown when no local album can be found to load files from.
 */
public class NoAlbumException extends UploadException {
}
