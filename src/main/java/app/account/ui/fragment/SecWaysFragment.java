/*
 * Lists the security options a user can verify through: a security email and a login email, each
 * shown as one SecWayView row in a vertical container. createView inflates once and caches the
 * view, but always clears the container. Rows from an earlier display are therefore dropped, and
 * the presenter has to add them again after each createView. Each add method skips an empty
 * address, creates its row once and rebinds that same row with the new values on later calls.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.Drawable2;
import app.res2.StringIds;
import accounts.ui.header.HeaderBar;
import accounts.ui.header.SecWayView;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.ErrorViewActions;

import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;

@PresenterBinding(SecWaysPresenter.class)
public class SecWaysFragment extends BasePage implements ErrorViewActions {
    public View rootView;
    public LinearLayout secWaysContainer;
    public TextView tipsText;

    public SecWayView secEmailWay;
    /**
     * Built on first use and kept, so repeated adds reuse one row object per kind.
     */
    public SecWayView loginEmailWay;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_sec_ways, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup vg = (ViewGroup) p;
                vg.removeView(rootView);
            }
        }
        // Runs on every call, after initViews has set secWaysContainer on first inflation. The
        // list starts empty until the add methods fill it.
        secWaysContainer.removeAllViews();
        return rootView;
    }

    public final void addSecWayView(SecWayView secWay) {
        // Rows appear in the order the add methods are called.
        secWaysContainer.addView(secWay.getRootView());
    }

    public final void initViews(Bundle savedInstanceState) {
        // set title
        HeaderBar headerBar = new HeaderBar(this, rootView, savedInstanceState);
        headerBar.setTitleRes(StringIds.qihoo_accounts_sec_ways_title);

        secWaysContainer = (LinearLayout) rootView.findViewById(R.id.sec_ways_container);

        tipsText = (TextView) rootView.findViewById(R.id.sec_ways_tips);
        tipsText.setText(ResourceUtils.getString(activity, StringIds.qihoo_accounts_tips_sec_ways));
    }

    @Override
    public void addSecEmailWay(String emailAddr, Action10 action) {
        // A null or empty address adds no row.
        if (TextUtils.isEmpty(emailAddr)) {
            return;
        }

        if (secEmailWay == null) {
            secEmailWay = new SecWayView(activity, secWaysContainer);
        }

        // bind replaces the icon, label, address and action, so the latest call decides what the
        // row shows and does.
        secEmailWay.bind(Drawable2.qihoo_accounts_email,
                ResourceUtils.getString(activity, StringIds.qihoo_accounts_sec_ways_sec_email),
                emailAddr, action);

        addSecWayView(secEmailWay);
    }

    @Override
    public void addLoginEmailWay(String emailAddr, Action10 action) {
        // A null or empty address adds no row.
        if (TextUtils.isEmpty(emailAddr)) {
            return;
        }

        if (loginEmailWay == null) {
            loginEmailWay = new SecWayView(activity, secWaysContainer);
        }

        // Same layout as the security email row; only the label string differs.
        loginEmailWay.bind(Drawable2.qihoo_accounts_email,
                ResourceUtils.getString(activity, StringIds.qihoo_accounts_sec_ways_login_email),
                emailAddr, action);

        addSecWayView(loginEmailWay);
    }
}
