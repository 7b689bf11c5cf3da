/*
 * Defines the callbacks a detail presenter uses to show a loaded challenge, an unsupported
 * challenge, or a load error.
 */
package com.prinevel.challenge.ui.challenges;

import com.prinevel.challenge.core.StellarChallenges.Model;

import app.mvp.loading.LoadingMvpView;

public interface ChallengeDetailView extends LoadingMvpView {

    void showChallenge(Model.Challenge challenge);

    void showInvalidChallenge(Model.Challenge challenge);

    void showLoadError(String message);

}
