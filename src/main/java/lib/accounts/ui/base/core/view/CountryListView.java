package lib.accounts.ui.base.core.view;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/**
 * The country list with its index letters. A selection is reported through CountrySelectListener.
 */
public interface CountryListView {
    void setCountryClickListener(CountrySelectListener listener);

    void setCountries(List<Country> countries);

    void refreshCountries();

    void showSections(List<String> sections);

    void resetSidebar();

    interface CountrySelectListener {
        void onCountrySelected(Country country);
    }
}
