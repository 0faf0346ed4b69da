/*
 * Base for the scan fragments; onBackPressed2 returns false by default, leaving the back event to
 * the Activity.
 */
package com.cybezo.cv.fragment;

import android.support.v4.app.Fragment;

/**
 * 用户可继承该类，并重写onBackPressed2，实现返回之前的自定义操作
 */
public class BaseFragment extends Fragment {
    /**
     * 重写该方法，实现返回之前的自定义操作
     *
     * @return true 本方法接管该返回事件对整个Activity的处理
     */
    public boolean onBackPressed2() {
        return false;
    }
}
