/*
 * Shows only a loading placeholder layout for the page bound to FlowBindMobilePresenter. It has no
 * inputs or listeners, so any behavior comes from that presenter.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;

@PresenterBinding(FlowBindMobilePresenter.class)
public class FlowBindMobileFragment extends BasePage {

    private View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused. On reuse the view is detached from any earlier parent, since
        // Android will not add a view that still has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }
}
