/*
 * Holds the ordered list of scanned pages and the auto-scan flag shared by the scan screens, and
 * drives fragment navigation inside one container. Page list and mode changes notify Observable
 * observers with the strings "scan_info_changed" or "auto_scan_changed". setContainer must be
 * called before any show method, because each one uses the stored FragmentManager and container
 * id. The show methods choose between popping the back stack and replacing the container, based on
 * which fragment is currently in front. String ids come from CvConfig.resProvider first, with
 * bundled strings as the fallback.
 */
package com.cybezo.cv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.cv.fragment.DotModifyFragment;
import com.cybezo.cv.fragment.EditFragment;
import com.cybezo.cv.fragment.ScanFragment;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.work.ImageWorkerManager;
import com.cybezo.scan.R;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描状态管理器
 */

public final class ScanManager extends Observable implements ResProvider {
    /**
     * Copy-on-write, so iterators see a snapshot and never throw when a page is added or removed
     * during iteration.
     */
    private final CopyOnWriteArrayList<ScanInfo> scanInfos;
    private ImageWorkerManager processor;
    private FragmentManager fragmentManager;
    private int containerId;//使所有的Fragment使用同一个容器（Container代表一个Activity界面布局）
    private boolean autoScan = false;
    /**
     * Set by showPreview when leaving the dot editor; nothing in this class clears it.
     */
    public boolean pendingRefresh = false;//该标志表明应该更新预览列表

    public ScanManager(boolean autoScan) {
        this.autoScan = autoScan;
        scanInfos = new CopyOnWriteArrayList<>();
        processor = new ImageWorkerManager();
    }

    public ScanManager() {
        this(false);
    }

    public void setContainer(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the notifications sent by
     * addScanInfo and removeScanInfo.
     */
    public List<ScanInfo> getScanInfos() {
        return scanInfos;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..count-1 rather than returning null.
     */
    public ScanInfo getScanInfo(int index) {
        return scanInfos.get(index);
    }

    /**
     * Returns null when no page has been scanned yet.
     */
    public ScanInfo getLastScanInfo() {
        if (!scanInfos.isEmpty()) {
            return scanInfos.get(scanInfos.size() - 1);
        }
        return null;
    }

    /**
     * Matches with ScanInfo.equals and returns -1 when the page is absent.
     */
    public int indexOfScanInfo(ScanInfo scanInfo) {
        return scanInfos.indexOf(scanInfo);
    }

    public int getScanCount() {
        return scanInfos.size();
    }

    public void removeScanInfo(int index) {
        scanInfos.remove(index);
        // setChanged must come first, or java.util.Observable skips the observers.
        setChanged();
        notifyObservers("scan_info_changed");
    }

    public void addScanInfo(ScanInfo scanInfo) {
        scanInfos.add(scanInfo);
        setChanged();
        notifyObservers("scan_info_changed");
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
        setChanged();
        notifyObservers("auto_scan_changed");
    }

    /**
     * From the editor or the dot editor it pops back to whatever screen was stacked below. From
     * any other screen it replaces the container with a fresh ScanFragment that is not put on the
     * back stack.
     */
    public void showHome() {
        Fragment front = fragmentManager.findFragmentById(containerId);
        if (front instanceof EditFragment || front instanceof DotModifyFragment) {
            //如果当前是编辑界面或者编辑单个点界面，则回退
            fragmentManager.popBackStack();
        } else {
            fragmentManager.beginTransaction().replace(containerId, new ScanFragment()).commit();
        }
    }

    /**
     * From the dot editor the pop returns to the preview that pushed it, and pendingRefresh tells
     * that preview the points changed. Otherwise a ScanFragment for scanInfo replaces the
     * container.
     */
    public void showPreview(ScanInfo scanInfo) {
        Fragment front = fragmentManager.findFragmentById(containerId);
        if (front instanceof EditFragment) {
            //如果当前是编辑界面，则回退到预览界面
            fragmentManager.popBackStack();
        } else if (front instanceof DotModifyFragment) {
            //如果当前是单独修改顶点界面
            pendingRefresh = true;//这里表示切换回去时需要重新加载数据
            fragmentManager.popBackStack();
        } else {
            fragmentManager.beginTransaction().replace(containerId, ScanFragment.newInstance(scanInfo)).commit();
        }
    }

    public void showDotModify(ScanInfo scanInfo) {
        final List<ScanInfo> scanInfos = getScanInfos();
        // Falls back to the last page when scanInfo is null or not in the list. For example, with
        // three pages and an unknown page, the index becomes 2.
        int item_position = -1;
        boolean from_preview = false;
        if (scanInfo != null) {
            item_position = scanInfos.indexOf(scanInfo);//调整点
            from_preview = scanInfo.isFromPreview();
        }
        if (item_position < 0) {
            item_position = scanInfos.size() - 1;//默认调整最后一页的点
        }
        if (from_preview) {
            //来自预览界面时加入回退栈
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,
                    R.anim.activity_fade_in, R.anim.activity_fade_out)
                    .replace(containerId, DotModifyFragment.newInstance(item_position)).addToBackStack(null).commit();
        } else {
            // With no back-stack entry, the dot editor replaces its caller outright. Leaving it
            // then goes through explicit show calls rather than a pop.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out)
                    .replace(containerId, DotModifyFragment.newInstance(item_position)).commit();
        }
    }

    public void showEditPage(ScanInfo scanInfo) {
        List<ScanInfo> scanInfos = getScanInfos();
        int item_position = -1;
        if (scanInfo != null) {
            item_position = scanInfos.indexOf(scanInfo);
        }
        if (item_position < 0) {
            item_position = scanInfos.size() - 1;//默认定位到最后一页
        }
        // The front fragment decides the stacking. Coming from the dot editor, the editor simply
        // replaces it. Otherwise the previous screen stays on the back stack, with reverse slide
        // animations for the pop.
        Fragment front = fragmentManager.findFragmentById(containerId);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (front instanceof DotModifyFragment) {
            //从顶点编辑界面进入时不加入回退栈
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            ft.addToBackStack(null);
        }
        ft.replace(containerId, EditFragment.newInstance(item_position)).commit();
    }

    /**
     * Pushes any fragment over the current one with slide animations, so back pops to the previous
     * screen.
     */
    public void pushFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        ft.addToBackStack(null);
        ft.replace(containerId, fragment).commit();
    }

    @Override
    public int getResId(ResType type) {
        // An id of 0 or less counts as not provided.
        int rid = CvConfig.resProvider == null ? 0 : CvConfig.resProvider.getResId(type);
        //如果没有提供资源，则返回默认的资源
        if (rid <= 0) {
            // Every ResType value has a case here, so each key has a bundled default.
            switch (type) {
                case string_cancel:
                    rid = R.string.cancel;
                    break;
                case string_identifying:
                    rid = R.string.identifying;
                    break;
                case string_scanning:
                    rid = R.string.scanning;
                    break;
                case string_max_page_tip:
                    rid = R.string.max_page_tip;
                    break;
                case string_crop:
                    rid = R.string.crop;
                    break;
                case string_optimize:
                    rid = R.string.optimize;
                    break;
                case string_restore:
                    rid = R.string.restore;
                    break;
                case string_rotate:
                    rid = R.string.rotate;
                    break;
                case string_delete:
                    rid = R.string.delete;
                    break;
                case string_complete:
                    rid = R.string.complete;
                    break;
                case string_edit_over:
                    rid = R.string.edit_over;
                    break;
                case string_generating:
                    rid = R.string.generating;
                    break;
                case string_pdf_name:
                    rid = R.string.pdf_name;
                    break;
                case string_auto_scan:
                    rid = R.string.auto_scan;
                    break;
                case string_mode_auto:
                    rid = R.string.current_mode_is_auto;
                    break;
                case string_mode_manual:
                    rid = R.string.current_mode_is_manual;
                    break;
            }
        }
        return rid;
    }

    /**
     * One worker manager is created per ScanManager and handed to every caller.
     */
    public ImageWorkerManager getWorker() {
        return processor;
    }
}
