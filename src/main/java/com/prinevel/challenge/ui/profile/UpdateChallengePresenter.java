/*
 * Drives a challenge whose response settings ask the member to update profile attributes or
 * preferences, as chosen by the subtype read in the constructor. loadData either shows data passed
 * to a constructor or requests it. For attributes, it fetches metadata and the profile, and
 * displayProfile maps the challenge attributes onto profile fields once both have arrived. For
 * preferences, it keeps only those the challenge names. The view edits the shared lists, and
 * submit checks required values, builds the answer and posts it, broadcasting completion after a
 * delay on success.
 */
package com.prinevel.challenge.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.preferences.core.StellarPreferences;
import com.prinevel.profile.core.StellarNewProfile;

import org.apache.commons.lang3.reflect.FieldUtils;

import app.mvp.loading.ContentPresenter;
import app.core.ui.util.CountryUtils;
import app.util.DateHelper;
import app.util.LocalBroadcaster;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateChallengePresenter<T extends UpdateChallengeView> extends ContentPresenter<T> {
    protected Context context;
    /**
     * Default of three seconds, replaced by the value every constructor receives.
     */
    protected int delayMs = 3 * 1000;
    protected StellarNewProfile.Model.Profile profile;
    protected List<StellarNewProfile.Model.Datum> profileMetadata;
    private StellarChallenges.Model.Challenge challenge;
    private String responseType;
    private StellarChallenges.Model.UpdateProfileResponseSetting profileSetting;
    /**
     * Challenge attributes for a member_attribute challenge. The view replaces this list through
     * setProfileAttributes before submit, and mapProfileAttributes fills values and metadata in
     * place.
     */
    protected List<StellarChallenges.Model.ProfileAttribute> attributes;
    /**
     * Null until fetched or passed in; setPreferenceSelection and updateSelectedPreferences return
     * false while it is null.
     */
    private List<StellarPreferences.Model.Preference> preferences;
    private StellarChallenges.Model.UpdatePreferenceResponseSetting preferenceSetting;
    private List<StellarChallenges.Model.PreferenceAttribute> preferenceAttributes;

    /**
     * Marks each metadata entry required when the challenge lists a non-optional attribute of the
     * same name, ignoring case, then tries to render; rendering waits if the profile has not
     * arrived.
     */
    StellarNewProfile.ProfileMetadataReceivedListener profileMetadataListener = new StellarNewProfile.ProfileMetadataReceivedListener() {
        @Override
        public void failure(String errorMessage) {
            getView().showError();
            profileMetadata = null;
        }

        @Override
        public void success(List<StellarNewProfile.Model.Datum> metadata) {
            profileMetadata = metadata;
            if (profileSetting != null && profileSetting.getAttributes() != null) {
                for (StellarNewProfile.Model.Datum datum : profileMetadata) {
                    for (StellarChallenges.Model.ProfileAttribute attribute : profileSetting.getAttributes()) {
                        if (datum.getName().equalsIgnoreCase(attribute.getName())) {
                            datum.setRequired(!attribute.isOptional());
                        }
                    }
                }
            }
            displayProfile();
        }
    };

    public UpdateChallengePresenter(Context context,
                                    StellarChallenges.Model.Challenge challenge,
                                    int responseId,
                                    int delayMs) {
        this.context = context;
        this.challenge = challenge;

        // Requires response settings with a subtype. Any other subtype leaves both settings null,
        // so submit does nothing and loadData fetches nothing unless data was passed in.
        responseType = challenge.getResponseSettingJson().get("subtype").getAsString();

        switch (responseType) {
            case "member_attribute":
                profileSetting = StellarModule.Controller.deserialize(
                        challenge.getResponseSettingJson(),
                        StellarChallenges.Model.UpdateProfileResponseSetting.class);
                attributes = profileSetting.getAttributes();
                break;

            case "member_preference":
                preferenceSetting = StellarModule.Controller.deserialize(
                        challenge.getResponseSettingJson(),
                        StellarChallenges.Model.UpdatePreferenceResponseSetting.class);
                preferenceAttributes = preferenceSetting.getAttributes();
                break;

            // Leave other types blank here.
        }

        this.delayMs = delayMs;
    }

	public void setProfileAttributes(List<StellarChallenges.Model.ProfileAttribute> attributes) {
		this.attributes = attributes;
	}

    /**
     * Joins with comma and space, then trims the trailing separator: the values Red and Blue give
     * "Red, Blue", and an empty list gives an empty string.
     */
    private String joinValues(List<String> list) {
        if (list.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String s : list) {
            result.append(s).append(", ");
        }
        String resultStr = result.toString();
        return resultStr.substring(0, resultStr.length() - 2);
    }

    /**
     * DateHelper.formatServerDate is tried first, and a non-empty result replaces the input, which
     * is then parsed with the user's date format and written as yyyy-MM-dd. If the user format
     * were dd/MM/yyyy, 05/03/1990 would give 1990-03-05. Empty input or a parse failure gives an
     * empty string.
     */
    private String formatBirthdate(String dateStr) {
        String serverFormat = DateHelper.formatServerDate(dateStr, context);
        if (serverFormat != null && !serverFormat.isEmpty()) {
            dateStr = serverFormat;
        }

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                DateFormat sdf = DateHelper.getUserDateFormat(context);

                Date date = sdf.parse(dateStr);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Collects labels of non-optional attributes with metadata whose trimmed value is empty,
     * joined by comma and space. An empty result means nothing is missing, and attributes without
     * metadata are never reported.
     */
    private String findMissingLabels(List<StellarChallenges.Model.ProfileAttribute> attributes) {
        String labelStr = "";
        if (attributes != null) {
            for (StellarChallenges.Model.ProfileAttribute attribute : attributes) {
                if (attribute.getMetaData() != null && !attribute.isOptional() && TextUtils.isEmpty(attribute.getValue().trim())) {
                    labelStr += attribute.getMetaData().getLabel() + ", ";
                }
            }
        }

        if (labelStr.endsWith(", ")) {
            return labelStr.substring(0, labelStr.length() - 2);
        }
        return labelStr;
    }

    /**
     * Every preference counts as required here: each one with a null or empty selection adds its
     * label.
     */
    private String findUnselectedLabels(List<StellarPreferences.Model.Preference> preferences) {
        String labelStr = "";
        if (preferences != null) {
            for (StellarPreferences.Model.Preference preference : preferences) {
                List<String> selections = preference.getDomain().getSelected();
                if (selections == null || selections.isEmpty()) {
                    labelStr += preference.getLabel() + ", ";
                }
            }
        }

        if (labelStr.endsWith(", ")) {
            return labelStr.substring(0, labelStr.length() - 2);
        }
        return labelStr;
    }

    /**
     * Splits the adapter's string on comma and space, the inverse of joinValues, and stores the
     * list on the first preference with that name, ignoring case. Returns true even when no name
     * matches.
     */
    public boolean setPreferenceSelection(String prefName, String optionsValue) {
        if (preferences == null) {
            return false;
        }
        for (StellarPreferences.Model.Preference preference : preferences) {
            if (preference.getName().equalsIgnoreCase(prefName)) {
                preference.getDomain().setSelected(Arrays.asList(optionsValue.split(", ")));
                break;
            }
        }
        return true;
    }

    @Override
    public void loadData() {
        // Data given to a constructor is shown at once; otherwise it is requested by subtype.
        if (profile != null && profileMetadata != null) {
            displayProfile();
        } else if (preferences != null){
            getView().showPreferences(preferences);
            getView().showContent();
        } else {
            switch (responseType) {
                case "member_attribute":
                    // Both requests run independently and each success calls displayProfile, so
                    // only the second one to arrive finds both values set and renders.
                    StellarNewProfile.getProfileMetadata(profileMetadataListener);
                    refreshProfile();
                    break;

                case "member_preference":
                    refreshPreferences();
                    break;

                // Leave other types blank here.
            }
        }
    }

    /**
     * Matches names ignoring case and returns the first match. A birthdate comes back as
     * yyyy-MM-dd or empty, and null means there is no list or no such attribute.
     */
    public String getAttributeValue(String attributeName) {
        if (attributes == null)
            return null;
        for (StellarChallenges.Model.ProfileAttribute attr : attributes) {
            String value = attr.getValue();
            if (attr.getName().equalsIgnoreCase(attributeName)) {
                if (attributeName.equalsIgnoreCase("birthdate")) {
                    value = formatBirthdate(value);
                }
                return value;
            }
        }
        return null;
    }

    /**
     * Protected so a subclass can supply its own listener. A failure clears the profile, so
     * displayProfile will not render.
     */
    protected StellarNewProfile.ProfileReceivedListener createProfileListener() {
        return new StellarNewProfile.ProfileReceivedListener() {
            @Override
            public void failure(String errorMessage) {
                getView().showError();
                profile = null;
            }

            @Override
            public void success(StellarNewProfile.Model.Profile receivedProfile) {
                profile = receivedProfile;
                displayProfile();
            }

        };
    }

    protected void displayProfile() {
        if (profile != null && profileMetadata != null) {
            getView().showProfileAttributes(
                    mapProfileAttributes(profile, profileMetadata));
            getView().showContent();
        }
    }

    /**
     * For each challenge attribute, scans every field of the profile class found by
     * FieldUtils.getAllFields that has a SerializedName. An attribute is kept when its name and
     * some metadata entry's name both equal that JSON name, ignoring case. Attributes with no such
     * field and entry are left out, and the result keeps the order of attributes. Reads the
     * attributes field rather than a parameter, so it needs a member_attribute challenge.
     */
    protected <P extends StellarNewProfile.Model.Profile> List<StellarChallenges.Model.ProfileAttribute> mapProfileAttributes(P profile,
            List<StellarNewProfile.Model.Datum> metadata) {
        List<StellarChallenges.Model.ProfileAttribute> dataList = new ArrayList<>();
        List<StellarNewProfile.Model.Datum> metadataList = new ArrayList<>(metadata);
        Field[] profileFields = FieldUtils.getAllFields(profile.getClass());
        int l = profileFields.length;
        for (StellarChallenges.Model.ProfileAttribute attribute : attributes) {
            for (int j = 0; j < l; j++) {
                SerializedName jsonFieldName = profileFields[j].getAnnotation(SerializedName.class);
                if (jsonFieldName != null) {
                    String jsonName = jsonFieldName.value();
                    StellarNewProfile.Model.Datum matchedDatum = null;
                    for (StellarNewProfile.Model.Datum datum : metadataList) {
                        if (attribute.getName().equalsIgnoreCase(jsonName) && datum.getName().equalsIgnoreCase(jsonName)) {
                            matchedDatum = datum;
                            break;
                        }
                    }
                    if (matchedDatum == null) {
                        continue;
                    }
                    // Overrides the metadata type for names that need a special input; this match
                    // is case-sensitive, so both Gender spellings are listed.
                    switch (matchedDatum.getName()) {
                        case "mailing_state":
                            matchedDatum.setType(StellarNewProfile.DataType.MAILING_STATE.name());
                            break;
                        case "mailing_postal_code":
                            matchedDatum.setType(StellarNewProfile.DataType.POSTAL_CODE.name());
                            break;
                        case "mailing_country":
                            matchedDatum.setType(StellarNewProfile.DataType.COUNTRY.name());
                            break;
                        case "Gender":
                        case "gender":
                            matchedDatum.setType(StellarNewProfile.DataType.GENDER.name());
                            break;
                        case "county":
                            matchedDatum.setType(StellarNewProfile.DataType.MAILING_COUNTY.name());
                            break;
                    }
                    dataList.add(attribute);
                    // An empty value falls back to the attribute's default before the metadata is
                    // attached.
                    if (TextUtils.isEmpty(attribute.getValue())) {
                        attribute.setValue(attribute.getDefaultValue());
                    }
                    attribute.setMetaData(matchedDatum);
                }
            }
        }

        return dataList;
    }

    public void submit() {
        switch (responseType) {
            case "member_preference":
                // Every preference must have a selection; otherwise the labels go to the view and
                // nothing is sent.
                String unselectedLabels = findUnselectedLabels(preferences);
                if (unselectedLabels.isEmpty()) {
                    getView().showProgress();
                    StellarChallenges stellarChallenges = new StellarChallenges();
                    StellarChallenges.Model stellarModel = stellarChallenges.new Model();
                    StellarChallenges.Model.RequestBody requestBody = stellarModel.new RequestBody();
                    if (preferences != null) {
                        for (StellarPreferences.Model.Preference preference : preferences) {
                            String name = preference.getName();
                            // Multi-select preferences send the selection list, and the others
                            // send it joined, so a single choice X is sent as X.
                            if (preference.isMultiSelect()) {
                                List<String> values = preference.getDomain().getSelected();
                                requestBody.getAnswer().addObject(name, values);
                            } else {
                                String value = joinValues(preference.getDomain().getSelected());
                                requestBody.getAnswer().addObject(name, value);
                            }
                        }
                    }
                    StellarChallenges.submitChallengeResponse(challenge.getId(), requestBody, challengeResponseListener);
                } else {
                    getView().showIncompletePreferenceError(unselectedLabels);
                }
                break;

            case "member_attribute":
                // Required attributes with metadata must be filled, as findMissingLabels checks.
                String missingLabels = findMissingLabels(this.attributes);
                if (missingLabels.isEmpty()) {
                    // The progress dialog opens before the request, and showSubmitError on the
                    // failure path dismisses it.
                    getView().showProgress();
                    Map<String, String> requestBody = new HashMap<>();
                    if (this.attributes != null) {
                        for (StellarChallenges.Model.ProfileAttribute attribute : this.attributes) {
                            String value = attribute.getValue();
                            String type = attribute.getType();
                            String name = attribute.getName();
                            // Date-typed values are sent as yyyy-MM-dd, and mailing_country is
                            // normalized by CountryUtils. A city attribute with value Rome is sent
                            // under the key answer[profile][city].
                            if (type.equalsIgnoreCase(StellarNewProfile.DataType.DATE.toString())) {
                                value = formatBirthdate(value);
                            } else if (name.equals("mailing_country")) {
                                String processedCountry = CountryUtils.normalizeCountry(value);
                                value = processedCountry;
                            }
                            requestBody.put("answer[profile][" + name + "]", value);
                        }
                    }
                    StellarChallenges.submitChallengeResponse(this.challenge.getId(), requestBody, this.challengeResponseListener);
                } else {
                    getView().showIncompleteProfileError(missingLabels);
                }
                break;

            // Leave other types blank here.
        }
    }

    /**
     * On success, the view shows the result and a completion broadcast follows after delayMs; on
     * failure, only the message is reported.
     */
    StellarChallenges.ChallengeResponseReceivedListener challengeResponseListener = new StellarChallenges.ChallengeResponseReceivedListener() {

        @Override
        public void success(StellarChallenges.Model.ChallengeResponse model) {
            getView().showChallengeResult(model.isChallengeRespondable(), model);
            notifyChallengeCompleted();
        }

        @Override
        public void failure(String errorMessage) {
            getView().showSubmitError(errorMessage);
        }
    };

    /**
     * Shows retry results with false as the first argument, then broadcasts completion like the
     * main listener.
     */
    StellarChallenges.RetryChallengeResponseReceivedListener retryChallengeResponseListener =
            new StellarChallenges.RetryChallengeResponseReceivedListener() {

                @Override
                public void success(StellarChallenges.Model.RetryChallengeResponse response) {
                    getView().showRetryResult(false, response);
                    notifyChallengeCompleted();
                }


                @Override
                public void failure(String errorMessage) {
                    getView().showSubmitError(errorMessage);
                }
            };


    protected void notifyChallengeCompleted() {
        // new Handler() uses the calling thread's Looper, so this needs a thread that has one. The
        // broadcast carries the challenge response type under challenge_type_extra.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle broadcastExtras = new Bundle();
                broadcastExtras.putString("challenge_type_extra",
                        challenge.getResponseType());
                LocalBroadcaster.broadcast(
                        context,
                        broadcastExtras);
            }
        }, delayMs);
    }

    /**
     * With preferences given, loadData shows them without fetching.
     */
    public UpdateChallengePresenter(Context context, StellarChallenges.Model.Challenge challenge, List<StellarPreferences.Model.Preference> preferenceList, int responseId, int delayMs) {
        this(context, challenge, responseId, delayMs);
        this.preferences = preferenceList;
    }

    /**
     * With both profile and metadata given, loadData renders them at once.
     */
    public UpdateChallengePresenter(Context context,
                                    StellarChallenges.Model.Challenge challenge,
                                    List<StellarNewProfile.Model.Datum> profileMetadata,
                                    StellarNewProfile.Model.Profile profile,
                                    int responseId,
                                    int delayMs) {
        this(context, challenge, responseId, delayMs);
        this.profileMetadata = profileMetadata;
        this.profile = profile;
    }

    /**
     * Replaces the named preference's selection with the picker's existing list, or clears it when
     * that list is null or empty. The view is told to redraw even if no name matched. Returns
     * false only when preferences are not loaded, which lets the fragment apply the result later.
     */
    public boolean updateSelectedPreferences(String preferenceName, ArrayList<String> options, ArrayList<String> existingSelectedPreferences, ArrayList<String> selectedPreferences) {
        if (preferences == null) {
            return false;
        }

        for (StellarPreferences.Model.Preference preference : preferences) {
            if (preference.getName().equalsIgnoreCase(preferenceName)) {
                if (existingSelectedPreferences != null && !existingSelectedPreferences.isEmpty()) {
                    preference.getDomain().setSelected(existingSelectedPreferences);
                } else {
                    if (preference.getDomain().getSelected() != null) {
                        preference.getDomain().setSelected(new ArrayList<String>());
                    }
                }
                break;
            }
        }

        getView().notifyPreferencesChanged();
        return true;
    }

    private void refreshProfile() {
        StellarNewProfile.refreshProfile(createProfileListener());
    }

    private void refreshPreferences() {
        StellarPreferences.refreshPreferences(preferencesListener);
    }

    /**
     * Keeps only the preferences the challenge names, in the challenge's attribute order, taking
     * the first name match for each; names with no match are dropped.
     */
    StellarPreferences.PreferencesReceivedListener preferencesListener = new StellarPreferences.PreferencesReceivedListener() {
        @Override
        public void failure(String errorMessage) {
            getView().showError();
        }

        @Override
        public void success(List<StellarPreferences.Model.Preference> preferenceList) {
            preferences = new ArrayList<>();
            for (StellarChallenges.Model.PreferenceAttribute attribute : preferenceAttributes) {
                for (StellarPreferences.Model.Preference preference : preferenceList) {
                    if (preference.getName().equalsIgnoreCase(attribute.getName())) {
                        preferences.add(preference);
                        break;
                    }
                }
            }

            getView().showPreferences(preferences);
            getView().showContent();
        }
    };
}
