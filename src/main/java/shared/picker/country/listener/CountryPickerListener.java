package shared.picker.country.listener;

/**
 * Told which country was picked in a RewardsCountryPickerDialog.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
