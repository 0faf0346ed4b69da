/*
 * Lazily created singleton that maps each login view name to the third-party platform names listed
 * for it. The constructor adds three platforms to each of seven view names. Callers can add more
 * with addToAllViews or addView.
 */
package com.qihoo360.accounts.ui.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginViewRegistry {

    private Map<String, ArrayList<String>> views = new HashMap<>();

    /**
     * Holder idiom: the JVM builds the instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LoginViewRegistry instance = new LoginViewRegistry();
    }

    private LoginViewRegistry() {
        initDefaults();
    }

    private void initDefaults() {
        addToAllViews("weixin");
        addToAllViews("qq");
        addToAllViews("Sina");
    }

    public static LoginViewRegistry getInstance() {
        return SingletonHolder.instance;
    }

    public void addToAllViews(String platform) {
        addView("qihoo_account_login_view", platform);
        addView("qihoo_account_sms_phone_login_view", platform);
        addView("qihoo_account_phone_pwd_login_view", platform);
        addView("qihoo_account_umc_cm_login_view", platform);
        addView("qihoo_account_umc_ct_login_view", platform);
        addView("qihoo_account_umc_cu_login_view", platform);
        addView("qihoo_account_other_login_dialog_view", platform);
    }

    public void addView(String viewName, String platform) {
        ArrayList<String> platforms = views.get(viewName);
        if (null == platforms) {
            platforms = new ArrayList<>();
            views.put(viewName, platforms);
        }
        // Duplicates are kept, so adding a platform twice lists it twice; the order follows
        // insertion.
        platforms.add(platform);
    }

    public ArrayList<String> getViews(String viewName) {
        // Returns null for an unregistered name; otherwise returns the stored list itself, so
        // edits to it change the registry.
        return views.get(viewName);
    }
}
