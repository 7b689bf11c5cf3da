/*
 * Keeps one special date's answers as a map taken from the profile and pairs them with the
 * question definitions. A profile load picks the map, clears the changed flag and loads the
 * challenges; their arrival builds one SpecialDateQuestion per challenge and shows them.
 * updateField edits the map and sets changed. onBackPressed saves through replaceSpecialDates only
 * when changed, and onProfileUpdated then reports the saved map.
 */
package com.prinevel.thun.specialdates.fields;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.specialdates.SpecialDateQuestion;
import com.prinevel.thun.specialdates.SpecialDatesPresenter;
import com.prinevel.thun.profile.ThunProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter to load a list of questions from a special date
 */

public class SpecialDateFieldsPresenter extends SpecialDatesPresenter<SpecialDateFieldsView> {

    /**
     * True after an edit that is not yet saved; each profile delivery resets it and replaces the
     * answer map at the same time.
     */
    boolean changed;
    private HashMap<String, String> specialDates;
    private String specialDateId;

    public SpecialDateFieldsPresenter(String specialDateId) {
        this.specialDateId = specialDateId;
    }

    @Override
    protected void onProfileReceived(ThunProfile.Profile profileData) {
        super.onProfileReceived(profileData);

        specialDates = profileData.getSpecialDates().get(specialDateId);
        changed = false;
        loadChallenges();
    }

    @Override
    protected void onChallengesReceived(StellarChallenges.Model.Challenges challengesData) {
        super.onChallengesReceived(challengesData);

        // Ends a pull-to-refresh started by refreshData.
        if (isRefreshing()) {
            getView().onFinishRefresh(true);
        }

        List<SpecialDateQuestion> items = new ArrayList<>();
        for (StellarChallenges.Model.Challenge challenge: challenges) {
            // Answers are looked up by the challenge's internal name; a question without a stored
            // answer gets null.
            items.add(new SpecialDateQuestion(challenge, specialDates.get(challenge.getInternalName())));
        }

        getView().showFields(items);
        getView().onLoadSuccess();
    }

    @Override
    protected void onProfileUpdated() {

        changed = false;
        getView().showProgress(false);
        getView().onSaved(specialDateId, specialDates);
    }

    @Override
    public void loadData() {
        loadProfile(false);
    }

    public void onBackPressed() {
        if (changed) {
            getView().showProgress(true);

            // The edited map is put back under the same id before the whole set is written.
            profileSpecialDates.put(specialDateId, specialDates);
            super.replaceSpecialDates(profileSpecialDates);

        } else {
            getView().closeScreen();
        }
    }

    public void updateField(String fieldId, String fieldValue){
        specialDates.put(fieldId, fieldValue);
        changed = true;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadProfile(true);
    }
}
