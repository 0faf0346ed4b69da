/*
 * Shows the entry page offering to complete user info by phone or by e-mail, with a bind-phone
 * link whose visibility the presenter sets. initViews builds the header and looks up the three
 * controls. The bound presenter then attaches the actions through the setter methods.
 * isSkipAllowed returns false.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEnterPresenter;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.CaptchaViewActions;
import accounts.ui.header.SpecialHeaderBar;

@PresenterBinding(CompleteUserInfoEnterPresenter.class)
public class CompleteUserInfoEnterFragment extends BasePage implements CaptchaViewActions {
    public View rootView;
    /**
     * The buttons and the link are found in initViews. The listener setters need initViews to have
     * run first; until then these fields are null.
     */
    public View completePhoneButton;
    public View completeEmailButton;
    public View bindPhoneJump;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The view is inflated once; on later calls the cached view is detached from its old
        // parent and returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_complete_userinfo_enter, container, false);
            initViews(args);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public final void initViews(Bundle args) {
        // Embedded mode is the default when the flag is absent. Full-page mode adds the content
        // subtitle under the title.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        SpecialHeaderBar headerBar = new SpecialHeaderBar(this, rootView, args);
        if (isFullPage) {
            headerBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_enter, true);
            String subTitle = ResourceUtils.getString(activity, StringIds.qihoo_accounts_complete_user_info_content);
            headerBar.showSubTitle(args, subTitle);
        } else {
            headerBar.showTitleWithFallback(args, "", StringIds.qihoo_accounts_complete_user_info_enter, false);
        }
        completePhoneButton = rootView.findViewById(R.id.complete_phone_btn);

        completeEmailButton = rootView.findViewById(R.id.complete_email_btn);
        bindPhoneJump = rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
    }

    /**
     * Each listener forwards the click to the presenter's action without a null check.
     */
    @Override
    public void setPhoneClickListener(final Action10 callback) {
        completePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setEmailClickListener(final Action10 callback) {
        completeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setBindPhoneVisibility(int visibility) {
        // Takes a View visibility constant such as View.GONE, chosen by the presenter.
        bindPhoneJump.setVisibility(visibility);
    }

    @Override
    public void setBindPhoneClickListener(final Action10 callback) {
        bindPhoneJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public boolean isSkipAllowed() {
        return false;
    }
}
