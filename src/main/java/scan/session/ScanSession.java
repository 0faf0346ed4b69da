/*
 * Holds one scanning session's pages and drives navigation between the list, edit and point-adjust
 * screens inside a single fragment container. Page changes and auto-scan changes reach registered
 * Observers as the strings "scan_info_changed" and "auto_scan_changed". setFragmentContainer must
 * run before any show or replace method, since they all use the stored FragmentManager. Page
 * positions passed to fragments are indexes into scanInfos, and the last page is used when the
 * given page is absent.
 */
package scan.session;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybezo.cv.model.ScanInfo;

import app.resources.AnimRes;
import app.resources.StringIds;
import app.scan.ui.DotModifyFragment;
import app.scan.ui.ScanEditFragment;
import app.scan.ui.ScanListFragment;
import scan.task.PageState;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScanSession extends Observable implements StringResolver {
    public FragmentManager fragmentManager;
    public int containerId;
    public boolean autoScan = false;
    /**
     * Created once per session and handed out through getPageState; this class never changes it
     * itself.
     */
    public PageState pageState;

    /**
     * A copy-on-write list, so readers can iterate while pages are added or removed. getScanInfos
     * returns this live list, and changes made through it skip observer notification.
     */
    public final CopyOnWriteArrayList<ScanInfo> scanInfos;

    public ScanSession(boolean autoScan) {
        this.autoScan = autoScan;
        scanInfos = new CopyOnWriteArrayList<>();
        pageState = new PageState();
    }

    /**
     * Asks the host resolver in ScanConfig first. A missing resolver, or a result of zero or
     * below, falls back to the built-in StringIds value, so a host can override only some keys by
     * returning 0 for the rest.
     */
    @Override
    public int resolve(StringKey stringName) {
        int value = ScanConfig.callback == null ? 0 : ScanConfig.callback.resolve(stringName);
        if (value <= 0) {
            switch (stringName) {
                case string_cancel:
                    value = StringIds.cancel;
                    break;
                case string_crop:
                    value = StringIds.crop;
                    break;
                case string_delete:
                    value = StringIds.delete;
                    break;
                case string_optimize:
                    value = StringIds.optimize;
                    break;
                case string_restore:
                    value = StringIds.restore;
                    break;
                case string_rotate:
                    value = StringIds.rotate;
                    break;
                case string_edit_over:
                    value = StringIds.edit_over;
                    break;
                case string_scanning:
                    value = StringIds.scanning;
                    break;
                case string_identifying:
                    value = StringIds.identifying;
                    break;
                case string_complete:
                    value = StringIds.complete;
                    break;
                case string_max_page_tip:
                    value = StringIds.max_page_tip;
                    break;
                case string_generating:
                    value = StringIds.generating;
                    break;
                case string_pdf_name:
                    value = StringIds.pdf_name;
                    break;
                case string_auto_scan:
                    value = StringIds.auto_scan;
                    break;
                case string_mode_auto:
                    value = StringIds.current_mode_is_auto;
                    break;
                case string_mode_manual:
                    value = StringIds.current_mode_is_manual;
                    break;
            }
        }
        return value;
    }

    /**
     * setChanged must come before notifyObservers, otherwise Observable sends nothing.
     */
    public void addScanInfo(ScanInfo scanInfo) {
        scanInfos.add(scanInfo);
        setChanged();
        notifyObservers("scan_info_changed");
    }

    public List<ScanInfo> getScanInfos() {
        return scanInfos;
    }

    public PageState getPageState() {
        return pageState;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() minus 1.
     */
    public ScanInfo getScanInfo(int index) {
        return scanInfos.get(index);
    }

    public int getCount() {
        return scanInfos.size();
    }

    public int indexOf(ScanInfo info) {
        return scanInfos.indexOf(info);
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    /**
     * Returns null for an empty session rather than throwing.
     */
    public ScanInfo getLastScanInfo() {
        return scanInfos.isEmpty() ? null : (scanInfos.get(scanInfos.size() - 1));
    }

    /**
     * Removes by position, so each later page shifts down one index, then notifies observers.
     */
    public void removeScanInfo(int index) {
        scanInfos.remove(index);
        setChanged();
        notifyObservers("scan_info_changed");
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
        setChanged();
        notifyObservers("auto_scan_changed");
    }


    /**
     * Must be called before any navigation method, since they all dereference fragmentManager.
     */
    public void setFragmentContainer(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Leaving the edit or point-adjust screen pops the back stack; any other screen is replaced by
     * a fresh list with no back stack entry.
     */
    public void showDefaultPage() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment instanceof ScanEditFragment || fragment instanceof DotModifyFragment) {
            fragmentManager.popBackStack();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, new ScanListFragment());
            transaction.commit();
        }
    }

    /**
     * From the point-adjust screen it sets returnPending to true before popping, and from the edit
     * screen it only pops. Otherwise the list from ScanListFragment.newInstance(from) replaces the
     * current screen.
     */
    public void showDetail(ScanInfo from) {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment instanceof ScanEditFragment) {
            fragmentManager.popBackStack();
        } else if (fragment instanceof DotModifyFragment) {
            returnPending = true;
            fragmentManager.popBackStack();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerId, ScanListFragment.newInstance(from));
            transaction.commit();
        }
    }

    /**
     * Set only by showDetail; this class never resets it.
     */
    public boolean returnPending = false;

    public void showEditor(ScanInfo from) {
        List<ScanInfo> scanInfos = getScanInfos();
        int index = -1;
        boolean restored = false;
        // A null page, or one not in the list, falls back to the last page: with three pages that
        // is index 2, and with none it is -1.
        if (from != null) {
            index = scanInfos.indexOf(from);
            restored = from.isFromPreview();
        }
        if (index < 0) {
            index = scanInfos.size() - 1;
        }
        // Pages from preview open with enter and pop animations and a back stack entry, so Back
        // returns to the prior screen; other pages replace the current screen outright.
        if (restored) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(AnimRes.activity_fade_in, AnimRes.activity_fade_out, AnimRes.activity_fade_in, AnimRes.activity_fade_out);
            transaction.replace(containerId, DotModifyFragment.newInstance(index));
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(AnimRes.activity_fade_in, AnimRes.activity_fade_out);
            transaction.replace(containerId, DotModifyFragment.newInstance(index));
            transaction.commit();
        }
    }

    public void showPage(ScanInfo from) {
        List<ScanInfo> scanInfos = getScanInfos();
        int index = -1;
        if (from != null) {
            index = scanInfos.indexOf(from);
        }
        // Same fallback as showEditor: an absent page means the last index.
        if (index < 0) {
            index = scanInfos.size() - 1;
        }
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Coming from the point-adjust screen, the editor replaces it with a fade and no back
        // stack entry; from anywhere else it slides in and is stacked so that Back returns.
        if (fragment instanceof DotModifyFragment) {
            transaction.setCustomAnimations(AnimRes.activity_fade_in, AnimRes.activity_fade_out);
        } else {
            transaction.setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_left_out, AnimRes.slide_left_in, AnimRes.slide_right_out);
            transaction.addToBackStack(null);
        }
        transaction.replace(containerId, ScanEditFragment.newInstance(index));
        transaction.commit();
    }

    /**
     * Pushes any fragment with the slide animations and a back stack entry.
     */
    public void replaceWith(Fragment baseFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_left_out, AnimRes.slide_left_in, AnimRes.slide_right_out);
        transaction.addToBackStack(null);
        transaction.replace(containerId, baseFragment);
        transaction.commit();
    }


}
