package app.res2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.qihoo360.accounts.ui.base.model.Country;

/** Rows of the country list: a section title row, or a country with its calling code. */
public class CountryAdapter extends BaseAdapter {

    public final Context context;
    public List<Country> countries = new ArrayList<>();

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        setData(countries);
    }

    /**
     * Shows the given list itself, not a copy: the presenter refills that same list when the
     * server's list arrives and then only asks for a refresh.
     */
    public void setData(List<Country> data) {
        countries = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Country country = getItem(position);
        if (country.isTitle()) {
            row.setText(country.getCountryName());
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setText(country.getCountryName() + "  " + country.getCountryCode());
            row.setTypeface(Typeface.DEFAULT);
        }
        return row;
    }
}
