package lib.accounts.ui.base.core.view;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/**
 * Country list with loading state and index letters. A selection is reported through
 * CountrySelectListener.
 */
public interface CountryListView {
    void showLoading();

    void setIndexLetters(List<String> list);

    void setCountrySelectListener(CountrySelectListener countrySelectListener);

    void hideLoading();

    void setCountries(List<Country> list);

    interface CountrySelectListener {
        void onCountrySelected(Country country);
    }
}
