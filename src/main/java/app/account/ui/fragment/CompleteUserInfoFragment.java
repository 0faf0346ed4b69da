/*
 * Builds the page that asks the user to add a phone number, with a phone input that has a country
 * code, a login button and a bind-phone link. The bound presenter reads the phone and country
 * prefix through the getters and installs click actions through the setters. Those calls use
 * fields that initViews fills, so the first createView has to run before them. saveState and
 * saveCompleteInfoState record in the bundle whether this page is full-screen, then navigate on to
 * the captcha page or the complete-info page with that same bundle.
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

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.CountryPickerView;
import account.ui.helper.EditTextUtils;
import app.res2.StringIds;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.SpecialHeaderBar;

import com.qihoo360.accounts.ui.base.p.CompleteUserInfoInputPresenter;

/**
 * 补全用户信息 fragment
 */
@PresenterBinding(CompleteUserInfoInputPresenter.class)
public class CompleteUserInfoFragment extends BasePage implements CountryPickerView {
	/**
	 * Inflated only once and returned again on later createView calls, so the input keeps its
	 * state across re-creation.
	 */
	public View rootView;

	public PhoneInput accountHelper;
	public View loginButton;
	public View bindPhoneJump;

	/**
	 * Writes the full-page flag to match isFullPage() and always sets the cover flag to false,
	 * then opens the SMS captcha page with the bundle.
	 */
	@Override
	public void saveState(Bundle bundle) {
		if (isFullPage()) {
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", true);
		} else {
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", false);
		}
		navigate("qihoo_account_sms_captcha_verify_view", bundle);
	}

	/**
	 * Like saveState but without the cover flag, and it navigates to the complete-info page.
	 */
	@Override
	public void saveCompleteInfoState(Bundle bundle) {
		if (isFullPage()) {
			bundle.putBoolean("qihoo_account_is_full_page", true);
		} else {
			bundle.putBoolean("qihoo_account_is_full_page", false);
		}
		navigate("qihoo_account_complete_user_info", bundle);
	}

	@Override
	public void setOnCountryClick(Action10 submitCallback) {
		accountHelper.setCountryCodeListener(submitCallback);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_fragment_complete_user_info_input,
					container, false);
			initViews(savedInstanceState);
		} else {
			// A reused view may still be attached to its old parent, and Android refuses to add a
			// view that already has a parent, so it is detached before being returned.
			final ViewParent parent = rootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onAccountChanged(String countryCode, String countryName) {
		accountHelper.setCountryCode(countryCode);
	}

	/**
	 * Needs rootView to be inflated already and reads the full-page flag from the bundle, which
	 * defaults to false when absent; only the full-page layout also shows the explanatory
	 * subtitle.
	 */
	public final void initViews(Bundle arguments) {
		final boolean isFullPage = arguments.getBoolean("qihoo_account_is_full_page", false);
		final SpecialHeaderBar loginHelper = new SpecialHeaderBar(this, rootView, arguments);
		if (isFullPage) {
			loginHelper.showTitleWithFallback(arguments, "", StringIds.qihoo_accounts_complete_user_info_phone, true);
			loginHelper.showSubTitle(arguments, ResourceUtils.getString(activity, StringIds.qihoo_accounts_complete_user_info_content));
		} else {
			loginHelper.showTitleWithFallback(arguments, "", StringIds.qihoo_accounts_complete_user_info_phone, false);
		}

		accountHelper = new PhoneInput(this, rootView);

		// The callback reads loginButton when enter is pressed, not now, so assigning the field a
		// few lines later is enough.
		EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
			@Override
			public void onComplete() {
				loginButton.performClick();
			}
		}, accountHelper);
		loginButton = rootView.findViewById(R.id.login_btn);
		bindPhoneJump = rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);

		EditTextUtils.enableWhenAllFilled(loginButton, accountHelper);

	}

	@Override
	public String getCountryPrefix() {
		return accountHelper.getCountryCode();
	}

	@Override
	public String getPhone() {
		return accountHelper.getText();
	}

	@Override
	public void setOverseaSupport(boolean isChecked) {
		accountHelper.setCountryCodeVisible(isChecked);
	}

	/**
	 * Must run after createView, because loginButton stays null until initViews has found it.
	 */
	@Override
	public void setLoginClickListener(final Action10 action) {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.call();
			}
		});
	}

	@Override
	public void setBindPhoneVisibility(int visibility) {
		bindPhoneJump.setVisibility(visibility);
	}

	/**
	 * Pairs with setBindPhoneVisibility: the presenter decides both whether the link shows and
	 * what tapping it does.
	 */
	@Override
	public void setBindPhoneClickListener(final Action10 action) {
		bindPhoneJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.call();
			}
		});
	}
}
