/*
 * Extends the common prompt dialog with license text whose embedded links open a web page.
 * setupButtons picks the two link targets, preferring addresses from the bundle over built-in
 * defaults. setLicenseText turns the HTML string into clickable content. A click closes the dialog
 * and navigates to the web view page with the link's text and the matching address.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import sdk.account.core.ui.base.util.ClickableHtmlHelper;
import sdk.account.core.ui.base.util.WebArgs;
import account.ui.helper.DialogViewManager;

public class LicensePromptDialog extends CommonPromptDialog {

    public LicensePromptDialog(BasePage fragment, Bundle bundle) {
        super(fragment, bundle);
    }

    @Override
    public void setupButtons(Bundle args) {
        super.setupButtons(args);
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");

        // Index 0 holds the license address and index 1 the privacy address. An empty or missing
        // bundle value keeps the default.
        String[] urls = new String[] { "https://i.360.cn/reg/protocol", "https://i.360.cn/reg/privacy" };
        if (!TextUtils.isEmpty(licenseUrl)) {
            urls[0] = licenseUrl;
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            urls[1] = privacyUrl;
        }
        setLicenseText(ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_sms_login_license), urls);
    }

    public void setLicenseText(String html, final String... urls) {
        ClickableHtmlHelper htmlHelper = new ClickableHtmlHelper();
        htmlHelper.setListener(new ClickableHtmlHelper.LinkClickListener() {

            @Override
            public void onLinkClick(View v, int flag, String description) {
                // The flag selects the address by index. A flag with no matching address is
                // ignored and the dialog stays open.
                if (flag < urls.length) {

                    // Strip surrounding straight or curly quotes from the link text
                    if ((description.startsWith("\"") && description.endsWith("\""))
                            || (description.startsWith("“") && description.endsWith("”"))) {
                        // Guards a lone quote: a one-character string of a single straight quote
                        // both starts and ends with a quote, and substring(1, 0) would throw. For
                        // example, “Terms” becomes Terms.
                        if (description.length() >= 2) {
                            description = description.substring(1, description.length() - 1);
                        }
                    }
                    // Removed first, so the dialog is gone by the time the web view page opens.
                    DialogViewManager.getInstance().removeDialog(host, LicensePromptDialog.this);
                    Bundle data = WebArgs.create(description, urls[flag]);
                    host.navigate("qihoo_account_web_view", data);
                }
            }
        });
        htmlHelper.setLinkColor(ResourceUtils.getColor(host.getActivity(), R.color.qihoo_accounts_protocol_color));
        setContent(Html.fromHtml(html, null, htmlHelper));
    }

    @Override
    public String getLayoutKey() {
        return "qihoo_account_license_prompt_view";
    }
}
