package app.core.ui.util;

import java.util.Locale;

import shared.loyalty.common.util.CountryCodes;

/**
 * ISO 3166 alpha-2 country codes from country names, in English or in the device language.
 */
public final class CountryUtils {

    private CountryUtils() {
    }

    /** The code of the named country, or "" when no country has that name. */
    public static String getCountryCodeFromName(String name) {
        if (name == null) {
            return "";
        }
        String wanted = name.trim();
        for (String code : Locale.getISOCountries()) {
            Locale country = new Locale("", code);
            if (wanted.equalsIgnoreCase(country.getDisplayCountry(Locale.ENGLISH))
                    || wanted.equalsIgnoreCase(country.getDisplayCountry())) {
                return code;
            }
        }
        return "";
    }

    /** A code or a name becomes its code; an unknown name is kept as it is. */
    public static String normalizeCountry(String value) {
        return CountryCodes.toCode(value);
    }
}
