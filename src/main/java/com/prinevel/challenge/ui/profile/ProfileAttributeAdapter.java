/*
 * Feeds a RecyclerView with one editable row per profile attribute and keeps the attributes in
 * step with what the user types. Each attribute's metadata type, or MODAL when it has a non-empty
 * domain list, picks a DataType whose ordinal serves as the view type. The create step builds the
 * matching field view, and the bind step loads its value and attaches a listener tied to the row's
 * position. Mailing country and mailing state are saved at construction and edited together in one
 * country/state row, whose watchers write straight into the saved pair. After most edits the
 * listener receives the list from getUpdatedAttributes, with that pair appended at its end.
 */
package com.prinevel.challenge.ui.profile;

import it.thun.app.THUN.R;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.BoolRes;
import app.util.ViewUtils;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.ProfileFieldView;
import com.prinevel.profile.ui.views.ProfileListEditText;
import com.prinevel.profile.ui.views.StellarCountryEditText;
import com.prinevel.profile.ui.views.StellarDateEditText;
import com.prinevel.profile.ui.views.StellarGenderEditText;
import com.prinevel.profile.ui.views.StellarPhoneEditText;
import com.prinevel.profile.ui.views.StellarProfileBooleanView;
import com.prinevel.profile.ui.views.StellarProfileEditText;
import com.prinevel.profile.ui.views.StellarStateEditText;
import com.prinevel.uikit.widget.CountryPickerDialog;
import com.prinevel.uikit.widget.StellarCountryStateSelector;
import com.prinevel.uikit.widget.list.DataListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileAttributeAdapter extends DataListAdapter<StellarChallenges.Model.ProfileAttribute, ProfileAttributeAdapter.ProfileViewHolder> {
    private static String TAG = "a";

    private List<CountryPickerDialog.Country> countryList;
    private List<StellarCountryStateSelector.CountryStateOption> stateList;

    /**
     * Kept outside the row list so that the combined row and getUpdatedAttributes can reach them;
     * the country/state watchers write the user's picks into these objects.
     */
    private Model.ProfileAttribute mailingCountry;
    private Model.ProfileAttribute mailingState;

    private FragmentActivity activity;

    private AttributesChangedListener listener;

    /**
     * Passed to every field view when it is created.
     */
    protected boolean useLabelAsHint = false;

    protected ProfileFieldView inputView;

    /**
     * The listener may be null; every notification checks for it.
     */
    public ProfileAttributeAdapter(FragmentActivity activity, List<Model.ProfileAttribute> dataItems, AttributesChangedListener listener, boolean useLabelAsHint) {
        super(dataItems);
        this.activity = activity;
        this.listener = listener;
        this.useLabelAsHint = useLabelAsHint;

        // Runs once, on the initial list; items added later are not scanned for the mailing pair.
        assignMailingAttributes(dataItems);

    }

    // Remove country, remove state so we can create the smart country/state box
    private void assignMailingAttributes(List<Model.ProfileAttribute> dataItems) {
        // Whichever of the pair is met second is removed from the list, so only the first one
        // found keeps a row of its own. With only one of the two present, nothing is removed.
        for (int i = 0, count = dataItems.size(); i < count; i++) {
            Model.ProfileAttribute mailingAttribute = dataItems.get(i);
            // Names are matched exactly, so any other spelling leaves the attribute as an ordinary
            // row and it is not saved.
            if ("mailing_country".equals(mailingAttribute.getName())) {
                mailingCountry = mailingAttribute;

                if (mailingState != null) {
                    removeItem(i);
                }

            } else if ("mailing_state".equals(mailingAttribute.getName())) {
                mailingState = mailingAttribute;

                if (mailingCountry != null) {
                    removeItem(i);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list falls back to the base class's view type.
        if (getDataList().size() <= 0)
            return super.getItemViewType(position);
        Model.ProfileAttribute attribute = getItemAt(position);

        try {
            // If it's not mailing country and it has a domain list, the data type is modal
            if ("mailing_country".equals(attribute.getName()) || attribute.getMetaData().getDomain() == null || attribute.getMetaData().getDomain().getList().isEmpty()) {
                // Example: type "date" becomes DATE and yields its ordinal. A type string with no
                // matching constant makes valueOf throw IllegalArgumentException, which is caught
                // below.
                return StellarNewProfile.DataType.valueOf(attribute.getMetaData().getType().toUpperCase(Locale.US)).ordinal();
            }

            return StellarNewProfile.DataType.valueOf(StellarNewProfile.DataType.MODAL.toString()).ordinal();
        } catch (IllegalArgumentException e) {
            // Rows with this type match none of the ordinal checks in onTextChanged and in bind,
            // so they store the raw text and get the plain text input type.
            return -1;
        }

    }

    /**
     * Holds the holder made by the most recent create call; it is reset to null at the start of
     * each one.
     */
    protected ProfileViewHolder lastHolder;

    @Override
    protected ProfileViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }

    protected ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {
        // Relies on viewType being an ordinal produced by getItemViewType. An unknown type (-1) is
        // shown as a plain text field.
        StellarNewProfile.DataType viewTypes = viewType < 0 ? StellarNewProfile.DataType.STRING : StellarNewProfile.DataType.values()[viewType];
        ProfileFieldView profileView = null;
        lastHolder = null;
        // Default keyboard; only the number, email and phone cases change it before it is applied
        // below.
        int inputTypes = InputType.TYPE_CLASS_TEXT;
        switch (viewTypes) {
            case STRING:
                profileView = new StellarProfileEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case GENDER:
                profileView = new StellarGenderEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case INTEGER:
            case DECIMAL:
                profileView = new StellarProfileEditText(parent.getContext(), null);
                // INTEGER and DECIMAL both get the number keyboard, and the bind step sets the
                // same type again.
                inputTypes = InputType.TYPE_CLASS_NUMBER;
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case DATE:
                profileView = new StellarDateEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case EMAIL:
                inputTypes = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                profileView = new StellarProfileEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case POSTAL_CODE:
                profileView = new StellarProfileEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case PHONE:
                inputTypes = InputType.TYPE_CLASS_PHONE;
                profileView = createPhoneView(parent);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case URL:
                profileView = new StellarProfileEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            case BOOLEAN:
                profileView = new StellarProfileBooleanView(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            // All three types share one combined country/state row. Its two watchers write to the
            // saved mailing pair rather than to a row position.
            case COUNTRY:
            case MAILING_STATE:
            case MAILING_COUNTY:
                CountryStateView countryStateView = new CountryStateView(parent.getContext(), null);

                profileView = countryStateView;
                countryStateView.addStateWatcher(new CountryStateWatcher("state", countryStateView));
                countryStateView.addCountryWatcher(new CountryStateWatcher("country", countryStateView));

                lastHolder = new CountryStateViewHolder(prepareView(profileView));
                break;
            case MODAL:
                profileView = new ProfileListEditText(parent.getContext(), null);
                lastHolder = new ProfileViewHolder(prepareView(profileView));
                break;
            // An unmatched type only logs, and because lastHolder was cleared above the returned
            // holder is null.
            default:
                Log.e(TAG, "Unknown viewType in onCreateViewHolder()");
        }
        if (profileView != null) {
            // Applied after the switch, so each case only needs to choose the values.
            profileView.setInputType(inputTypes);
            profileView.setUseLabelAsHint(useLabelAsHint);
        }

        return lastHolder;
    }

    @Override
    protected void bindNormalViewHolder(ProfileViewHolder holder, int position) {
        Model.ProfileAttribute attributeRowItem = getItemAt(position);
        // The combined row binds from the saved mailing pair and the pick lists rather than from
        // this position's item, and it gets no per-position listener.
        if(holder.editView instanceof CountryStateView) {
            ((CountryStateView) holder.editView).bindValues(mailingCountry, mailingState, countryList, stateList);
            return;
        }
        // A recycled holder still carries the listeners of the row it showed before. They go
        // before initialize sets this row's value, which would otherwise notify them and write it
        // into that earlier row's attribute.
        if (holder.editView instanceof StellarProfileEditText) {
            ((StellarProfileEditText) holder.editView).removeTextChangedListeners();
        } else if (holder.editView instanceof StellarProfileBooleanView) {
            ((StellarProfileBooleanView) holder.editView).removeOnCheckChangedListener();
        }
        holder.editView.initialize(attributeRowItem.getValue(), attributeRowItem.getMetaData());

        // Fires on every bind, so the list is reported even when the user has edited nothing.
        if(listener != null) {
            listener.onAttributesChanged(getUpdatedAttributes());
        }

        if (holder.editView instanceof ProfileListEditText) {
            // Every entry of every domain map becomes a display value, in map order.
            List<String> values = flattenValues(attributeRowItem.getMetaData().getDomain().getList());

            if (!values.isEmpty()) {
                ((ProfileListEditText) holder.editView).setDataList(values);
                // The listener stores its position, so each value it writes goes to the attribute
                // at that index of the list.
                TextChangeListener textChangeListener = new TextChangeListener();
                textChangeListener.setPosition(position);
                ((ProfileListEditText) holder.editView).addTextChangedListener(textChangeListener);

            }
        } else if (holder.editView instanceof StellarDateEditText) {
            // The date view's getServerDate supplies the stored value, not the displayed text.
            DateTextWatcher dateTextWatcher = new DateTextWatcher((StellarDateEditText) holder.editView);
            dateTextWatcher.setPosition(position);
            ((StellarDateEditText) holder.editView).addTextChangedListener(dateTextWatcher);

        } else if (holder.editView instanceof StellarProfileEditText) {
            TextChangeListener textChangeListener = new TextChangeListener();
            textChangeListener.setPosition(position);
            ((StellarProfileEditText) holder.editView).addTextChangedListener(textChangeListener);
            // This runs on every bind, so the input type set here matches the one chosen at
            // creation.
            int viewType = getItemViewType(position);
            if (viewType == StellarNewProfile.DataType.PHONE.ordinal()) {
                holder.editView.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (viewType == StellarNewProfile.DataType.INTEGER.ordinal() || viewType == StellarNewProfile.DataType.DECIMAL.ordinal()) {
                holder.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (viewType == StellarNewProfile.DataType.EMAIL.ordinal()) {
                holder.editView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                holder.editView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

        } else if (holder.editView instanceof StellarProfileBooleanView) {
            // Tied to this position in the same way as the text listeners.
            BooleanChangeListener booleanChangeListener = new BooleanChangeListener();
            booleanChangeListener.setPosition(position);
            ((StellarProfileBooleanView) holder.editView).setOnCheckChangedListener(booleanChangeListener);

        }
        // Both resource flags being true is a configuration error and throws; either flag alone
        // disables typing in the inner country field.
        if (holder.editView instanceof StellarCountryEditText) {
            boolean forceCountryModalCAN = activity.getResources().getBoolean(BoolRes.force_show_canada_modal);
            boolean forceCountryModalUSA = activity.getResources().getBoolean(R.bool.force_show_united_states_modal);
            if (forceCountryModalUSA && forceCountryModalCAN) {
                throw new IllegalStateException("Must only force show one country modal");
            }
            if (forceCountryModalUSA || forceCountryModalCAN) {
                ((StellarCountryEditText) holder.editView).mEditText.setEnabled(false);
            }
        }
    }

    /**
     * Protected, so a subclass can return a different phone view.
     */
    protected StellarPhoneEditText createPhoneView(ViewGroup parent) {
        return new StellarPhoneEditText(parent.getContext(), null);
    }

    /**
     * Every ProfileFieldView passed in must also be a View because of the cast. Rows fill the
     * width and wrap their height.
     */
    protected View prepareView(ProfileFieldView profileView) {
        profileView.setIsInEditMode(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = (View) profileView;
        view.setLayoutParams(params);
        return view;
    }

    protected static class CountryStateViewHolder extends ProfileViewHolder {
        public CountryStateViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof CountryStateView) {
                editView = (CountryStateView) itemView;
            }
        }
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        public ProfileFieldView editView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ProfileFieldView) {
                editView = (ProfileFieldView) itemView;
            }

            // These fixed ids let the text listeners find the country, state and phone fields
            // through ViewUtils.findView on the activity.
            if (itemView instanceof StellarCountryEditText) {
                itemView.setId(R.id.mailing_country_edit_text);
            }

            if (itemView instanceof StellarStateEditText) {
                itemView.setId(R.id.mailing_state_edit_text);
            }

            if (itemView instanceof StellarPhoneEditText) {
                itemView.setId(R.id.mobile_phone_edit_text);
            }
        }
    }

    /**
     * Blanks the state field when the country changes, so a state from the old country doesn't
     * stay shown.
     */
    private void clearStateText() {
        StellarStateEditText stateText = (StellarStateEditText) ViewUtils.findView(activity, R.id.mailing_state_edit_text);
        if (stateText != null) {
            // Setting the text fires the text watchers attached to the inner field, just as a user
            // edit would.
            stateText.mEditText.setText("");
        }
    }

    public class TextChangeListener implements TextWatcher {
        private int position;

        /**
         * Set once per bind; onTextChanged reads it on each keystroke to pick both the row type
         * and the attribute to update.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Used when no country field can be found: the forced-country resource flags choose the US
         * or Canadian lists, and with neither set the raw text is stored.
         */
        private void updateStateValue(CharSequence s) {
            boolean forceCountryModalCAN = activity.getResources().getBoolean(BoolRes.force_show_canada_modal);
            boolean forceCountryModalUSA = activity.getResources().getBoolean(BoolRes.force_show_united_states_modal);
            if (forceCountryModalUSA && forceCountryModalCAN) {
                throw new IllegalStateException("Must only force show one country modal");
            }
            if (forceCountryModalUSA) {
                String[] stateCodeArray = activity.getApplicationContext().getResources().getStringArray(R.array.usstate_code_array);
                String[] stateValueArray = activity.getApplicationContext().getResources().getStringArray(R.array.usstate_value_array);
                // Maps the typed display name to its code; a name that is not in the list stores
                // an empty string.
                String stateCode = mapCodeToValue(s.toString(), stateCodeArray, stateValueArray);
                getItemAt(position).setValue(stateCode);
            } else if (forceCountryModalCAN) {
                String[] stateCodeArray = activity.getApplicationContext().getResources().getStringArray(R.array.canadastate_code_array);
                String[] stateValueArray = activity.getApplicationContext().getResources().getStringArray(R.array.canadastate_value_array);
                String stateCode = mapCodeToValue(s.toString(), stateCodeArray, stateValueArray);
                getItemAt(position).setValue(stateCode);
            } else {
                getItemAt(position).setValue(s.toString());
            }
        }

        /**
         * Picks the code/value lists by the country field's code, "US" or "CA"; any other country
         * stores the raw text.
         */
        private void updateStateValueByCountry(CharSequence s, StellarCountryEditText countryText) {
            // getCountryCode must not return null here, since equals is called on its result.
            if (countryText.getCountryCode().equals("US")) {
                String[] stateCodeArray = activity.getApplicationContext().getResources().getStringArray(R.array.usstate_code_array);
                String[] stateValueArray = activity.getApplicationContext().getResources().getStringArray(R.array.usstate_value_array);
                String stateCode = mapCodeToValue(s.toString(), stateCodeArray, stateValueArray);
                getItemAt(position).setValue(stateCode);
            } else if (countryText.getCountryCode().equals("CA")) {
                String[] stateCodeArray = activity.getApplicationContext().getResources().getStringArray(R.array.canadastate_code_array);
                String[] stateValueArray = activity.getApplicationContext().getResources().getStringArray(R.array.canadastate_value_array);
                String stateCode = mapCodeToValue(s.toString(), stateCodeArray, stateValueArray);
                getItemAt(position).setValue(stateCode);
            } else {
                getItemAt(position).setValue(s.toString());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The row type is recomputed from the attribute on each call, so the branch follows
            // the attribute's current metadata, not the view's class.
            if (getItemViewType(position) == StellarNewProfile.DataType.GENDER.ordinal() || getItemViewType(position) == StellarNewProfile.DataType.MODAL.ordinal()) {

                // Get the attribute, then the domain list, put it into a map
                List<Map<String, String>> domainListItem = getItemAt(position).getMetaData().getDomain() == null ? null : getItemAt(position).getMetaData().getDomain().getList();
                Map<String, String> modalMap = new HashMap<>();

                // Create a map with key => domain_name, value => domain_value
                if (domainListItem != null) {
                    for (int i = 0; i < domainListItem.size(); i++) {
                        Map<String, String> domainName = domainListItem.get(i);
                        // Only the first entry of each domain map is used, with its key as the
                        // stored code and its value as the display text. Example:
                        // [{"M":"Male"},{"F":"Female"}] gives M→Male and F→Female.
                        Map.Entry<String, String> entry = domainName.entrySet().iterator().next();

                        if (entry != null) {
                            modalMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }

                // With no domain values the raw text is stored. Otherwise it stays "" when the text
                // matches no display value, so a partial or cleared entry stores "". If two keys
                // share a display value, HashMap iteration order decides which key is kept.
                String domainCode = modalMap.isEmpty() ? s.toString() : "";

                // Iterate, get value -> code pair
                Iterator it = modalMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry)it.next();
                    String domainValue = pair.getKey();

                    // Example: with M→Male and F→Female, the text "Female" sets domainCode to "F".
                    if (pair.getValue().equals(s.toString())) {
                        domainCode = domainValue;
                    }
                }

                getItemAt(position).setValue(domainCode);

            } else if (getItemViewType(position) == StellarNewProfile.DataType.MAILING_STATE.ordinal()) {
                //if there is a state, get the country edit text, if there is get the text.
                StellarCountryEditText countryText = (StellarCountryEditText) ViewUtils.findView(activity, R.id.mailing_country_edit_text);
                if (countryText != null) {
                    updateStateValueByCountry(s, countryText);

                } else {
                    updateStateValue(s);
                }
            } else if (getItemViewType(position) == StellarNewProfile.DataType.COUNTRY.ordinal()) {
                clearStateText();
                getItemAt(position).setValue(s.toString());
            } else if (getItemViewType(position) == StellarNewProfile.DataType.PHONE.ordinal()) {
                // When the phone view is found, its getPhoneNumber value is stored in preference
                // to the raw text.
                StellarPhoneEditText phoneText = (StellarPhoneEditText) ViewUtils.findView(activity, R.id.mobile_phone_edit_text);
                if (phoneText != null) {
                    getItemAt(position).setValue(phoneText.getPhoneNumber());
                } else {
                    getItemAt(position).setValue(s.toString());
                }
            } else {
                // The remaining text types, such as string, email, URL and number rows, store the
                // text as typed.
                getItemAt(position).setValue(s.toString());
            }

            // Every edit handled here reports the full updated list.
            if (listener != null) {
                listener.onAttributesChanged(getUpdatedAttributes());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Returns the code at the index of the matching value, or an empty string if none matches.
     *
     * @param targetValue - The value you want the code for
     */
    public String mapCodeToValue(String targetValue, String[] codes, String[] values) {
        // Codes and values are parallel arrays, and the index of the first equal value picks the
        // code, so codes must be at least as long as values. Example: values {"Ontario","Quebec"},
        // codes {"ON","QC"}, target "Quebec" gives "QC".
        String code = "";
        for (int i = 0; i < values.length; i++) {
            // targetValue must not be null.
            if (targetValue.equals(values[i])) {
                code = codes[i];
                break;
            }
        }
        return code;
    }

    public class BooleanChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Stores "true" or "false"; unlike the text listener, it doesn't notify the change
            // listener.
            getItemAt(position).setValue(String.valueOf(isChecked));
        }
    }

    public class DateTextWatcher implements TextWatcher {
        private int position;
        private StellarDateEditText dateView;

        public DateTextWatcher(StellarDateEditText dateView) {
            this.dateView = dateView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit and, like the boolean listener, doesn't notify the change
            // listener.
            getItemAt(position).setValue(dateView.getServerDate());
        }
    }

    public class CountryStateWatcher implements TextWatcher {
        /**
         * Either "country" or "state"; any other name updates nothing but still notifies the
         * listener.
         */
        private String fieldName;
        private CountryStateView countryView;

        public CountryStateWatcher(String fieldName, CountryStateView countryView) {
            this.fieldName = fieldName;
            this.countryView = countryView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selector's code is preferred; when it is empty, the typed text is stored
            // instead.
            if("country".equals(fieldName) && mailingCountry != null) {
                String value = countryView.getCountryCode();
                if(!TextUtils.isEmpty(value)) {
                    mailingCountry.setValue(value);
                } else {
                    mailingCountry.setValue(s.toString());
                }
            } else if("state".equals(fieldName) && mailingState != null) {
                String value = countryView.getStateCode();
                if(!TextUtils.isEmpty(value)) {
                    mailingState.setValue(value);
                } else {
                    mailingState.setValue(s.toString());
                }
            }


            if (listener != null) {
                // Both fields report through the same listener, with the saved pair at the end of
                // the list.
                listener.onAttributesChanged(getUpdatedAttributes());
            }
        }
    }

    public List<Model.ProfileAttribute> getUpdatedAttributes() {
        // Works on a copy, so the adapter's own list and its order are left unchanged.
        List<Model.ProfileAttribute> attributes =  new ArrayList<>(getDataList());
        List<Model.ProfileAttribute> filteredAttributes = new ArrayList<>();
        for(Model.ProfileAttribute mailingAttribute: attributes) {
            // Mailing entries still in the list are skipped and the saved pair is appended last,
            // country before state, so each appears only once. Example: [name, mailing_country,
            // phone] with both saved gives [name, phone, country, state].
            if("mailing_country".equals(mailingAttribute.getName()) || "mailing_state".equals(mailingAttribute.getName())) {
                continue;
            } else {
                filteredAttributes.add(mailingAttribute);
            }
        }

        // A missing member of the pair is left out rather than added as null.
        if(mailingCountry != null) {
            filteredAttributes.add(mailingCountry);
        }

        if(mailingState != null) {
            filteredAttributes.add(mailingState);
        }
        return filteredAttributes;
    }

    /**
     * Transforms a List<Map<String, String>> into a list of values
     *
     * @return List<String> containing values of the map
     */
    private List<String> flattenValues(List<Map<String, String>> list) {
        List<String> values = new ArrayList<>();

        // Unlike onTextChanged, this takes every entry of each map, not only the first.
        for (Map<String, String> map : list) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                values.add(entry.getValue());
            }
        }

        return values;
    }

    /**
     * Receives the list built by getUpdatedAttributes.
     */
    public interface AttributesChangedListener {
        void onAttributesChanged(List<Model.ProfileAttribute> attributeList);
    }
}
