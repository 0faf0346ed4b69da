/*
 * Fills the alternative-login area from a "|"-separated list of type keys. The first key the
 * registry can resolve becomes the main button, with its icon, tint and label, and at most three
 * further resolvable keys after it are inflated as equal-weight items. Each click, on the button
 * or an item, passes the type's key and login handler to the listener held at click time, so
 * setListener may come before or after populateMethods.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.qihoo360.accounts.ui.base.BasePage;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import login.type.LoginType;
import login.type.LoginTypeRegistry;

public class OtherLoginPanel {
    
    public AuthClickBroker.AuthClickListener listener;

    public BasePage host;

    public TextView loginNameText;

    public View loginButton;
    public ViewGroup otherMethodsLayout;
    
    public View rootView;

    public ImageView loginIcon;
    
    /**
     * Holds resolved LoginType objects by their type key so repeated lookups reuse them.
     */
    public Map<String, LoginType> itemCache = new HashMap<>();
    
    public OtherLoginPanel(BasePage fragment, View rootView) {
        this.host = fragment;
        this.rootView = rootView;
        loginButton = rootView.findViewById(R.id.qihoo_accounts_main_login_btn);
        loginIcon = rootView.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        loginNameText = rootView.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);
        otherMethodsLayout = rootView.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }
    
    public void setListener(AuthClickBroker.AuthClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: "a|b|c|d|e" with every key resolvable gives a as the main button and b, c and d as
     * items; e is skipped because count has reached 4. A null or empty string does nothing.
     */
    public void populateMethods(String supportedTypes) {
        if (TextUtils.isEmpty(supportedTypes)) {
            return;
        }
        
        // The bar is escaped because split takes a regular expression.
        String[] typeArray = supportedTypes.split("\\|");
        if (typeArray == null || typeArray.length < 0) {
            return;
        }
        
        int index = bindMainMethod(typeArray, 0);
        // Starts at 1 to count the main button; keys that fail to resolve are not counted, and
        // addMethodItem ignores them.
        int count = 1;
        for (int i = index + 1; i < typeArray.length; i++) {
            LoginType loginType = resolveMethod(typeArray[i]);
            if (loginType != null)
                count++;
            addMethodItem(loginType);
            if (count >= 4) {
                break;
            }
        }
    }
    
    /**
     * Recurses past unresolvable keys and returns the index of the one bound; if none resolves it
     * returns typeArray.length, so the caller's loop does not run.
     */
    public final int bindMainMethod(String[] typeArray, int index) {
        if (index >= typeArray.length)
            return index;
        
        final LoginType loginType = resolveMethod(typeArray[index]);
        if (loginType == null) {
            return bindMainMethod(typeArray, index + 1);
        }
        
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(loginType.getKey(), loginType.getLoginHandler());
                }
            }
        });
        loginIcon.setImageDrawable(ResourceUtils.getDrawable(host.getActivity(), loginType.getPassiveIconRes()));
        loginIcon.setColorFilter(ResourceUtils.getColor(host.getActivity(), loginType.getDefaultRes()));
        loginNameText.setText(ResourceUtils.getString(host.getActivity(), loginType.getQuickLoginRes()));
        return index;
    }

    public final void addMethodItem(final LoginType loginType) {
        if (loginType == null) {
            return;
        }
        
        // Inflated against the container for its layout parameters but not attached; addView below
        // attaches it. Items are appended, so ones added earlier stay.
        View methodItem = LayoutInflater.from(host.getActivity()).inflate(R.layout.qihoo_accounts_other_login_item, otherMethodsLayout, false);
        ImageView iv = methodItem.findViewById(R.id.qihoo_accounts_other_login_icon);
        iv.setImageDrawable(ResourceUtils.getDrawable(host.getActivity(), loginType.getIconRes()));
        TextView tv = methodItem.findViewById(R.id.qihoo_accounts_other_show_name);
        tv.setText(ResourceUtils.getString(host.getActivity(), loginType.getAuthRes()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every item makes them share the container's space equally.
        params.weight = 1;
        methodItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(loginType.getKey(), loginType.getLoginHandler());
                }
            }
        });
        otherMethodsLayout.addView(methodItem, params);
    }
    
    public final LoginType resolveMethod(String type) {
        LoginType loginType = itemCache.get(type);
        if (loginType == null) {
            loginType = LoginTypeRegistry.getInstance().createLoginType(type);
        }
        itemCache.put(type, loginType);
        return loginType;
    }
}
