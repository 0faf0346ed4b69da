/*
 * Agreement line with an optional checkbox: the content text is parsed as HTML, its links are
 * coloured and made clickable, and a click opens the matching agreement address in the web-view
 * page. The link type indexes protocolUrls, so the first link maps to the first address.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import sdk.account.core.ui.base.util.ClickableHtmlHelper;
import sdk.account.core.ui.base.util.WebArgs;

public class ProtocolAgreement  implements ClickableHtmlHelper.LinkClickListener {

    public String[] protocolUrls = {"https://accounts.example/reg/protocol", "https://accounts.example/reg/privacy"};

    public TextView checkBox;

    public TextView contentText;

    public View rootView;
    
    public BasePage host;
    
    /**
     * Keeps the content text from the layout, because an empty string is not applied.
     */
    public ProtocolAgreement(BasePage fragment, View view, String... protocolUrls) {
        this(fragment, "", view, protocolUrls);
    }
    
    public ProtocolAgreement(BasePage fragment, String content, View view, String... protocolUrls) {
        this.host = fragment;
        this.rootView = view;
        // Blank entries are filled with the built-in addresses, and the array passed in is then
        // kept, so the caller's array is changed in place. A non-null array with no entries
        // replaces both defaults, and then every link fails the bound check in onLinkClick.
        if (protocolUrls != null && protocolUrls.length > 0 && TextUtils.isEmpty(protocolUrls[0])) {
            protocolUrls[0] = "https://accounts.example/reg/protocol";
        }
        if (protocolUrls != null && protocolUrls.length > 1 && TextUtils.isEmpty(protocolUrls[1])) {
            protocolUrls[1] = "https://accounts.example/reg/privacy";
        }
        if (protocolUrls != null) {
            this.protocolUrls = protocolUrls;
        }
        
        checkBox = rootView.findViewById(R.id.protocol_checkbox);
        contentText = rootView.findViewById(R.id.protocol_content);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        ClickableHtmlHelper htmlHelper = new ClickableHtmlHelper();
        htmlHelper.setListener(this);
        htmlHelper.setLinkColor(ResourceUtils.getColor(host.getActivity(), R.color.qihoo_accounts_protocol_color));
        // Reads the current text, either the layout's or the given content, and replaces it with
        // the parsed spans.
        String htmlString = contentText.getText().toString();
        Spanned sp = Html.fromHtml(htmlString, null, htmlHelper);
        contentText.setText(sp);
        contentText.setMovementMethod(new LinkMovementMethod());
        contentText.setHighlightColor(Color.TRANSPARENT);
    }
    
    @Override
    public void onLinkClick(View view, int linkType, String linkText) {
        if (linkType < protocolUrls.length) {
            String name = linkText;
            // Strips one pair of straight or curly double quotes from the title; a lone quote
            // character, of length 1, is kept as is.
            if ((linkText.startsWith("\"") && linkText.endsWith("\"")) ||
                (linkText.startsWith("\u201C") && linkText.endsWith("\u201D"))) {
                if (linkText.length() >= 2) {
                    name = linkText.substring(1, linkText.length() - 1);
                }
            }
            Bundle args = WebArgs.create(name, protocolUrls[linkType]);
            host.navigate("qihoo_account_web_view", args);
        }
    }
    
    /**
     * Returns true when the view is not a CheckBox, null included, so such layouts count as
     * agreed.
     */
    public boolean isChecked2() {
        if (checkBox instanceof CheckBox) {
            return ((CheckBox)checkBox).isChecked();
        }
        return true;
    }

    public void setChecked2(boolean checked) {
        if (checkBox instanceof CheckBox) {
            ((CheckBox) checkBox).setChecked(checked);
        }
    }

    public void setCheckVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
