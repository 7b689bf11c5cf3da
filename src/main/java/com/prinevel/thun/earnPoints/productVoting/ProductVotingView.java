/*
 * Callbacks the presenter uses to report whether submitting the answers succeeded, passing the
 * error text on failure.
 */
package com.prinevel.thun.earnPoints.productVoting;

import app.mvp.loading.LoadingMvpView;

public interface ProductVotingView extends LoadingMvpView {

    void onSubmitSuccess();

    void onSubmitFailure(String errorMessage);

}
