package app.common.dialog;

/**
 * A block that could not be taken: no data, a wrong size or a wrong hash. The block's download
 * fails and the job's failure handling decides on a retry.
 */
public class DownloadException extends RuntimeException {
    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
