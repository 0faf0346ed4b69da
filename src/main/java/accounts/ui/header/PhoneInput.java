/*
 * Phone-number row that accepts digits only and can show a country-code selector in place of the
 * phone label. The code shown is made to contain "+" and padded to four characters, a tap on the
 * selector calls the registered callback, and getCountryCode reads the code back trimmed or
 * returns a fixed value when the selector is hidden.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.EditTextUtils;

public class PhoneInput extends BaseInputView {

    public ImageView phoneLabel;

    public View clearButton;

    public View countryCodeLayout;
    public TextView countryCodeText;
    public Action10 countryCodeListener;
    
    public PhoneInput(BasePage fragment, View view) {
        super(fragment, view);
    }

    public int getEditTextId() {
        return R.id.qihoo_accounts_phone_et;
    }

    public int getLayoutId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    public void initViews() {
        super.initViews();
        clearButton = rootView.findViewById(R.id.qihoo_accounts_phone_del);
        phoneLabel = rootView.findViewById(R.id.qihoo_accounts_phone_label);
        countryCodeLayout = rootView.findViewById(R.id.country_code_layout);
        countryCodeText = rootView.findViewById(R.id.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryCodeListener != null) {
                    countryCodeListener.call();
                }
            }
        });
        EditTextUtils.bindClearButtonVisibility(host.getActivity(), editText, clearButton);
        // Neither a sign nor a decimal point is accepted, leaving plain digits.
        getEditText().setKeyListener(new DigitsKeyListener(false, false));
    }

    /**
     * Pads on the right to four characters: "+1" becomes "+1" followed by two spaces, while "+852"
     * or longer codes come back unchanged.
     */
    public final String padWithSpaces(String code) {
        int i = code.length();
        StringBuilder sb = new StringBuilder(code);
        if (i < 4) {
            for (int j = i; j < 4; j++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * The trim removes the padding added by setCountryCode, so "+1  " reads back as "+1"; with the
     * selector hidden the fixed "+86" is returned.
     */
    public String getCountryCode() {
        if (countryCodeLayout.getVisibility() == View.VISIBLE) {
            return countryCodeText.getText().toString().trim();
        }
        return "+86";
    }

    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            code = ResourceUtils.getString(host.getActivity(), StringIds.qihoo_accounts_default_country_code);
        }
        // Looks for "+" anywhere in the string, so "86" becomes "+86".
        if (!code.contains("+")) {
            code = "+" + code;
        }
        code = padWithSpaces(code);
        countryCodeText.setText(code);
    }
    
    public void setCountryCodeVisible(boolean visible) {
        if (visible) {
            phoneLabel.setVisibility(View.GONE);
            countryCodeLayout.setVisibility(View.VISIBLE);
            // Showing the selector always resets it to the resource default, replacing any code
            // set before.
            setCountryCode("");
        } else {
            phoneLabel.setVisibility(View.VISIBLE);
            countryCodeLayout.setVisibility(View.GONE);
        }
    }
    
    public void setCountryCodeListener(Action10 listener) {
        countryCodeListener = listener;
    }
    
}
