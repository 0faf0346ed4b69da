package sdk.account.core.ui.base.util;

import android.content.Context;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.ui.base.model.Country;

/**
 * The country a phone number is read in: the default country (mainland China, "+86") unless a page
 * picked another; and the cached country list fetched from the account server.
 */
public class CountryCodeResolver {

    public static final String PREFS = "qihoo_account_country";
    public static final String KEY_LIST = "country_list";
    public static final String DEFAULT_PATTERN = "\\s*[0-9]{5,15}";

    public static Country resolved;

    public static Country getDefaultCountry(Context context) {
        return new Country(context.getString(R.string.qihoo_accounts_default_country_code), "+86", DEFAULT_PATTERN, "");
    }

    public static synchronized Country resolve(Context context) {
        if (resolved == null) {
            resolved = getDefaultCountry(context);
        }
        return resolved;
    }

    public static Country resolveDefault(Context context) {
        return resolve(context);
    }

    public static String getCachedCountryList(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LIST, "");
    }

    public static void saveCountryList(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LIST, json).apply();
    }

    /** Drops the resolved country when the account screen closes. */
    public static synchronized void release(Context context) {
        resolved = null;
    }
}
