package sdk.account.core.ui.kit.country;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * One section of the country list (a letter) with its countries, read from the list's JSON:
 * {"name": section, "countries": [{"name", "code", "pattern", "family"}, ...]}.
 */
public class CountryGroup {

    public String name = "";
    public final List<Country> countries = new ArrayList<>();

    public void parse(JSONObject json) {
        name = json.optString("name");
        countries.clear();
        JSONArray list = json.optJSONArray("countries");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                countries.add(new Country(item.optString("name"), item.optString("code"),
                        item.optString("pattern"), item.optString("family")));
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<Country> getCountries() {
        return countries;
    }
}
