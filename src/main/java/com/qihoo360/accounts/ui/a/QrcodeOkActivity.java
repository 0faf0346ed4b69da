/*
 * An Android screen shown after a login QR code is scanned. It builds the page, hands control to a
 * QR login presenter, and then draws whatever state the presenter reports back through the
 * AccountEventCallbacks methods. onCreate sets up a layout factory, a request-parameter
 * interceptor and the user-agent language. It then creates the presenter, restores it from the
 * intent extras, wires the views and starts the scan. Each show method swaps the progress bar for
 * the content area, sets a status icon over the avatar, writes colored remind text and rebinds the
 * single login button to that state's action.
 */
package com.qihoo360.accounts.ui.a;

import com.qihoo.cloudisk.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;

import app.net.request.AppConfig;
import sdk.accounts.lib.ui.AccountFlow;
import app.res2.Drawable2;
import app.res2.StringIds;
import account.ui.helper.LoginUiHelper;
import app.account.sdk.ui.helper.StatusBarHelper;
import app.account.strings.AccountStrings;
import app.account.strings.AccountCallback;
import sdk.accounts.lib.ui.main.image.AvatarLoader;
import d.k.a.f.q.presenter.Action10;
import d.k.a.f.q.presenter.MobileBindCallback;
import d.k.a.f.q.presenter.QrLoginPresenter;
import lib.account.sdk.ui.framework.util.LayoutFactory;
import sdk.account.core.ui.base.util.ResourceUtils;
import lib.accounts.ui.base.core.view.AccountEventCallbacks;

public class QrcodeOkActivity extends Activity implements AccountEventCallbacks, View.OnClickListener {
    public ImageView avatar;
    public ImageView avatarMask;
    public Button loginButton;
    public QrLoginPresenter presenter;
    public ProgressBar progressBar;
    public View contentLayout;
    public View optLayout;
    public TextView remindText;

    /**
     * The confirm-login listener uses this static accessor, so the field is read when the click
     * happens rather than captured when the listener is built.
     */
    public static QrLoginPresenter getPresenter(QrcodeOkActivity activity) {
        return activity.presenter;
    }

    @Override
    public void showPage(AccountCallback info, int hint) {
        // Passes along the intent's own extras, so the opened page gets the same launch parameters
        // this screen received.
        AccountFlow.openPage(this, getIntent().getExtras(), info, hint);
    }

    @Override
    public void showQrcodeExpired(final Action10 action) {
        // The content must be made visible first, because showLoading hides it behind the progress
        // bar.
        showContent();
        setStatusIcon(Drawable2.icon_user_code_failure);
        remindText.setText(resErrorText(StringIds.qihoo_accounts_qrcode_expire));
        loginButton.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_qrcode_re_scan));
        // Every state replaces the button's listener, so only the latest state's action runs. A
        // null action leaves the button doing nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Loading hides both the option and content layouts, so the progress bar is the only thing
        // showing.
        optLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPageWithAccount(QihooAccount info, MobileBindCallback callback, int hint) {
        // Passes the account's qValue and token together with the launch extras and the bind
        // callback.
        AccountFlow.openPageWithAccount(this, getIntent().getExtras(), callback, hint, info.qValue, info.token);
    }

    @Override
    public void showLackUserInfo(String errorMsg, final Action10 action) {
        showContent();
        setStatusIcon(Drawable2.icon_user_complete_data);
        remindText.setText(errorText(errorMsg));
        loginButton.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_qrcode_lack_user_info));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showNotLogin(final Action10 action) {
        showContent();
        setStatusIcon(Drawable2.icon_user_default_head);
        remindText.setText(resErrorText(StringIds.qihoo_accounts_not_login));
        loginButton.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_goto_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showConfirmLogin(String hint, QihooAccount info) {
        showContent();
        showAccountInfo(hint, info);
        loginButton.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_scan_confirm_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm state has no action argument, so a click asks the presenter directly
                // to start the QR login.
                getPresenter(QrcodeOkActivity.this).startQrLogin();
            }
        });
    }

    @Override
    public void showQrcodeError(String errorMsg, final Action10 action) {
        showContent();
        setStatusIcon(Drawable2.icon_user_code_failure);
        remindText.setText(errorText(errorMsg));
        loginButton.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showAccountInfo(String hint, QihooAccount info) {
        // With a null account, the avatar, text and icon keep whatever they showed before.
        if (info != null) {
            // Loads the avatar from its URL, cropped to a circle, into the avatar view.
            AvatarLoader.Builder builder = new AvatarLoader.Builder(this);
            builder.setUrl(info.getAvatarUrl());
            builder.setCircle(true);
            builder.into(avatar);
            builder.build().load();

            remindText.setText(accountText(hint, info));
            setStatusIcon(Drawable2.icon_user_head_default);
        }
    }

    public final void appendColored(SpannableStringBuilder ssb, String text, int textColor) {
        // The start is recorded before appending so the span covers only the new text. For
        // example, if ssb holds "ab" and "cde" is appended, the span covers 2 to 5.
        int start = ssb.length();
        ssb.append(text);
        ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtils.getColor(this, textColor));
        // Exclusive on both ends means text appended later at either edge does not take this
        // color.
        ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void appendColoredSized(SpannableStringBuilder ssb, String text, int textColor, AbsoluteSizeSpan sizeSpan) {
        int start = ssb.length();
        ssb.append(text);
        ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtils.getColor(this, textColor));
        ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range gets both the color span and the size span passed in by the caller.
        ssb.setSpan(sizeSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final SpannableStringBuilder resErrorText(int strResId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        appendColored(ssb, ResourceUtils.getString(this, strResId), R.color.qihoo_accounts_qr_code_error);
        return ssb;
    }

    public final SpannableStringBuilder errorText(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        appendColored(ssb, text, R.color.qihoo_accounts_qr_code_error);
        return ssb;
    }

    public final SpannableStringBuilder accountText(String hint, QihooAccount info) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        // A null or empty hint falls back to the account name. info must be non-null here, which
        // showAccountInfo checks before calling.
        if (TextUtils.isEmpty(hint)) {
            hint = info.getAccount();
        }
        appendColored(ssb, hint, R.color.qihoo_accounts_qr_code_username);
        ssb.append("\n");
        appendColoredSized(ssb, ResourceUtils.getString(this, StringIds.qihoo_accounts_confirm_info_hint), R.color.qihoo_accounts_qr_code_tips_color, new AbsoluteSizeSpan(12, true));
        return ssb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of pages started from here, such as those opened through showPage, to
        // the presenter.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled. initViews also points the login button here, but its id
        // does not match, so it does nothing until a state rebinds it.
        if (v.getId() == R.id.qihoo_accounts_top_back) {
            presenter.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Wraps the inflater's existing factory and installs the wrapper. This must happen before
        // setContentView so the layout is inflated through it.
        LayoutFactory factory = new LayoutFactory(inflator.getFactory());
        inflator.setFactory(factory);

        setContentView(R.layout.activity_qrcode_ok);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Custom request parameters from the launch extras go to the interceptor before the
            // presenter makes any request.
            LoginUiHelper.installParamsInterceptor(bundle.getBundle("qihoo_account_custome_request_params"));
        }

        // The user agent is set before the presenter is created and the scan starts.
        initLanguage();

        // The activity is passed in twice: once as the context and once as the callback target for
        // the show methods.
        presenter = new QrLoginPresenter(this, this);
        // Restoring comes before initViews because initViews calls presenter.showAccountName.
        presenter.restoreFromBundle(getIntent().getExtras());
        initViews();

        // The scan starts only after the views are wired, because its results arrive in show
        // methods that touch those fields.
        presenter.scanQrcode();

        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed while the window still exists, before the superclass tears the
        // activity down.
        presenter.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initViews() {
        TextView titleView = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        titleView.setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_scan_login));

        View backView = findViewById(R.id.qihoo_accounts_top_back);
        backView.setOnClickListener(this);

        // This screen uses only the back arrow, so the title bar's right and close controls are
        // hidden.
        findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);
        findViewById(R.id.qihoo_accounts_top_close).setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.qihoo_accounts_horizonal_progressbar);

        contentLayout = findViewById(R.id.qihoo_accounts_qrcode_content_layout);

        avatar = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar);

        avatarMask = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar_mask);

        optLayout = findViewById(R.id.qihoo_accounts_qrcode_opt_layout);

        remindText = (TextView) findViewById(R.id.qihoo_accounts_remind_txt);

        // Runs after remindText and avatar are assigned, since showing the account writes to them.
        presenter.showAccountName();

        loginButton = (Button) findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        loginButton.setOnClickListener(this);
    }

    public final void setStatusIcon(int iconResId) {
        avatarMask.setImageDrawable(ResourceUtils.getDrawable(this, iconResId));
    }

    public final void initLanguage() {
        // If the language string lookup throws, the exception is swallowed and "zh_CN" is kept.
        String lang = "zh_CN";
        try {
            lang = ResourceUtils.getString(this, AccountStrings.quc_lang);
        } catch (Exception e) {
        }
        AppConfig.setUserAgent(lang);
    }

    public void showContent() {
        // The exact inverse of showLoading: the option and content layouts are shown and the
        // progress bar is hidden.
        optLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
