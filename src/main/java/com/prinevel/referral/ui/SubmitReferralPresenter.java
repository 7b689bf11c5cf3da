/*
 * Checks a referral code against the ones already submitted and sends new ones to the profile
 * service, showing loading, content and error states on a ReferralView. loadData must run before
 * submitCode, because referralCodes is only created there. The codes arrive later through
 * referralCodesListener, so a submit made before they arrive is checked against an empty list. A
 * successful submit stores false under the dialog key in the referral preferences.
 */
package com.prinevel.referral.ui;

import android.content.Context;

import app.mvp.loading.ContentPresenter;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.referral.core.StellarReferral;

import app.mobile.sdk.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class SubmitReferralPresenter<T extends ReferralView> extends ContentPresenter<T> {

    protected PreferenceStore preferences;
    protected List<String> referralCodes;

    protected StellarReferral.ReferralCodesReceivedListener referralCodesListener =
            new StellarReferral.ReferralCodesReceivedListener() {
                @Override
                public void success(List<StellarReferral.ModelCodes.ReferralCode> referralCodesList) {
                    getView().showContent();

                    // A null list empties the known codes; otherwise codes are appended to the
                    // list that loadData created.
                    if( referralCodesList == null ) {
                        referralCodes.clear();
                    } else {
                        for (StellarReferral.ModelCodes.ReferralCode ref : referralCodesList) {
                            referralCodes.add(ref.getCode());
                        }
                    }
                }

                @Override
                public void failure(String error) {
                    getView().showError();
                }
            };

    protected StellarNewProfile.SubmitReferralSuccessListener submitListener =
            new StellarNewProfile.SubmitReferralSuccessListener() {
                @Override
                public void success(StellarNewProfile.Model.Success response) {
                    getView().showContent();
                    getView().showSubmitSuccess();
                    // The false flag is put and then saved in the store opened on the preference
                    // name that SubmitReferralFragment defines.
                    preferences.putBoolean(SubmitReferralFragment.showDialogKey, false);
                    preferences.save();
                }

                @Override
                public void failure(String error) {
                    // Content is shown again before the error so that the loading state set by
                    // submitCode is taken down.
                    getView().showContent();
                    getView().showSubmitError(error);
                }
            };

    public SubmitReferralPresenter(Context context) {
        super();
        preferences = new PreferenceStore(context, SubmitReferralFragment.prefsName);
    }

    public void submitCode( String referralCode ) {

        // The match is exact and case-sensitive, since List.contains compares the strings with
        // equals.
        if( referralCodes.contains(referralCode) ) {
            getView().showDuplicateCodeError();
        } else {
            getView().showLoading();
            StellarNewProfile.submitReferralCode(referralCode, submitListener);
        }
    }

    @Override
    public void loadData() {
        // Capture codes already submitted to check for duplicates before user submits one
        referralCodes = new ArrayList<>();
        StellarReferral.getReferralCodes(referralCodesListener);
    }
}
