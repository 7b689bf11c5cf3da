/*
 * Hosts a challenge that asks the member to update profile attributes or preferences, showing
 * either kind in one RecyclerView and sending the answer through UpdateChallengePresenter.
 * createPresenter reads the challenge JSON and response id from the arguments, and the presenter
 * then calls back showProfileAttributes or showPreferences, which install the matching adapter.
 * Edits come back through onAttributesChanged, onPreferenceChanged and the preference picker
 * result in onActivityResult. The submit button runs an age check before the presenter submits,
 * and subclasses supply the profile adapter by overriding createProfileAdapter.
 */
package com.prinevel.challenge.ui.profile;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.challenge.ui.challenges.OnErrorListener;
import com.prinevel.preferences.core.StellarPreferences;
import com.prinevel.preferences.ui.PreferencesAdapter;
import com.prinevel.profile.core.StellarNewProfile;

import app.mvp.loading.LoadingFragment;
import app.util.DateHelper;
import app.resources.ArrayRes;
import app.resources.IntegerRes;
import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UpdateChallengeFragment extends
        LoadingFragment<UpdateChallengeView, UpdateChallengePresenter<UpdateChallengeView>>
        implements
        UpdateChallengeView,
        PreferencesAdapter.PreferenceListener,
        ProfileAttributeAdapter.AttributesChangedListener,
        AnalyticsTracker.ActivityScreenListener {

    private static final String RESPONSE_ID_ARG = "ResponseId";

    protected Button submitButton;

    protected StellarChallenges.Model.Challenge challenge;

    protected RecyclerView recyclerView;

    protected ProgressDialog responseProgressDialog;

    /**
     * Taken from the ResponseId argument, -1 when that argument is absent, and passed to whichever
     * presenter constructor is chosen.
     */
    protected int responseId;

    /**
     * These four picker values are kept by onActivityResult so the selection can be applied again
     * once preferences have been loaded.
     */
    private String preferenceName;

    private ArrayList<String> existingSelectedPreferences;

    private ArrayList<String> userEnteredPreferences;

    private ArrayList<String> preferenceOptions;

    private List<StellarNewProfile.Model.Datum> profileMetadata;

    private StellarNewProfile.Model.Profile profile;

    private List<StellarPreferences.Model.Preference> preferences;

    protected List<String> profileRequiredFields;

    protected PreferencesAdapter preferencesAdapter;

    protected ProfileAttributeAdapter profileAttributeAdapter;

    /**
     * False only while a picker result is waiting because the presenter had no preferences yet;
     * showPreferences then applies it and sets this back to true.
     */
    protected boolean hasAppliedPrefs = true;

    /**
     * Receives the serialized preference when the fragment was opened with the from_dialog
     * argument; onPreferenceClicked calls it instead of starting the picker.
     */
    protected OnErrorListener preferenceResultHandler;

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void refreshOptionsMenu() {
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_update_profile_challenge;
    }

    @Override
    protected UpdateChallengePresenter createPresenter() {
        // The arguments must hold the challenge as JSON under Challenge; a missing ResponseId
        // gives -1.
        Bundle extras = getArguments();

        String challengeString = extras.getString("Challenge");
        responseId = extras.getInt(RESPONSE_ID_ARG, -1);

        if (challengeString != null) {
            challenge = new Gson()
                    .fromJson(challengeString, StellarChallenges.Model.Challenge.class);
        }

        // Delay, read from an integer resource, that the presenter waits before broadcasting
        // completion.
        int delayMs = getResources().getInteger(IntegerRes.bds_delay);
        // With profile data and metadata both held, the presenter shows the profile without
        // fetching; with preferences held, it shows those; otherwise loadData fetches data
        // according to the challenge subtype.
        if (profileMetadata != null && profile != null) {
            return new UpdateChallengePresenter<>(getContext(), challenge, profileMetadata, profile, responseId, delayMs);
        } else if (preferences != null) {
            return new UpdateChallengePresenter<>(getContext(), challenge, preferences, responseId, delayMs);
        }
        return new UpdateChallengePresenter<>(getContext(), challenge, responseId, delayMs);
    }

    @Override
    public void showProgress() {
        responseProgressDialog = ProgressDialog.show(getContext(), null,
                getString(R.string.challenge_response_progress_message));
    }

    @Override
    public void showSubmitError(String error) {
        // Closes the progress dialog from showProgress, if it is still up, before the failure
        // message appears.
        if (responseProgressDialog != null && responseProgressDialog.isShowing()) {
            responseProgressDialog.dismiss();
        }
        ChallengeUtils.showSimpleDialog(getActivity(),
                getString(R.string.challenge_response_failure_title),
                error,
                false);
    }

    @Override
    public void showIncompleteProfileError(String unsetFields) {
        String message = getString(R.string.error_incomplete_attributes_profile_response);
        AlertUtils.showMessage(getActivity(), message, false);
    }

    @Override
    public void showPreferences(List<StellarPreferences.Model.Preference> preferenceListTobeShown) {
        // Replaces whatever adapter the list held, so the same RecyclerView shows either
        // preferences or profile attributes.
        preferencesAdapter = createPreferencesAdapter(preferenceListTobeShown);
        recyclerView.setAdapter(preferencesAdapter);
        refreshOptionsMenu();
        // A picker result that arrived before preferences existed is applied now, using the values
        // stored in onActivityResult.
        if (!hasAppliedPrefs) {
            getPresenter().updateSelectedPreferences(preferenceName, preferenceOptions, existingSelectedPreferences, userEnteredPreferences);
            hasAppliedPrefs = true;
        }
    }

    @Override
    public void showProfileAttributes(List<StellarChallenges.Model.ProfileAttribute> attributes) {
        // Collects the attributes listed in the profile fields resource; the adapter still gets the full list.
        List<StellarChallenges.Model.ProfileAttribute> requiredAttributes = new ArrayList<>();
        for (int index = 0; index < attributes.size(); index++) {
            for (String field : profileRequiredFields) {
                if (attributes.get(index).getName().equals(field)) {
                    requiredAttributes.add(attributes.get(index));
                    break;
                }
            }
        }
        profileAttributeAdapter = createProfileAdapter(attributes);
        recyclerView.setAdapter(profileAttributeAdapter);
        refreshOptionsMenu();
    }

    @Override
    public void onPreferenceClicked(StellarPreferences.Model.Preference preference) {
        // The preference travels as Gson JSON, either to the handler or as the pref extra of the
        // picker Intent.
        String prefString = new Gson().toJson(preference);
        Bundle extras = getArguments();
        if(extras.getBoolean("from_dialog")) {
            preferenceResultHandler.onError(prefString);
        } else {
            Intent intent = new Intent();
            intent.putExtra("pref", prefString);
            intent.setAction(ActionIntents.getPreferenceListAction(getActivity()));
            // Request code 1000 is the one onActivityResult checks before reading the picked
            // selection.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onPreferenceChanged(String preferenceName, String selectedValue) {
        // Forwards the adapter's choice; the presenter splits the string on comma and space into a
        // list.
        getPresenter().setPreferenceSelection(preferenceName, selectedValue);
    }

    protected PreferencesAdapter createPreferencesAdapter(List<StellarPreferences.Model.Preference> preferenceList){
        return new PreferencesAdapter(this, preferenceList);
    }

    /**
     * Subclasses return their own adapter; this base version throws, so showProfileAttributes
     * works only in a subclass that overrides it.
     */
    protected ProfileAttributeAdapter createProfileAdapter(List<StellarChallenges.Model.ProfileAttribute> profileAttributes) {
        throw new NullPointerException();
    }

    @Override
    public void notifyPreferencesChanged() {
        // Relies on showPreferences having already set the adapter.
        preferencesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showIncompletePreferenceError(String unsetFields) {
        String message = getString(R.string.error_incomplete_attributes_preference_response);
        AlertUtils.showMessage(getActivity(), message, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the picker launched with request code 1000 and returned with RESULT_OK
        // are read.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (data != null) {
                preferenceName = data.getExtras().getString("prefs_name");
                preferenceOptions = data.getExtras().getStringArrayList("domain_string");
                existingSelectedPreferences = data.getExtras().getStringArrayList("selected_list");
                userEnteredPreferences = data.getExtras().getStringArrayList("user_string");
                // The presenter returns false when its preferences are not loaded yet, so
                // hasAppliedPrefs stays false and showPreferences applies the stored values later.
                hasAppliedPrefs = getPresenter().updateSelectedPreferences(preferenceName, preferenceOptions, existingSelectedPreferences, userEnteredPreferences);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_content_view);

        submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitResponse();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Attribute names from a string-array resource, read by showProfileAttributes.
        profileRequiredFields = Arrays.asList(getResources().getStringArray(ArrayRes.profile_fields_array));
        return view;
    }

    @Override
    public void onAttributesChanged(List<StellarChallenges.Model.ProfileAttribute> attributes) {
         // Enables submit only when every non-optional attribute has a non-empty value. With
         // first_name filled and a required city empty, the button ends up disabled; an empty list
         // leaves it enabled.
         submitButton.setEnabled(true);
         for (StellarChallenges.Model.ProfileAttribute attribute : attributes) {
             if(TextUtils.isEmpty(attribute.getValue()) && !attribute.isOptional()){
                 submitButton.setEnabled(false);
                 return;
             }
         }
    }

    protected void submitResponse() {
        hideKeyboard();
        // Copies the adapter's edited attributes into the presenter first, because both the
        // birthdate check and submit read the presenter's list.
        if (challenge != null && challenge.getResponseSettingJson() != null) {
            JsonElement subtypeElement = challenge.getResponseSettingJson().get("subtype");
            if (subtypeElement != null) {
                String subtype = subtypeElement.getAsString();
                if ("member_attribute".equals(subtype) && profileAttributeAdapter != null) {
                    getPresenter().setProfileAttributes(profileAttributeAdapter.getUpdatedAttributes());
                }
            }
        }

        // Null for preference challenges or when there is no birthdate attribute, and empty when
        // the date could not be parsed; either case skips the age check. Otherwise the value is
        // yyyy-MM-dd.
        String birthdate = getPresenter().getAttributeValue("birthdate");


        if (!TextUtils.isEmpty(birthdate)) {
            // With a minimum of 18, a birthdate 17 years back blocks the submit with a dialog,
            // while 18 or more years submits.
            int age = (int) DateHelper.yearsSince(birthdate);
            int minimumAge  = getResources().getInteger(IntegerRes.age_profile_minimum);
            if (age < minimumAge) {
                AlertUtils.showDialog(getActivity(), R.string.update_failed, R.string.update_age_restricted, true);
            } else {
                getPresenter().submit();
            }
        } else {
            getPresenter().submit();
        }
    }

}
