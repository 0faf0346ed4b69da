/*
 * Base scan fragment whose back-press hook declines by default, so subclasses can consume it.
 */
package app.scan.ui;

import androidx.fragment.app.Fragment;

public class BaseScanFragment extends Fragment{

    /**
     * 用于fragment消耗返回键
     * @return true 表示fragment消耗了返回事件
     */
    public boolean handleBackPressed(){
        return false;
    }
}
