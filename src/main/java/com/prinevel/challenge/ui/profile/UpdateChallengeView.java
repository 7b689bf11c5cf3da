/*
 * Callbacks UpdateChallengePresenter uses on its screen: showing profile attributes or
 * preferences, reporting incomplete answers with their labels, and redrawing preferences after a
 * selection changes, alongside the challenge and loading views.
 */
package com.prinevel.challenge.ui.profile;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.challenge_base.ChallengeView;
import com.prinevel.preferences.core.StellarPreferences;

import app.mvp.loading.LoadingMvpView;

import java.util.List;

public interface UpdateChallengeView extends ChallengeView, LoadingMvpView {
    void showIncompleteProfileError(String unsetFields);

    void showPreferences(List<StellarPreferences.Model.Preference> preferenceList);

    void showIncompletePreferenceError(String unsetFields);

    void showProfileAttributes(List<StellarChallenges.Model.ProfileAttribute> dataList);

    void notifyPreferencesChanged();
}
