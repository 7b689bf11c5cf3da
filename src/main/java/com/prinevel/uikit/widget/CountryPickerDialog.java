/*
 * Builds the list of all countries and a plain list dialog over any such list. getAllCountries
 * names each ISO code in the default locale and sorts the names with that locale's Collator.
 * create shows the names in list order and hands back the Country at the tapped index, so the list
 * passed in must keep its order while the dialog is open.
 */
package com.prinevel.uikit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A single-choice list of countries, named in the device language.
 */
public class CountryPickerDialog {

    /**
     * Only static members are used; no instance is made.
     */
    private CountryPickerDialog() {
    }

    /**
     * Every ISO 3166 country, sorted by its display name.
     */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // An empty language with the code as region makes getDisplayCountry give the region's
            // name, e.g. "IT" gives "Italy" on an English device.
            countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
        // A Collator compares by locale rules rather than by char values, so accented names sort
        // next to their base letters.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return countries;
    }

    public static AlertDialog create(Context context, String title, final List<Country> countries, final OnCountrySelectedListener listener) {
        // Index i here matches index i in countries, which is what lets onClick map a row back to
        // its Country.
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index. The listener is called with no null
                        // check, so create needs a non-null listener.
                        listener.onCountrySelected(countries.get(which));
                    }
                })
                .create();
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    public static class Country {
        private final String code;
        private final String name;

        /**
         * Code and name are stored as given, with no check.
         */
        public Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * ISO 3166 alpha-2 code, e.g. "IT".
         */
        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
