/*
 * Base fragment that shows download toasts only while it is visible. onResume attaches a lazily
 * built helper and onPause detaches it, so listener registration stays balanced.
 */
package com.qihoo.cloudisk.base.downloadaware;

import com.qihoo.cloudisk.base.BaseFragment;

/**
 * Fragment要监听下载状态，继承此类
 */
public class DownloadAwareFragment extends BaseFragment {
    private DownloadAwareHelper downloadHelper;

    @Override
    public void onResume() {
        super.onResume();
        getDownloadHelper().startMonitoring();
    }

    @Override
    public void onPause() {
        super.onPause();
        getDownloadHelper().stopMonitoring();
    }

    /**
     * Built on first resume and reused after that, so getDownloadAwareType is read only once per
     * fragment.
     */
    private DownloadAwareHelper getDownloadHelper() {
        if (downloadHelper == null) {
            downloadHelper = new DownloadAwareHelper(getContext(), getDownloadAwareType());
        }
        return downloadHelper;
    }

    protected int getDownloadAwareType() {
        return 1;
    }
}
