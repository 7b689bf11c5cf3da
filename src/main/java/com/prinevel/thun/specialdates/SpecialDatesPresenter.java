/*
 * Base presenter for special-date screens. It loads the member profile and the special-date
 * challenges, and writes special dates back to the profile as JSON under the "special_dates"
 * attribute. Each load or update goes through an asynchronous listener. Successes reach the
 * overridable hooks `onProfileReceived`, `onChallengesReceived` and `onProfileUpdated`, and every
 * failure is passed to `getView().showError`. The two protected fields stay null until their load
 * callback has run, so subclasses should read them only from those hooks or later.
 */
package com.prinevel.thun.specialdates;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.profile.ThunProfile;

import app.ui.refresh.RefreshPresenter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpecialDatesPresenter<V extends SpecialDatesView> extends RefreshPresenter<V> {

    /**
     * Map from special-date id to that date's field map, taken from the last profile received.
     */
    protected HashMap<String, HashMap<String, String>> profileSpecialDates;
    protected List<StellarChallenges.Model.Challenge> challenges;

    /**
     * Serializes the id-to-fields map as a JSON object. When `replace` is true, a top-level
     * "_replace": true entry is added beside the ids.
     */
    private String toJson(HashMap<String, HashMap<String, String>> specialDates, boolean replace){
        JSONObject jsonData = new JSONObject(specialDates);
        if(replace) {
            try {
                jsonData.put("_replace", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonData.toString();
    }
    /**
     * Sends the JSON as the single profile attribute "special_dates". Success triggers
     * `onProfileUpdated` and failure reaches the view's error display.
     */
    private void updateProfile(String json){
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("special_dates", json);
        ThunProfile.updateProfile(attrs, new ThunProfile.ThunUpdateProfileListener() {
            @Override
            public void success(ThunProfile.MemberAttributes attrs) {
                onProfileUpdated();
            }

            @Override
            public void failure(String error) {
                getView().showError(error);
            }
        });
    }
    /**
     * Sends one date without the replace flag. For example, id "7" with map {k:v} is sent as
     * {"7":{"k":"v"}}.
     */
    protected void saveSpecialDate(String id, HashMap<String, String> map){

        HashMap<String, HashMap<String, String>> specialDatesMap = new HashMap<>();
        specialDatesMap.put(id , map);
        String json = toJson(specialDatesMap, false);
        updateProfile(json);
    }

    protected void loadProfile(boolean refresh){
        ThunProfile.ThunProfileReceivedListener listener = new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile profile) {
                onProfileReceived(profile);
            }

            @Override
            public void failure(String error) {
                getView().showError(error);
            }
        };
        // `refresh` selects `ThunProfile.refreshProfile`; otherwise `ThunProfile.getProfile` is
        // used. Both report to the same listener.
        if(refresh)
            ThunProfile.refreshProfile(listener);
        else
            ThunProfile.getProfile(listener);
    }

    protected void loadChallenges(){
        // The response is handed to `onChallengesReceived`, which subclasses can override to
        // react.
        StellarChallenges.getChallenges(false, 1, "internal_name",
                "asc",
                "specialdates", new StellarChallenges.ChallengesReceivedListener() {
                    @Override
                    public void success(StellarChallenges.Model.Challenges response) {
                        SpecialDatesPresenter.this.onChallengesReceived(response);
                    }

                    @Override
                    public void failure(String error) {
                        getView().showError(error);
                    }
                });
    }

    /**
     * Overrides must call super to keep `profileSpecialDates` filled.
     */
    protected void onProfileReceived(ThunProfile.Profile profile) {
        this.profileSpecialDates = profile.getSpecialDates();
    }

    protected void onChallengesReceived(StellarChallenges.Model.Challenges response){
        challenges = response.getChallenges();
    }

    /**
     * Sends the whole map with the "_replace" flag set, unlike `saveSpecialDate`, which sends a
     * single entry without it.
     */
    protected void replaceSpecialDates(HashMap<String, HashMap<String, String>> specialDates){
        String json = toJson(specialDates, true);
        updateProfile(json);
    }

    /**
     * Hook run after a successful profile update; it does nothing unless a subclass overrides it.
     */
    protected void onProfileUpdated() {
        // override
    }

}
