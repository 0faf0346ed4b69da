/*
 * Lists countries in a ListView with a letter sidebar and reports the tapped country to the bound
 * CountrySelectPresenter. The presenter fills the list with setCountries, refreshes it with
 * refreshCountries, and supplies sidebar letters through showSections and resetSidebar. The root
 * view is inflated once, but initViews runs on every createView. So each call builds a new header,
 * a new sidebar setup and a new empty adapter, which needs setCountries again.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.widget.Sidebar;

import java.util.List;

import app.res2.CountryAdapter;
import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.CountryListView;
import accounts.ui.header.HeaderBar;

@PresenterBinding(CountrySelectPresenter.class)
public class CountrySelectFragment extends BasePage implements CountryListView {

    public View rootView;
    public ListView countryList;
    public Sidebar sidebar;
    public CountryAdapter countryAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_country_select, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup customParent = (ViewGroup) parent;
                customParent.removeView(rootView);
            }
        }
        // Runs even for a reused root, replacing the adapter and clearing the sidebar sections.
        initViews(savedInstanceState);
        return rootView;
    }

    public final void initViews(Bundle args) {
        HeaderBar headerBar = new HeaderBar(CountrySelectFragment.this, rootView, args);
        headerBar.setTitleRes(StringIds.qihoo_accounts_select_countrys_top_title);

        countryList = (ListView) rootView.findViewById(R.id.qihoo_accounts_select_country_list);
        sidebar = (Sidebar) rootView.findViewById(R.id.side_bar);
        // The sidebar is bound to the list and to the touch_char TextView.
        sidebar.setListView(countryList);
        sidebar.setHeader((TextView) rootView.findViewById(R.id.touch_char));
        // Starts with no sections until showSections provides them.
        sidebar.setSections(null);
        // The adapter starts with null data; countries arrive through setCountries.
        countryAdapter = new CountryAdapter(activity, null);
        countryList.setAdapter(countryAdapter);
    }

    @Override
    public void setCountryClickListener(final CountrySelectListener listener) {
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is used directly as the adapter index. No header views are
                    // added to this list, so the two match.
                    listener.onCountrySelected(countryAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void setCountries(List<Country> countries) {
        // Null checks make calls made before createView do nothing instead of failing.
        if (countryAdapter != null) {
            // refreshCountries triggers notifyDataSetChanged as a separate step.
            countryAdapter.setData(countries);
        }
    }

    @Override
    public void refreshCountries() {
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSections(List<String> sections) {
        if (sidebar != null) {
            sidebar.setSections(sections);
        }
    }

    @Override
    public void resetSidebar() {
        if (sidebar != null) {
            // Calls the sidebar's own refresh; the sections stay as last set.
            sidebar.refresh();
        }
    }
}
