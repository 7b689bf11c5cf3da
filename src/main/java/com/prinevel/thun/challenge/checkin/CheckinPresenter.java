/*
 * Serves CheckinFragment with two challenge requests and reports each outcome through the view.
 * checkinAtLocation sends the coordinates for a challenge and reads the nearest place from the
 * returned challenge's response settings, while submitCheckin sends the chosen place as the
 * answer. Failures of either request go to showError12, and each success ends with showContent.
 * loadData does nothing, so the fragment starts every request.
 */
package com.prinevel.thun.challenge.checkin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.locations.core.StellarPlaces;

import app.mvp.loading.ContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class CheckinPresenter<T extends CheckinView> extends ContentPresenter<T> {

    @Override
    public void loadData() {

    }

    /**
     * A JSON null under "nearest" means no place is nearby; otherwise the value is cast to an
     * object and mapped onto a Place.
     */
    private StellarPlaces.Model.Place getNearestPlace(StellarChallenges.Model.Challenge challenge) {
        JsonElement nearestJson = challenge.getResponseSettingJson().get("nearest");
        if (nearestJson instanceof JsonNull) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) nearestJson;
        return new Gson().fromJson(jsonObject, StellarPlaces.Model.Place.class);
    }

    /**
     * Posts the challenge id, the place id as answer[location_id] and the fixed text "none" as
     * answer[text].
     */
    public void submitCheckin(final int challengeId, final int placeId) {
        Map<String, String> options = new HashMap<>();
        options.put("challenge_id", String.valueOf(challengeId));
        options.put("answer[location_id]", String.valueOf(placeId));
        options.put("answer[text]", "none");
        StellarChallenges.submitChallengeResponse(challengeId, options, new StellarChallenges.ChallengeResponseReceivedListener() {
            @Override
            public void failure(String s) {
                getView().showError12(s);
            }

            @Override
            public void success(StellarChallenges.Model.ChallengeResponse challengeResponse) {
                // showCheckinResult is called before showContent.
                getView().showCheckinResult(challengeResponse);
                getView().showContent();
            }
        });
    }

    public void checkinAtLocation(double latitude, double longitude, final int challengeId) {
        // The coordinates are concatenated into a JSON string, so latitude 45.46 and longitude
        // 9.19 give { "lat": 45.46, "lon": 9.19}. Concatenating a double ignores the locale, so
        // the decimal point stays a dot.
        StellarChallenges.refreshChallengeCheckin(challengeId, "{ \"lat\": " + latitude + ", \"lon\": " + longitude + "}",
                false, new StellarChallenges.ChallengeReceivedListener() {
                    @Override
                    public void failure(String s) {
                        getView().showError12(s);
                    }

                    @Override
                    public void success(StellarChallenges.Model.Challenge challenge) {
                        // A null nearest place selects showNoNearby.
                        StellarPlaces.Model.Place nearest = getNearestPlace(challenge);
                        if (nearest != null) {
                            getView().showNearestPlace(nearest);
                        } else {
                            getView().showNoNearby();
                        }
                        getView().showContent();
                    }
                });
    }

}
