/*
 * Callbacks a referral screen receives for submit success, submit errors and duplicate codes.
 */
package com.prinevel.referral.ui;

import app.mvp.loading.LoadingMvpView;

public interface ReferralView extends LoadingMvpView {
    void showSubmitSuccess();

    void showSubmitError(String errorText);

    void showDuplicateCodeError();
}
