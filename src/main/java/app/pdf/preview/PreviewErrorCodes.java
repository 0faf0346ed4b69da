/*
 * Classifies download status codes for the preview model's observeDownloading decision.
 */
package app.pdf.preview;

public class PreviewErrorCodes {
    /**
     * True for exactly six listed status values and false for every other value, including unknown
     * future codes.
     */
    public static boolean isIgnorableError(int state) {
        switch (state) {
            case -1:
            case 4444:
            case -2:
            case 1000:
            case 1010:
            case 1020:
                return true;
            default:
                return false;
        }
    }
}
