/*
 * Callbacks through which CheckinPresenter reports a nearest place, no nearby place, a failure
 * from either request, or a successful check-in.
 */
package com.prinevel.thun.challenge.checkin;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.locations.core.StellarPlaces;

import app.mvp.loading.LoadingMvpView;

public interface CheckinView extends LoadingMvpView {
    void showNearestPlace(StellarPlaces.Model.Place place);
    void showNoNearby();

    void showError12(String message);

    void showCheckinResult(StellarChallenges.Model.ChallengeResponse challengeResponse);
}
