/*
 * Builds an overseas sign-in screen whose buttons come from string arrays in the launching
 * intent's extras: login types, third-party auth types and register types. Each button gets a
 * title, an icon and a click listener from three switch helpers keyed on the same type strings. A
 * click either opens a full-screen account page named by a page key or an OAuth page. The shared
 * extras bundle, request code and wrapped callback are passed to every page it starts. onCreate
 * inflates the layout, builds the views, and only then reads those fields from the same extras,
 * which works because listeners read them at click time.
 */
package com.qihoo360.accounts.ui.a;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.OverseasLoginPresenter;

import lib.account.sdk.push.LanguageManager;
import sdk.account.lib.core.SdkManager;
import net.util.HttpUtils;
import app.res2.StringIds;
import app.account.strings.AccountCallback;
import lib.account.sdk.ui.framework.util.LayoutFactory;
import sdk.account.core.ui.base.util.ClickableHtmlHelper;
import sdk.account.core.ui.base.util.WebArgs;
import account.ui.helper.DensityUtils;
import account.ui.helper.ScreenUtils;

import java.io.InputStream;

public class OverseasLoginActivity extends Activity {

    /**
     * Bundle taken from the launching intent and reused, and mutated, for every page started from
     * here, so flags written by one click stay in it for later clicks.
     */
    public Bundle extras;
    /**
     * Passed to every startActivityForResult call so all child pages report back under one code; 0
     * when the extras omit it.
     */
    public int requestCode;
    /**
     * Wrapped callback handed to child pages; set by initFromBundle, so it is still null if the
     * extras were null.
     */
    public AccountCallback loginCallback;
    public OverseasLoginPresenter presenter;

    /**
     * Unmatched types, including the OAuth types such as "google", fall back to the quick phone
     * login title, which is also what "smslogin" maps to; a null type throws, as a switch on a
     * null String does.
     */
    public final String getTitleForType(String type) {
        String text = ResourceUtils.getString(this, StringIds.qihoo_accounts_quick_login_phone);
        switch (type) {
            case "mobileregister":
                text = ResourceUtils.getString(this, StringIds.qihoo_accounts_register_phone);
                break;
            case "mobilelogin":
                text = ResourceUtils.getString(this, StringIds.qihoo_accounts_login_phone_title);
                break;
            case "emaillogin":
                text = ResourceUtils.getString(this, StringIds.qihoo_accounts_quick_login_email_pwd);
                break;
            case "emailregister":
                text = ResourceUtils.getString(this, StringIds.qihoo_accounts_register_email);
                break;
            case "smslogin":
                text = ResourceUtils.getString(this, StringIds.qihoo_accounts_quick_login_phone);
                break;
        }
        return text;
    }

    /**
     * Starts from the email icon, so "emaillogin", both register types and any unknown type show
     * it.
     */
    public final int getIconResId(String type) {
        int iconResId = R.drawable.but_icon_overseas_email;
        switch (type) {
            case "mobilelogin":
                iconResId = R.drawable.but_icon_overseas_mobile;
                break;
            case "smslogin":
                iconResId = R.drawable.but_icon_overseas_sms;
                break;
            case "weixin":
                iconResId = R.drawable.but_icon_overseas_weixin;
                break;
            case "google":
                iconResId = R.drawable.but_icon_overseas_google;
                break;
            case "douyin":
                iconResId = R.drawable.but_icon_overseas_douyin;
                break;
            case "facebook":
                iconResId = R.drawable.but_icon_overseas_fbook;
                break;
            case "weibo":
                iconResId = R.drawable.but_icon_overseas_weibo;
                break;
            case "qq":
                iconResId = R.drawable.but_icon_overseas_qq;
                break;
        }
        return iconResId;
    }

    /**
     * The type is captured once, but the extras, callback and request code fields are read only
     * when the click happens.
     */
    public final View.OnClickListener createClickListener(final String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "mobilelogin":
                        // Written into the shared bundle, so this flag stays set for any page
                        // opened later from this screen, including ones whose case does not set
                        // it.
                        extras.putBoolean("support_oversea_type", true);
                        startFullScreenPage("qihoo_account_overseas_phone_pwd_login_view", extras, loginCallback, requestCode);
                        break;
                    case "smslogin":
                        startFullScreenPage("qihoo_account_overseas_sms_phone_login_view", extras, loginCallback, requestCode);
                        break;
                    case "emaillogin":
                        extras.putBoolean("support_oversea_type", true);
                        startFullScreenPage("qihoo_account_overseas_email_login_view", extras, loginCallback, requestCode);
                        break;
                    case "weixin":
                        startOauthPage("weixin", extras, loginCallback, requestCode);
                        break;
                    case "google":
                        startOauthPage("google", extras, loginCallback, requestCode);
                        break;
                    case "douyin":
                        startOauthPage("douyin", extras, loginCallback, requestCode);
                        break;
                    case "facebook":
                        startOauthPage("facebook", extras, loginCallback, requestCode);
                        break;
                    case "weibo":
                        // The "weibo" button type is sent to the OAuth page under the name "Sina",
                        // unlike the other OAuth cases, which pass their type unchanged.
                        startOauthPage("Sina", extras, loginCallback, requestCode);
                        break;
                    case "qq":
                        startOauthPage("qq", extras, loginCallback, requestCode);
                        break;
                    case "mobileregister":
                        extras.putBoolean("support_oversea_type", true);
                        startFullScreenPage("qihoo_account_overseas_mobile_register_input", extras, loginCallback, requestCode);
                        break;
                    case "emailregister":
                        startFullScreenPage("qihoo_account_overseas_email_register_input", extras, loginCallback, requestCode);
                        break;
                }
            }
        };
    }

    /**
     * Returns without touching any field when extras are null, leaving requestCode at 0 and
     * loginCallback null.
     */
    public final void initFromBundle(Bundle extras) {
        if (extras == null) {
            return;
        }
        this.extras = extras;
        requestCode = extras.getInt("requestCode", 0);
        AccountCallback rawLoginCallback = null;
        try {
            // A wrong type under this key throws a ClassCastException, which is caught so the
            // screen still opens, with a null raw callback.
            rawLoginCallback = (AccountCallback) extras.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wrapped even when the raw callback is null, so child pages always receive a forwarder
        // object.
        loginCallback = new OverseasLoginPresenter.CallbackForwarder(rawLoginCallback);

    }

    /**
     * The logo comes from a PNG stream supplied by LanguageManager rather than from a resource;
     * any missing stream, empty data, failed decode or exception leaves the layout's own logo in
     * place.
     */
    public final void loadLogo() {
        Bitmap bmp = null;
        try {
            InputStream stream = LanguageManager.getInstance().getResourceStream("icon_overseas_logo.png");
            if (stream != null) {
                byte[] data = HttpUtils.readBytes(stream);
                if (data.length != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            ((ImageView) findViewById(R.id.qihoo_accounts_title_logo)).setImageBitmap(bmp);
        }
    }

    /**
     * Link i in the license HTML opens finalUrlList[i]; a null varargs array falls back to two
     * built-in addresses, while an array holding nulls is used as given.
     */
    public final void setupProtocolContent(String... urlList) {
        if (urlList == null) {
            urlList = new String[]{
                    "https://passport.example/reg/protocol",
                    "https://passport.example/reg/privacy"
            };
        }

        TextView licenseText = (TextView) findViewById(R.id.protocol_content);
        ClickableHtmlHelper helper = new ClickableHtmlHelper();
        final String[] finalUrlList = urlList;
        helper.setListener(new ClickableHtmlHelper.LinkClickListener() {
            @Override
            public void onLinkClick(View v, int i, String t) {
                // Links past the end of the URL list are ignored, so with two URLs a third link in
                // the text does nothing.
                if (i < finalUrlList.length) {
                    String title = t;
                    // Strip the surrounding quotation marks from the link title
                    if (((title.startsWith("\"") && title.endsWith("\"")) || (title.startsWith("“") && title.endsWith("”")))
                            && title.length() >= 2) {
                        // Example: a title of “Privacy” with curly quotes becomes Privacy; a lone
                        // quote character matches both ends but fails the length check, so it is
                        // kept as is.
                        title = title.substring(1, title.length() - 1);
                    }
                    Bundle data = WebArgs.create(title, finalUrlList[i]);
                    // Web pages are opened with a null callback, but under the same request code
                    // as the login pages.
                    startFullScreenPage("qihoo_account_web_view", data, null, requestCode);
                }
            }
        });
        helper.setLinkColor(ResourceUtils.getColoredString(this, R.color.qihoo_accounts_overseas_title_sub));

        // The helper is passed as the tag handler so the links inside the license string become
        // clickable; LinkMovementMethod is what lets the TextView deliver those clicks.
        licenseText.setText(Html.fromHtml(ResourceUtils.getString(this, StringIds.qihoo_accounts_sms_login_license), null, helper));
        licenseText.setMovementMethod(new LinkMovementMethod());

    }

    /**
     * All extras-driven sections are skipped when extras are null, but the titles, logo, license
     * text and layout adjustment below are set up either way.
     */
    public final void setupLoginViews(Bundle extras) {
        if (extras != null) {
            String[] loginTypes = extras.getStringArray("qihoo_account_overseas_login");
            if (loginTypes != null) {
                ViewGroup listViewGroup = (ViewGroup) findViewById(R.id.qihoo_accounts_login_but_list);

                for (String type : loginTypes) {
                    // Inflated with the list as parent but not attached, so the item gets that
                    // parent's layout params; addView below attaches it.
                    View butItem = LayoutInflater.from(this).inflate(R.layout.add_overseas_login_but_layout, listViewGroup, false);
                    TextView textView = (TextView) butItem.findViewById(R.id.qihoo_accounts_but_text);
                    textView.setText(getTitleForType(type));
                    ImageView iconView = (ImageView) butItem.findViewById(R.id.qihoo_accounts_but_icon);
                    iconView.setImageResource(getIconResId(type));
                    butItem.setOnClickListener(createClickListener(type));
                    listViewGroup.addView(butItem);
                }
            }

            String[] authLoginType = extras.getStringArray("qihoo_account_overseas_auth_login");
            if (authLoginType != null) {
                ViewGroup otherAuthListViewGroup = (ViewGroup) findViewById(R.id.qihoo_accounts_other_login_list);
                for (String type : authLoginType) {
                    ImageView imageView = new ImageView(this);
                    imageView.setImageResource(getIconResId(type));
                    // Each auth icon is a 40dp square with 12dp margins on every side, converted
                    // to pixels for the current density.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dipToPx(this, 40.0F), DensityUtils.dipToPx(this, 40.0F));
                    lp.setMargins(DensityUtils.dipToPx(this, 12.0F), DensityUtils.dipToPx(this, 12.0F),
                            DensityUtils.dipToPx(this, 12.0F), DensityUtils.dipToPx(this, 12.0F));
                    imageView.setLayoutParams(lp);
                    imageView.setOnClickListener(createClickListener(type));
                    otherAuthListViewGroup.addView(imageView);
                }
            }

            String[] registerType = extras.getStringArray("qihoo_account_overseas_register");
            if (registerType != null) {
                ViewGroup listViewGroup = (ViewGroup) findViewById(R.id.qihoo_accounts_register_but_list);

                for (String type : registerType) {
                    // Register buttons get a title and listener but no icon call, so they keep
                    // whatever the item layout defines.
                    View butItem = LayoutInflater.from(this).inflate(R.layout.add_overseas_login_but_layout, listViewGroup, false);
                    TextView textView = (TextView) butItem.findViewById(R.id.qihoo_accounts_but_text);
                    textView.setText(getTitleForType(type));
                    butItem.setOnClickListener(createClickListener(type));
                    listViewGroup.addView(butItem);
                }
            }

            // The exit control stays hidden unless the extras ask for it; it only finishes this
            // activity.
            boolean showExitButton = extras.getBoolean("qihoo_account_overseas_show_exit", false);
            if (showExitButton) {
                ImageView exitView = (ImageView) findViewById(R.id.qihoo_accounts_title_exit);
                exitView.setVisibility(View.VISIBLE);
                exitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        String title = ResourceUtils.getString(this, StringIds.qihoo_account_overseas_title);
        // Each title view is made visible only when its string is non-empty.
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = (TextView) findViewById(R.id.qihoo_accounts_full_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        String subTitle = ResourceUtils.getString(this, StringIds.qihoo_account_overseas_title_sub);
        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleText = (TextView) findViewById(R.id.qihoo_accounts_full_sub_title);
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(subTitle);
        }

        loadLogo();

        if (extras != null) {
            // The same license URL is passed for both link slots, so both links open it; when the
            // key is missing this passes {null, null}, not null, so the built-in addresses are not
            // used.
            setupProtocolContent(extras.getString("qihoo_account_license_url"),
                    extras.getString("qihoo_account_license_url"));
        } else {
            setupProtocolContent((String[]) null);
        }

        ((TextView) findViewById(R.id.qihoo_accounts_other_login_ways))
                .setText(ResourceUtils.getString(this, StringIds.qihoo_accounts_other_login_ways));

        ((TextView) findViewById(R.id.title_or))
                .setText(ResourceUtils.getString(this, StringIds.qihoo_account_overseas_title_or));

        // After layout, push the bottom section down so the content fills the screen height
        findViewById(R.id.root_content).post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the measured heights are known; reading them directly in
                // this method would give 0.
                ViewGroup outerRoot = (ViewGroup) findViewById(R.id.root_content);
                ViewGroup root = (ViewGroup) findViewById(R.id.root_content_bottom);

                if (outerRoot.getMeasuredHeight() < ScreenUtils.getScreenHeight(OverseasLoginActivity.this)) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
                    // Example: screen height 2000 and content 1600 gives a 400 top margin, pushing
                    // the bottom section down to the screen bottom; this replaces any top margin
                    // the layout set.
                    int topMargin = ScreenUtils.getScreenHeight(OverseasLoginActivity.this) - outerRoot.getMeasuredHeight();
                    lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
                    root.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Prefers an SSO add-account activity found by class name when it is present in the app, and
     * falls back to FullScreenAddAccountActivity when the lookup fails.
     */
    public final void startFullScreenPage(String firstPage, Bundle extras, AccountCallback callback, int requestCode) {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cls == null) {
            cls = FullScreenAddAccountActivity.class;
        }
        Intent i = new Intent(this, cls);
        // CLEAR_TOP reuses an existing instance of the target in this task and drops activities
        // above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            i.putExtras(extras);
        }
        // Put after copying the extras, so this page key overrides any first-page value already in
        // the bundle.
        i.putExtra("qihoo_account_first_page", firstPage);
        i.putExtra("qihoo_account_callback_listener", callback);
        startActivityForResult(i, requestCode);
    }

    /**
     * Writes the page key and login type into the caller's bundle before copying it, so these keys
     * remain in the shared extras afterwards; with null extras the intent carries neither key.
     */
    public final void startOauthPage(String loginType, Bundle extras, AccountCallback callback, int requestCode) {
        Intent i = new Intent(this, EmptyViewDialogAddAccountActivity.class);
        if (extras != null) {
            extras.putString("qihoo_account_first_page", "qihoo_account_direct_oauth_login");
            extras.putString("qihoo_accounts_auth_login_type", loginType);
            i.putExtras(extras);
        }
        i.putExtra("qihoo_account_callback_listener", callback);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the status bar is drawn transparent and content is laid out behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The SDK is initialised and the inflater's factory wrapped before setContentView, so the
        // LayoutFactory sees every view this layout inflates while still delegating to the
        // previous factory.
        SdkManager.getInstance().init();
        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflater.Factory factory = inflater.getFactory();
        inflater.setFactory(new LayoutFactory(factory));
        setContentView(R.layout.view_fragment_overseas_login_view);
        // Views are built before initFromBundle sets the fields; this is only fine because no
        // listener runs until a click.
        setupLoginViews(getIntent().getExtras());
        initFromBundle(getIntent().getExtras());

        presenter = new OverseasLoginPresenter(this);
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate failed before the presenter was created.
        if (presenter != null) {
            presenter.clearViews();
        }
    }
}
