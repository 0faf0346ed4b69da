/*
 * Pairs a phone number with its Country. CountryPrefStore persists it and substitutes a default
 * when country is null.
 */
package d.k.a.f.q.r.cache;

import com.qihoo360.accounts.ui.base.model.Country;

public class PhoneCountry {
    public String number;
    public Country country;

    public PhoneCountry(String number, Country country) {
        this.number = number;
        this.country = country;
    }

    public String getNumber() {
        return number;
    }

    public Country getCountry() {
        return country;
    }
}
