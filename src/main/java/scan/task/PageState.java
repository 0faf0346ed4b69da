package scan.task;

import com.cybezo.cv.model.ScanInfo;

/**
 * Which scanned page is on screen, and the page it replaced (null when none).
 */
public class PageState {
    private ScanInfo current;
    private ScanInfo previous;

    public synchronized void refresh(ScanInfo current, ScanInfo previous) {
        this.current = current;
        this.previous = previous;
    }

    public synchronized ScanInfo getCurrent() {
        return current;
    }

    public synchronized ScanInfo getPrevious() {
        return previous;
    }
}
