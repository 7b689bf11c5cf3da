/*
 * Shows the full country list from the UI kit's picker as a dialog fragment. Its title comes from
 * the arguments bundle that newInstance fills, and the chosen country's name and code go to
 * whatever listener was set.
 */
package shared.picker.country.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.prinevel.uikit.widget.CountryPickerDialog;

import shared.picker.country.listener.CountryPickerListener;

/**
 * Country picker shown as a dialog fragment. It has no dialling codes or flags, so the listener
 * gets null and 0 for those.
 */
public class RewardsCountryPickerDialog extends DialogFragment {

    /**
     * Kept only in this instance and not in the arguments, so a recreated fragment has a null
     * listener until setListener is called again, and a pick made before then is dropped by the
     * null check below.
     */
    private CountryPickerListener listener;

    public static RewardsCountryPickerDialog newInstance(String title) {
        RewardsCountryPickerDialog dialog = new RewardsCountryPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return CountryPickerDialog.create(getActivity(), getArguments().getString("title"),
                CountryPickerDialog.getAllCountries(), new CountryPickerDialog.OnCountrySelectedListener() {
                    @Override
                    public void onCountrySelected(CountryPickerDialog.Country country) {
                        if (listener != null) {
                            listener.onSelectCountry(country.getName(), country.getCode(), null, 0);
                        }
                    }
                });
    }
}
