/*
 * Sends a referral code to StellarNewProfile.submitReferralCode and passes the outcome to the
 * attached view. A failure goes to showReferralError with its message, and a success goes to
 * onReferralAccepted.
 */
package com.prinevel.thun.challenge.referral;

import com.prinevel.profile.core.StellarNewProfile;

import app.mvp.base.BasePresenter;

public class ReferralCodePresenter extends BasePresenter<ReferralCodeView> {

  public void submitReferralCode(String code) {
    StellarNewProfile.submitReferralCode(code, new StellarNewProfile.SubmitReferralSuccessListener() {
      @Override public void failure(String errorMessage) {
        getView().showReferralError(errorMessage);
      }

      @Override public void success(StellarNewProfile.Model.Success referral) {
        getView().onReferralAccepted();
      }
    });
  }
}
