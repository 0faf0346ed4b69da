/*
 * Builds an overseas login page whose buttons come from three string arrays in the bundle: login
 * ways, third-party sign-in ways and registration ways. Each login way becomes an inflated row
 * with text and icon, each third-party way an icon alone, and each registration way a row with
 * text. getTitleForWay and getIconForWay map a way name to its label and drawable, and unknown
 * names fall back to the email label and icon. After the buttons are added, a posted task gives
 * the bottom section a top margin so the page reaches at least the screen height. The layout is
 * built and filled only on the first createView call.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import account.ui.helper.DensityUtils;
import account.ui.helper.ScreenUtils;
import app.res2.Drawable2;

import com.qihoo360.accounts.ui.base.p.OverseasLoginPresenter;

@PresenterBinding(OverseasLoginPresenter.class)
public class OverseasLoginFragment extends BasePage {
    public View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Later calls return the existing view as it is, so the buttons are never added a second
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_overseas_login_view, container, false);
            addLoginButtons(b);
        }
        return rootView;
    }

    /**
     * Names with no case here, such as the social sign-in ways, keep the default "Email Login"
     * text; the emaillogin case only sets the same value again.
     */
    public final String getTitleForWay(String way) {
        String txt = "Email Login";
        switch (way) {
            case "mobilelogin":
                txt = "Mobile Login";
                break;
            case "smslogin":
                txt = "sms Login";
                break;
            case "emaillogin":
                txt = "Email Login";
                break;
            case "mobileregister":
                txt = "Mobile Registration";
                break;
            case "emailregister":
                txt = "Email Registration";
                break;
        }
        return txt;
    }

    /**
     * Covers the social sign-in names that getTitleForWay lacks, and has no cases for the register
     * names, which get the email icon by default.
     */
    public final int getIconForWay(String way) {
        int resId = Drawable2.but_icon_overseas_email;
        switch (way) {
            case "mobilelogin":
                resId = Drawable2.but_icon_overseas_mobile;
                break;
            case "smslogin":
                resId = Drawable2.but_icon_overseas_sms;
                break;
            case "emaillogin":
                resId = Drawable2.but_icon_overseas_email;
                break;
            case "facebook":
                resId = Drawable2.but_icon_overseas_fbook;
                break;
            case "qq":
                resId = Drawable2.but_icon_overseas_qq;
                break;
            case "weibo":
                resId = Drawable2.but_icon_overseas_weibo;
                break;
            case "weixin":
                resId = Drawable2.but_icon_overseas_weixin;
                break;
            case "google":
                resId = Drawable2.but_icon_overseas_google;
                break;
            case "douyin":
                resId = Drawable2.but_icon_overseas_douyin;
                break;
        }
        return resId;
    }

    /**
     * A null bundle skips all three lists but still schedules the height adjustment below.
     */
    public final void addLoginButtons(Bundle bundle) {
        if (bundle != null) {
            String[] ways = bundle.getStringArray("qihoo_account_overseas_login");
            if (ways != null) {
                ViewGroup buttons = (ViewGroup) rootView.findViewById(R.id.qihoo_accounts_login_but_list);
                for (int i = 0; i < ways.length; i++) {
                    // Inflating with the list as parent but without attaching gives the row the
                    // list's layout params, and the row is then added explicitly.
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.add_overseas_login_but_layout, buttons, false);
                    ((TextView) v.findViewById(R.id.qihoo_accounts_but_text)).setText(getTitleForWay(ways[i]));
                    ((ImageView) v.findViewById(R.id.qihoo_accounts_but_icon)).setImageResource(getIconForWay(ways[i]));
                    buttons.addView(v);
                }
            }
            ways = bundle.getStringArray("qihoo_account_overseas_auth_login");
            if (ways != null) {
                ViewGroup buttons = (ViewGroup) rootView.findViewById(R.id.qihoo_accounts_other_login_list);
                for (int i = 0; i < ways.length; i++) {
                    // Third-party ways are bare icons, each a 40 dp square with 12 dp margins on
                    // every side, converted to pixels for the current screen density.
                    ImageView view = new ImageView(getActivity());
                    view.setImageResource(getIconForWay(ways[i]));
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 40.0F), DensityUtils.dpToPx(getActivity(), 40.0F));
                    params.setMargins(DensityUtils.dpToPx(getActivity(), 12.0F), DensityUtils.dpToPx(getActivity(), 12.0F), DensityUtils.dpToPx(getActivity(), 12.0F), DensityUtils.dpToPx(getActivity(), 12.0F));
                    view.setLayoutParams(params);
                    buttons.addView(view);
                }
            }
            ways = bundle.getStringArray("qihoo_account_overseas_register");
            if (ways != null) {
                ViewGroup buttons = (ViewGroup) rootView.findViewById(R.id.qihoo_accounts_register_but_list);
                for (int i = 0; i < ways.length; i++) {
                    // Register rows reuse the login row layout but set only the text; the icon
                    // view is left untouched.
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.add_overseas_login_but_layout, buttons, false);
                    ((TextView) v.findViewById(R.id.qihoo_accounts_but_text)).setText(getTitleForWay(ways[i]));
                    buttons.addView(v);
                }
            }
        }
        // Posting defers the check to a later turn of the current thread's message loop, after
        // layout has run, so getMeasuredHeight no longer returns zero for a view that has not been
        // measured yet.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup contentLayout = (ViewGroup) rootView.findViewById(R.id.root_content);
                final ViewGroup bottomLayout = (ViewGroup) rootView.findViewById(R.id.root_content_bottom);
                // Example: with a 1920 px screen and content measured at 1500 px, the bottom
                // layout gets a 420 px top margin. Content at or above the screen height leaves
                // the margins unchanged.
                if (contentLayout.getMeasuredHeight() < ScreenUtils.getScreenHeight(getActivity())) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // Only the top margin is replaced, not added to; the left, right and bottom
                    // margins keep their current values.
                    params.setMargins(params.leftMargin, ScreenUtils.getScreenHeight(getActivity()) - contentLayout.getMeasuredHeight(), params.rightMargin, params.bottomMargin);
                    bottomLayout.setLayoutParams(params);
                }
            }
        });

    }
}
