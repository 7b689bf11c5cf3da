/*
 * Defines the callbacks presenters use to drive a challenge screen: showing progress, showing a
 * submit error message, and showing results for first submissions and for retries.
 */
package com.prinevel.challenge.ui.challenge_base;

import com.prinevel.challenge.core.StellarChallenges;

import app.mvp.base.MvpView;

public interface ChallengeView extends MvpView
{
    void showProgress();
    
    void showSubmitError(final String errorMessage);
    
    void showChallengeResult(final boolean isChallengeRespondable, final StellarChallenges.Model.ChallengeResponse response);
    
    void showRetryResult(final boolean isChallengeRespondable, final StellarChallenges.Model.RetryChallengeResponse response);
}
