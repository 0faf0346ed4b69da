/*
 * Viewer contract covering file loading and reload, page navigation, and password handling. It
 * also declares callbacks for per-page load start, end and failure, and a boolean check hook.
 */
package app.pdf.view;

public interface PdfViewer {
    void loadFile(String filepath);
    void reload();

    boolean jumpToPage(int pageToShow, boolean animated);
    int getCurrentPage();
    boolean authenticate(String password);
    boolean needsPassword();

    public interface PageLoadCallback {
        void onPageStart(int pageIndex);
        void onPageEnd(int pageIndex);
        void onPageFailed(int pageIndex, Throwable e);
    }

    public interface PageCheck {
        boolean check();
    }
}
