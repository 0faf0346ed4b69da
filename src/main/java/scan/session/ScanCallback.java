/*
 * Receives scan results, errors, saved image paths and created PDF paths, and exposes the session
 * it serves.
 */
package scan.session;

public interface ScanCallback {
    void onResult(boolean success, String imagePath);

    void onError(Exception e);

    void onImageSaved(String imagePath);

    void onPdfCreated(String pdfPath);

    ScanSession getSession();
}
