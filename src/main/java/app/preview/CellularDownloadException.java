/*
 * Checked exception that stops a preview download when disallowCDNetwork is set.
 */
package app.preview;

public class CellularDownloadException extends Exception {
    public CellularDownloadException(String message) {
        super(message);
    }
}
