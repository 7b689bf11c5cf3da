/*
 * Callbacks the referral presenter uses to report an accepted code or an error.
 */
package com.prinevel.thun.challenge.referral;

import app.mvp.base.MvpView;

public interface ReferralCodeView extends MvpView {
  void onReferralAccepted();

  void showReferralError(String errorMessage);
}
