package com.prinevel.thun.earnPoints.productVoting;

import app.mvp.base.MvpView;

/**
 * Implemented by the voting activity to receive the submit result from the presenter.
 */
public interface ProductVotingView extends MvpView {

    void onSubmitSuccess();

    void onSubmitFailure(String errorMessage);

}
