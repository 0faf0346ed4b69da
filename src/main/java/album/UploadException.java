/*
 * Unchecked base exception for upload failures; NoAlbumException extends it.
 */
package album;

public class UploadException extends RuntimeException {

}
