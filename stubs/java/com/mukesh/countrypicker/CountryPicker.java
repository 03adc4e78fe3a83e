// Stand-in for the country-picker library's CountryPicker: a dialog listing countries by name.
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private static final String TITLE = "dialogTitle";

    private List<Country> countries;
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = new ArrayList<>(countries);
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /**
     * The list shown: the one set, or else every ISO 3166 country named in English, with an empty
     * dial code and no flag.
     */
    private List<Country> getCountries() {
        if (countries == null) {
            countries = new ArrayList<>();
            for (String code : Locale.getISOCountries()) {
                // The library's default list carries each country's dial code and flag drawable;
                // this one fills neither, so the listener gets "" and 0 unless setCountriesList
                // was called.
                countries.add(new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH), "", 0));
            }
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return a.getName().compareTo(b.getName());
                }
            });
        }
        return countries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(TITLE));
        }
        final List<Country> shown = getCountries();
        List<String> names = new ArrayList<>();
        for (Country country : shown) {
            names.add(country.getName());
        }
        // The library's dialog also shows flags and a search field that filters the list; this one
        // shows only names.
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
                }
            }
        });
        return list;
    }
}
