/*
 * Persists a PhoneCountry, a number plus a Country, as a compact JSON object through
 * SharedPrefStore's load and save. serialize writes five short keys, and deserialize reads them
 * back into a new Country and a new PhoneCountry. A PhoneCountry with no country is saved with
 * defaultCountry instead, which is resolved from the Context when the store is built.
 */
package d.k.a.f.q.r.cache;

import sdk.account.core.ui.base.util.CountryCodeResolver;

import android.content.Context;

import com.qihoo360.accounts.ui.base.model.Country;


import org.json.JSONException;
import org.json.JSONObject;

public class CountryPrefStore extends SharedPrefStore<PhoneCountry> {
    /**
     * These short keys are the stored format. If one is renamed, entries saved earlier read back
     * an empty string for that field.
     */
    private static final String KEY_COUNTRY_DOMAIN = "p";
    private static final String KEY_COUNTRY_FAMILY = "g";
    private static final String KEY_COUNTRY_ID = "c";
    private static final String KEY_COUNTRY_NAME = "n";
    private static final String KEY_COUNTRY_PHONE = "pn";

    /**
     * Resolved once in the constructor. serialize uses it when the PhoneCountry has no country.
     */
    public Country defaultCountry;

    public CountryPrefStore(Context context) {
        super(context, "51b8c1d9da264643206fbf9e400330bf");
        defaultCountry = CountryCodeResolver.getDefaultCountry(context);
    }

    @Override
    public PhoneCountry deserialize(String value) {
        // Malformed JSON yields null, the same result load gives for an empty entry. Keys that are
        // missing yield empty strings instead.
        try {
            JSONObject object = new JSONObject(value);
            String pn = getJsonString(object, KEY_COUNTRY_PHONE);
            Country country = new Country(getJsonString(object, KEY_COUNTRY_NAME), getJsonString(object, KEY_COUNTRY_ID),
                    getJsonString(object, KEY_COUNTRY_DOMAIN), getJsonString(object, KEY_COUNTRY_FAMILY));
            return new PhoneCountry(pn, country);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String serialize(PhoneCountry value) {
        JSONObject object = new JSONObject();
        // value must not be null. A null number makes JSONObject.put remove the key, so
        // deserialize reads that number back as an empty string.
        putJsonString(object, KEY_COUNTRY_PHONE, value.getNumber());
        Country country = value.getCountry();
        // The country getters below need a non-null Country, so this fallback must resolve to one.
        if (country == null) {
            country = defaultCountry;
        }
        putJsonString(object, KEY_COUNTRY_NAME, country.getCountryName());
        putJsonString(object, KEY_COUNTRY_ID, country.getCountryCode());
        putJsonString(object, KEY_COUNTRY_DOMAIN, country.getPattern());
        putJsonString(object, KEY_COUNTRY_FAMILY, country.getFamily());
        return object.toString();
    }

    /**
     * Returns the value as a string, or an empty string when the key is absent.
     */
    public final String getJsonString(JSONObject object, String key) {
        String result = "";
        try {
            return object.optString(key);
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * A JSONException from put is swallowed, and the key is left out of the object.
     */
    public final void putJsonString(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Preferences key of the single entry inside this store's file.
     */
    @Override
    public String key() {
        return "6989aaa88295a520d5effbd555bf5545";
    }
}
