package shared.loyalty.common.util;

import java.util.Locale;

/**
 * Country names or codes to ISO 3166 alpha-2 codes.
 */
public class CountryCodes {

    /** The code for a country name (in English or the device language) or code; the input when unknown. */
    public static String toCode(String country) {
        if (country == null) return null;
        String value = country.trim();
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (code.equalsIgnoreCase(value) || locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(value)
                    || locale.getDisplayCountry().equalsIgnoreCase(value)) {
                return code;
            }
        }
        return value;
    }
}
