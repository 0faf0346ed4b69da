/*
 * Builds the phone-and-password login page, with a phone input and country code, a password, an
 * image captcha and a protocol checkbox, plus links to forgotten-password, registration and other
 * login ways. Two presenters are bound to it. They read the inputs through the getters and install
 * actions through the setters, and all of these rely on fields that initViews creates during the
 * first createView. The bundle given to createView is kept as arguments and passed to every
 * navigate call, so flags written into it, such as the checkbox state, reach the next page. Login
 * is gated on the checkbox: while it is unchecked a license prompt opens instead, and accepting
 * the prompt runs the same login action.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import sdk.account.core.ui.base.util.KeyboardUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import lib.accounts.ui.base.core.view.RegisterViewCallbacks;
import account.ui.helper.DialogViewManager;
import account.ui.helper.EditTextUtils;
import app.res2.StringIds;
import accounts.ui.header.CaptchaInputView;
import accounts.ui.header.PasswordInput;
import accounts.ui.header.PhoneInput;
import accounts.ui.header.ProtocolAgreement;
import accounts.ui.header.SpecialHeaderBar;
import sdk.log.SdkFacade;

import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;

@PresenterBinding({PhonePasswordLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class PhonePasswordLoginFragment2 extends BasePage implements RegisterViewCallbacks, AuthClickBroker {
	// Read from the bundle in initViews; when true, the forgot-password link goes to the
	// find-password entry page instead of an input page.
	public boolean findPasswordEnabled = false;
	// Defaults to the mobile route; only the email value changes which input page the
	// forgot-password link opens.
	public String firstWay;
	public View rootView;

	public View loginButton;
	public SpecialHeaderBar loginHelper;
	public PhoneInput accountHelper;
	public PasswordInput passwordHelper;
	public CaptchaInputView protocolHelper;
	public ProtocolAgreement protocolCheckHelper;
	// The same Bundle object that createView received; navigations pass it on, and some click
	// handlers write into it first.
	public Bundle arguments;
	// Kept so that a later setAuthClickListener can also update a dialog that is already showing.
	public OtherLoginView loginDialog;
	public ViewGroup containerView;
	public AuthClickBroker.AuthClickListener authClickListener;

	// Sets the same full-page and cover flags as the other pages, opens the picture-captcha page
	// and posts a stat event.
	@Override
	public void showCaptchaVerify(Bundle bundle) {
		if (isFullPage()) {
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", true);
		} else {
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", false);
		}
		navigate("qihoo_account_pwd_captcha_verify_view", bundle);
		SdkFacade.getInstance().postWithSrc("mobileLogin_showPicCapcha_jk");
	}

	@Override
	public String getPassword() {
		return passwordHelper.getText().trim();
	}

	// On a page that is not the first one, back removes the other-login dialog overlay; on the
	// first page it only posts a close event.
	@Override
	public void onBackPressed() {
		if (!isFirst()) {
			DialogViewManager.getInstance().removeView(this, "qihoo_account_other_login_dialog_view");
		} else {
			SdkFacade.getInstance().postWithSrc("one_ct_close_button");
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored before initViews because initViews and the click handlers read this.arguments
		// rather than their parameter.
		this.arguments = savedInstanceState;
		this.containerView = container;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_fragment_phone_password_login, container,
					false);
			initViews(savedInstanceState);
		} else {
			final ViewParent parent = rootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(rootView);
			}
		}
		// Runs also when the view is reused, so the bundle always names this page as the current
		// one.
		if (savedInstanceState != null) {
			savedInstanceState.putString("qihoo_account_current_page", "qihoo_account_phone_pwd_login_view");
		}
		return rootView;
	}


	@Override
	public void setCaptcha(Bitmap bitmap, final Action10 action) {
		protocolHelper.showCaptcha(bitmap);
		protocolHelper.setRefreshListener(action);
	}

	@Override
	public String getCaptchaInput() {
		return protocolHelper.getText().trim();
	}

	@Override
	public void onAccountChanged(String countryCode, String countryName) {
		accountHelper.setCountryCode(countryCode);
	}

	@Override
	public String getPhoneNumber() {
		return accountHelper.getText();
	}


	public final void initViews(Bundle bundle) {
		// The bundle must be non-null, since it is written to before anything else.
		bundle.putString("qihoo_account_current_page", "qihoo_account_phone_pwd_login_view");
		loginHelper = new SpecialHeaderBar(this, rootView, bundle);
		if (isFullPage()) {
			loginHelper.showTitleWithFallback(this.arguments, "qihoo_accounts_phone_pwd_login_title", StringIds.qihoo_accounts_phone_password_login_top_title, true);
			String subTitle = ResourceUtils.getString(activity, StringIds.qihoo_accounts_default_empty);
			loginHelper.showSubTitle(this.arguments, subTitle);
		} else {
			loginHelper.showTitleWithFallback(this.arguments, "qihoo_accounts_phone_pwd_login_title", StringIds.qihoo_accounts_phone_password_login_top_title, false);
		}
		loginHelper.onBundle(bundle);

		accountHelper = new PhoneInput(this, rootView);
		// Starts with an empty country code until onAccountChanged or onLoginInfo sets one.
		accountHelper.setCountryCode("");
		protocolHelper = new CaptchaInputView(this, rootView);
		passwordHelper = new PasswordInput(this, rootView);

		loginButton = rootView.findViewById(R.id.login_btn);
		findPasswordEnabled = bundle.getBoolean("qihoo_account_find_password_enter_enable", false);
		firstWay = bundle.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd");
		rootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order of choice: the find-password entry page if enabled, otherwise the email
				// input page when firstWay is the email value, otherwise the phone input page.
				if (findPasswordEnabled) {
				    arguments.putBoolean("qihoo_account_show_find_pwd", false);
					navigate("qihoo_account_find_password_enter_view", arguments);
				} else {
				   if("pri_email_find_pwd".equals(firstWay)){
                       navigate("qihoo_account_find_pwd_other_input", arguments);
                   }else {
                       navigate("qihoo_account_find_pwd_input", arguments);
                   }
				}
				SdkFacade.getInstance().postWithSrc("mobileLogin_forgetPwd_button");
			}
		});
		// Enter moves from the phone field to the password field and then the captcha field, and
		// on the last field it clicks login.
		EditTextUtils.chainEnterKeyFocus(activity, new EditTextUtils.CompletionCallback() {
			@Override
			public void onComplete() {
				loginButton.performClick();
			}
		}, accountHelper, passwordHelper, protocolHelper);

		EditTextUtils.enableWhenAllFilled(loginButton, accountHelper, passwordHelper);

		TextView registerLink = (TextView) rootView.findViewById(R.id.qihoo_accounts_register_link);
		// The flag is inverted: a false register-button flag counts as overseas and hides the link
		// whatever the other keys say.
		boolean isOverseas = !bundle.getBoolean("qihoo_accounts_account_register_btn_enable", true);
		// A missing key returns the default, and the default equals the constant it is compared
		// with, so an absent add_email or add_mobile counts as hidden. Example: with neither key
		// set, both are true and the link shows unless overseas.
		boolean isHiddenEmail = 65280 == arguments.getInt("add_email", 65280);
		boolean isHiddenMobile = 65295 == arguments.getInt("add_mobile", 65295);
		if (isOverseas) {
			registerLink.setVisibility(View.GONE);
		} else {
			if (isHiddenEmail || isHiddenMobile) {
				registerLink.setVisibility(View.VISIBLE);
			} else {
				registerLink.setVisibility(View.GONE);
			}
		}
		setupRegisterLink(registerLink);
		// When the checkbox is hidden it is forced to checked, so the login gate always passes;
		// when it is shown it starts from the saved state, which defaults to unchecked.
		final boolean isProtocolChecked2 = bundle.getBoolean("qihoo_account_protocol_checkbox_phone_pwd", true);
		final boolean isProtocolChecked = bundle.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);

		final String licenseUrl = bundle.getString("qihoo_account_license_url");
		final String privacyUrl = bundle.getString("qihoo_account_privacy_url");
		protocolCheckHelper = new ProtocolAgreement(this, rootView, licenseUrl, privacyUrl);
		protocolCheckHelper.setCheckVisible(isProtocolChecked2);
		if (!isProtocolChecked2) {
			protocolCheckHelper.setChecked2(true);
		} else if (isProtocolChecked) {
			protocolCheckHelper.setChecked2(true);
		} else {
			protocolCheckHelper.setChecked2(false);
		}
		boolean isShowLoginWays = bundle.getBoolean("qihoo_account_other_login_ways_enable", true);
		if (isShowLoginWays) {
			rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					KeyboardUtils.hideKeyboard(activity);
					if (arguments != null) {
						// Saves the current checkbox state into the shared bundle so the dialog
						// and later pages see it.
						arguments.putBoolean("qihoo_account_protocol_checkbox_ischecked", protocolCheckHelper.isChecked2());
					}
					showLoginDialog(arguments);
					SdkFacade.getInstance().postWithSrc("mobileLogin_moreLogin_button");
				}
			});
		} else {
			rootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.GONE);
		}
		bundle.getBoolean("qihoo_accounts_account_phone_login_enable", true);
		// Tapping empty space in the page hides the keyboard.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboardFrom(activity, rootView);
			}
		});
	}

	public final void setupRegisterLink(TextView registerLink) {
		registerLink.setText(ResourceUtils.getString(activity,StringIds.qihoo_accounts_register_link_end));
		registerLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read when clicked, so changes made to the bundle after initViews still count.
				boolean isHiddenEmail = 65280 == arguments.getInt("add_email", 65280);
				boolean isHiddenMobile = 65295 == arguments.getInt("add_mobile", 65295);
				String registerFirstWay = arguments.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg");
				// With both keys hidden, the first-way value decides, and any value other than the
				// two checked here navigates nowhere. Otherwise a set add_mobile leads to email
				// registration, and a set add_email with no add_mobile leads to mobile
				// registration.
				if (isHiddenEmail && isHiddenMobile) {
					if ("pri_email_reg".equals(registerFirstWay)) {
						navigate("qihoo_account_email_register_input", arguments);
					} else if ("pri_mobile_reg".equals(registerFirstWay)) {
						navigate("qihoo_account_mobile_register_input", arguments);
					}
				} else if (!isHiddenMobile) {
					navigate("qihoo_account_email_register_input", arguments);
				} else if (!isHiddenEmail) {
					navigate("qihoo_account_mobile_register_input", arguments);
				}
				// Posted on every click, even when no branch navigated.
				SdkFacade.getInstance().postWithSrc("mobileLogin_register_button");
			}
		});
	}

	@Override
	public void setSubmitCallback(Action10 submitCallback) {
		accountHelper.setCountryCodeListener(submitCallback);
	}

	// Returns without doing anything for a null bundle. On a full page the dialog goes into the
	// container's parent, and otherwise into the container's grandparent.
	public final void showLoginDialog(Bundle arguments) {
		if (arguments == null) {
			return;
		}
		final boolean isFullPage = arguments.getBoolean("qihoo_account_is_full_page", false);
		final ViewGroup parent;
		if (!isFullPage) {
			parent = (ViewGroup) containerView.getParent().getParent();
		} else {
			parent = (ViewGroup) containerView.getParent();
		}
		loginDialog = (OtherLoginView) DialogViewManager.getInstance().createAndAddView(this, parent,
				"qihoo_account_other_login_dialog_view", arguments);
		// Passes on the presenter's listener, which is still null if setAuthClickListener has not
		// yet been called; setAuthClickListener covers that case later.
		loginDialog.setAuthClickListener(authClickListener);
	}

	public final void showLicensePromptDialog(Bundle arguments, final Action10 callback) {
		final boolean isFullPage = arguments.getBoolean("qihoo_account_is_full_page", false);
		final ViewGroup parent;
		// Uses one level less than showLoginDialog: the container itself when not full page, and
		// its parent when full page.
		if (!isFullPage) {
			parent = containerView;
		} else {
			parent = (ViewGroup) containerView.getParent();
		}
		final LicensePromptDialog promptDialog = (LicensePromptDialog) DialogViewManager.getInstance()
				.createAndAddView(this, parent,
						"qihoo_account_license_prompt_view", arguments);
		promptDialog.setOnClickEvent(new CommonPromptDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(View rootView, int buttonId) {
				// Only button id 2 runs the login callback and ticks the checkbox; any other
				// button leaves both untouched.
				if (buttonId == 2) {
					if (callback != null) {
						callback.call();
					}
					if (protocolCheckHelper != null) {
						protocolCheckHelper.setChecked2(true);
					}
				}
			}
		});
	}

	// Returns "" for a blank phone; otherwise it returns the country code followed directly by the
	// trimmed number, with nothing between them.
	@Override
	public String getAccount() {
		final String phone = accountHelper.getText().trim();
		if (TextUtils.isEmpty(phone)) {
			return "";
		}
		return accountHelper.getCountryCode() + phone;
	}

	@Override
	public void setLoginClickListener(final Action10 action) {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With the protocol unchecked, this shows the prompt, hides the keyboard and skips
				// both the action and the stat event; accepting the prompt then calls the action.
				if (!isProtocolChecked()) {
					showLicensePromptDialog(arguments, action);
					KeyboardUtils.hideKeyboard(activity);
                    return;
				}

				action.call();
				SdkFacade.getInstance().postWithSrc("mobileLogin_login_button");
			}
		});
	}

	public boolean isProtocolChecked() {
		return protocolCheckHelper.isChecked2();
	}


	// Stores the listener for dialogs opened later and also hands it to an open dialog right away.
	@Override
	public void setAuthClickListener(AuthClickListener listener) {
		this.authClickListener = listener;
		if (this.loginDialog != null) {
			loginDialog.setAuthClickListener(listener);
		}
	}

	// The model argument is used as the country code. Focus moves to the password field only when
	// a phone number was supplied.
	@Override
	public void onLoginInfo(String model, String product, String phone) {
		accountHelper.setCountryCode(model);
		accountHelper.setText(phone);
		EditTextUtils.moveCursorToEnd(accountHelper.getEditText());
		if (!TextUtils.isEmpty(phone)) {
			EditTextUtils.requestFocusOn(passwordHelper.getEditText());
		}
	}

}
