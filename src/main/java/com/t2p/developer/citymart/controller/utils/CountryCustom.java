package com.t2p.developer.citymart.controller.utils;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCustom {

    /**
     * Every ISO 3166 country, by its two-letter code and English name, sorted by name. There is no
     * dial code or flag source, so those stay empty.
     */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH), "", 0));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return countries;
    }
}
