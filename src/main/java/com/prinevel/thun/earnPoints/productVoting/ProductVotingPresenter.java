/*
 * Submits the product voting answers and reports the outcome to the view. submitResponse wraps the
 * JSON string in an application/json request body and hands it to StellarChallenges. The listener
 * it passes forwards success to onSubmitSuccess and the failure message to onSubmitFailure.
 */
package com.prinevel.thun.earnPoints.productVoting;

import com.prinevel.challenge.core.StellarChallenges;

import app.mvp.loading.ContentPresenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class ProductVotingPresenter extends ContentPresenter<ProductVotingView> {

    /**
     * One listener serves every submission; getView() is read only when the callback arrives.
     */
    private StellarChallenges.ChallengeResponseReceivedListener responseListener = new StellarChallenges.ChallengeResponseReceivedListener() {
        @Override
        public void success(StellarChallenges.Model.ChallengeResponse response) {
            getView().onSubmitSuccess();
        }

        @Override
        public void failure(String message) {
            getView().onSubmitFailure(message);
        }
    };

    /** The challenge comes with the intent, so the screen shows at once. */
    @Override
    public void loadData() {
        getView().onLoadSuccess();
    }

    void submitResponse(int challengeId, String responseJson) {
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), responseJson);
        StellarChallenges.submitMultiQuestionChallengeResponse(challengeId, requestBody, responseListener);
    }


}
