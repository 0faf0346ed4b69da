/*
 * Panel listing alternative ways to log in, shown over a host page. The constructor inflates the
 * layout into the view, wires the close button and builds one row per login key. addLoginItems
 * assembles the keys from argument flags, the host's current page key and registered providers,
 * leaving out the method the host already shows. bindLoginItem fills each row's icon and text and,
 * for supported handlers, hides rows without an available platform. A row click is debounced to
 * one per second and reported. With a listener set, the click also closes the panel and hands the
 * key and handler on; third-party keys first need the protocol checkbox or the license prompt.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sdk.log.SdkFacade;
import com.qihoo360.accounts.ui.base.BasePage;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import lib.accounts.ui.base.core.view.LoginFlowHandler;
import account.login.channel.LoginProviderRegistry;
import account.ui.helper.DensityUtils;
import account.ui.helper.DialogViewManager;
import login.type.CmLoginType;
import login.type.CtLoginType;
import login.type.CuLoginType;
import login.type.Default360LoginType;
import login.type.LoginType;
import login.type.LoginTypeRegistry;
import login.type.PhonePwdLoginType;
import login.type.SmsLoginType;
import app.core.share.Guard;
import app.thirdparty.auth.GuardStatus;
import app.thirdparty.auth.GuardUtils;
import app.core.share.PlatformConfig;

public class OtherLoginView extends BaseLoginView implements AuthClickBroker {

    /**
     * Arguments given at construction; the row-building and click paths read flags from it, so it
     * is stored before any row is built.
     */
    public Bundle args;

    public View closeView;

    public ViewGroup container;

    /**
     * Set through setAuthClickListener; while it is null, row clicks are only reported and don't
     * close the panel.
     */
    public AuthClickBroker.AuthClickListener authClickListener;

    /**
     * Time of the last accepted row click in ms; starting at 0 lets the first click through.
     */
    public long lastClickTime = 0;

    public OtherLoginView(BasePage host, Bundle args) {
        super(host, args);
        // Inflating with this view as root attaches the layout to it, so the returned container is
        // this view itself.
        container = (ViewGroup) LayoutInflater.from(host.getActivity()).inflate(R.layout.view_dialog_qihoo_account_other_login_view, this);
        setupViews(args);
    }

    /**
     * Registers the six built-in keys that addLoginItems may add ahead of the provider list.
     */
    public static void registerLoginTypes(String viewName) {
        LoginTypeRegistry.getInstance().registerIfAbsent("cm_login", CmLoginType.class);
        LoginTypeRegistry.getInstance().registerIfAbsent("cu_login", CuLoginType.class);
        LoginTypeRegistry.getInstance().registerIfAbsent("ct_login", CtLoginType.class);
        LoginTypeRegistry.getInstance().registerIfAbsent("SMS", SmsLoginType.class);
        LoginTypeRegistry.getInstance().registerIfAbsent("PhonePwd", PhonePwdLoginType.class);
        LoginTypeRegistry.getInstance().registerIfAbsent("default_360", Default360LoginType.class);
    }

    @Override
    public String getLayoutKey() {
        return "qihoo_account_other_login_dialog_view";
    }

    public void setupViews(Bundle args) {
        this.args = args;
        // Without a host or container the panel stays empty; args is stored first regardless.
        if (host == null || container == null)
            return;
        closeView = container.findViewById(R.id.close_btn);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel through the dialog manager by this view's key, then reports the
                // close.
                DialogViewManager.getInstance().removeView(host, getKey());
                SdkFacade.getInstance().postWithSrc("moreLogin_close_button");

            }
        });
        addLoginItems((ViewGroup) container.findViewById(R.id.auth_login_layout), getKey());
    }

    public void addLoginItems(ViewGroup view, String backgroundLayoutKey) {
        if (host == null) return;
        registerLoginTypes(backgroundLayoutKey);
        ArrayList<String> providers = LoginProviderRegistry.getInstance().getProviders(backgroundLayoutKey);
        ArrayList<String> iterator = new ArrayList<String>();
        // The host's current page key; each built-in method is dropped when it matches the page
        // already showing it.
        String key = host.getKey2();
        // At most one carrier option is added: the one this value names, unless that carrier's
        // page is the current one.
        String showUmc = args.getString("qihoo_account_umc_login_way");
        if ("ct_login".equals(showUmc) && !"qihoo_account_umc_ct_login_view".equals(key))
            iterator.add("ct_login");
        if ("cu_login".equals(showUmc) && !"qihoo_account_umc_cu_login_view".equals(key))
            iterator.add("cu_login");
        if ("cm_login".equals(showUmc) && !"qihoo_account_umc_cm_login_view".equals(key))
            iterator.add("cm_login");
        if (!"qihoo_account_sms_phone_login_view".equals(key))
        iterator.add("SMS");
        if (!"qihoo_account_login_view".equals(key) && !args.getBoolean("qihoo_is_hide_account_pwd_login", false))
            iterator.add("default_360");
        if (!"qihoo_account_phone_pwd_login_view".equals(key) && !args.getBoolean("qihoo_is_hide_phone_pwd_login", false))
            iterator.add("PhonePwd");
        // Providers come after the built-ins, so on qihoo_account_sms_phone_login_view with no
        // flags and no UMC value the order is default_360, PhonePwd, then the providers.
        iterator.addAll(providers);

        for (final String itemKey : iterator) {
            // Orientation is read for each row; in landscape the qq row is skipped entirely.
            boolean isLandscape = host.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape && itemKey.equals("qq"))
                continue;
            final View item = LayoutInflater.from(host.getActivity()).inflate(R.layout.auth_login_other_item, view, false);
            // Position comes from indexOf on the full key list, so only its first entry gets the
            // 10dp top margin, and a duplicate key matches its first copy.
            if (iterator.indexOf(itemKey) == 0) {
                ((LinearLayout.LayoutParams) item.getLayoutParams()).setMargins(0, DensityUtils.dip2px(host.getActivity(), 10), 0, 0);
            }

            // The divider is hidden only on the row at the list's last index; rows skipped earlier
            // don't shift that index.
            if (iterator.indexOf(itemKey) == iterator.size() - 1) {
                item.findViewById(R.id.auth_login_line).setVisibility(View.GONE);
            }
            view.addView(item);
            bindLoginItem(item, itemKey);
        }
    }

    public final void bindLoginItem(View item, String loginType) {
        // An unknown key yields no LoginType, and the row stays added but without icon, text or
        // listener.
        final LoginType login = LoginTypeRegistry.getInstance().createLoginType(loginType);
        if (login == null) return;
        // Visibility is decided only for supported handlers; otherwise the row keeps its inflated
        // visibility.
        if (login.getLoginHandler().isSupported()) {
            PlatformConfig info = Guard.getInstance(container.getContext().getApplicationContext()).getInfo(login.getKey());
            GuardStatus status = GuardUtils.getStatus(login.getKey());
            // Needs both a platform config from Guard and an available status; if either fails,
            // the row is hidden.
            if (info != null && status.isAvailable()) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(GONE);
            }
        }
        ImageView imageView = (ImageView) item.findViewById(R.id.auth_login_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(ResourceUtils.getDrawable(host.getActivity(), login.getIconRes()));
        ((TextView) item.findViewById(R.id.auth_login_text)).setText(ResourceUtils.getString(host.getActivity(), login.getAuthRes()));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速连续点击
                if (isWithinClickInterval()) {
                    return;
                }

                if (authClickListener != null) {
                    DialogViewManager.getInstance().removeView(host, getKey());

                    // A missing flag counts as not agreed, which makes third-party keys show the
                    // license prompt.
                    boolean isAgree = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);
                    startAuthLogin(login.getKey(), login.getLoginHandler(), isAgree);
                }
                reportLoginButton(login.getKey());
            }
        });
    }

    public final boolean isWithinClickInterval() {
        long clickTime = System.currentTimeMillis();
        // The gap must be strictly more than 1000 ms, and rejected clicks don't move
        // lastClickTime. With taps every 600 ms, for example, the taps at 0, 1200 and 2400 are
        // accepted.
        if (clickTime - lastClickTime > 1000) {
            lastClickTime = clickTime;
            return false;
        } else {
            return true;
        }
    }


    public final void reportLoginButton(String loginKey) {
        if (TextUtils.isEmpty(loginKey)) return;
        // Keys without a case, such as cm_login, cu_login and ct_login, post no event.
        switch (loginKey) {
            case "default_360":
                SdkFacade.getInstance().postWithSrc("moreLogin_account_button");
                break;
            case "PhonePwd":
                SdkFacade.getInstance().postWithSrc("moreLogin_mobile_button");
                break;
            case "SMS":
                SdkFacade.getInstance().postWithSrc("moreLogin_sms_button");
                break;
            case "qq":
                SdkFacade.getInstance().postWithSrc("moreLogin_qq_button");
                break;
            case "Sina":
                SdkFacade.getInstance().postWithSrc("moreLogin_weibo_button");
                break;
            case "weixin":
                SdkFacade.getInstance().postWithSrc("moreLogin_wechat_button");
                break;
            case "facebook":
                SdkFacade.getInstance().postWithSrc("moreLogin_facebook_button");
                break;
            case "google":
                SdkFacade.getInstance().postWithSrc("moreLogin_google_button");
                break;
            case "douyin":
                SdkFacade.getInstance().postWithSrc("moreLogin_douyin_button");
                break;
        }
    }

    /**
     * Assumes authClickListener is non-null, which the row click checks before calling.
     */
    public final void startAuthLogin(final String loginKey, final LoginFlowHandler loginHandler, boolean isAgree) {
        if (TextUtils.isEmpty(loginKey)) return;
        // default_360, SMS, PhonePwd and any unlisted key, carriers included, go straight to the
        // listener; the six third-party keys need agreement first.
        switch (loginKey) {
            case "default_360":
            case "SMS":
            case "PhonePwd":
                authClickListener.onAuthClick(loginKey, loginHandler);
                break;
            case "qq":
            case "Sina":
            case "weixin":
            case "facebook":
            case "google":
            case "douyin":
                if (isAgree) {
                    authClickListener.onAuthClick(loginKey, loginHandler);
                } else {
                    showLicensePrompt(args, new CommonPromptDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, int clickEvent) {
                            // Only a click event equal to 2 proceeds; any other value starts no
                            // login.
                            if (clickEvent == 2) {
                                authClickListener.onAuthClick(loginKey, loginHandler);
                            }
                        }
                    });
                }
                break;
            default:
                authClickListener.onAuthClick(loginKey, loginHandler);
                break;
        }
    }

    /**
     * 显示协议弹窗
     */
    public final void showLicensePrompt(Bundle args, CommonPromptDialog.ButtonClickListener listener) {
        FrameLayout layout = host.getActivity().getRootContainer();
        LicensePromptDialog promptView = (LicensePromptDialog) DialogViewManager.getInstance()
            .createAndAddView(host, layout, "qihoo_account_license_prompt_view", args);
        // getInt gives 0 for a missing key, so only a nonzero height pins the prompt to the bottom
        // at that height.
        if (args.getInt("qihoo_account_parent_height") != 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) promptView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.height = args.getInt("qihoo_account_parent_height");
        }
        // The listener set here decides whether the deferred login runs.
        promptView.setOnClickEvent(listener);
    }

    @Override
    public void setAuthClickListener(AuthClickBroker.AuthClickListener listener) {
        this.authClickListener = listener;
    }
}
