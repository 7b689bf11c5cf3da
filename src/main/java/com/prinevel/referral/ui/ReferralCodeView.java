/*
 * Loading view that can also show a referral code with its link prefix and message.
 */
package com.prinevel.referral.ui;

import app.mvp.loading.LoadingMvpView;

public interface ReferralCodeView extends LoadingMvpView {

    void showReferral(String prefix, String code, String body);


}
