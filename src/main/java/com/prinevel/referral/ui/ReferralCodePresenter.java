/*
 * Loads the user's referral codes, then refreshes content tokens, so the view shows content only
 * after both requests succeed. The first code and the referral_link and referral_share token
 * values go to showReferral. Any failure or missing piece makes the view show its error instead.
 */
package com.prinevel.referral.ui;

import android.content.Context;

import app.mvp.loading.ContentPresenter;
import com.prinevel.content.core.StellarContentTokens;
import com.prinevel.referral.core.StellarReferral;

import java.util.HashMap;
import java.util.List;

public class ReferralCodePresenter<T extends ReferralCodeView> extends ContentPresenter<T> {

    public ReferralCodePresenter(Context context) {

    }

    /**
     * Results reach referralCodesListener asynchronously, and nothing is returned here.
     */
    public void fetchReferralCodes() {
        StellarReferral.getReferralCodes(referralCodesListener);
    }

    @Override
    public void loadData() {
        fetchReferralCodes();
    }

    protected StellarReferral.ReferralCodesReceivedListener referralCodesListener = new StellarReferral.ReferralCodesReceivedListener() {

        @Override
        public void failure(String resourceString) {
            getView().showError();
        }

        @Override
        public void success(final List<StellarReferral.ModelCodes.ReferralCode> codes) {
            StellarContentTokens.refreshContentToken(new StellarContentTokens.ContentTokenReceivedListener() {

                @Override
                public void success(HashMap<String, StellarContentTokens.Model.ContentToken> token) {
                    StellarContentTokens.Model.ContentToken share = token.get("referral_share");
                    StellarContentTokens.Model.ContentToken link = token.get("referral_link");
                    // Requires both tokens and at least one code. When several codes come back,
                    // only the first is shown.
                    if (share != null && link != null && !codes.isEmpty()) {
                        String msg = share.getValue();
                        getView().showContent();
                        // The link token's value fills the prefix parameter, while the share value
                        // is passed whole and parsed as JSON by the view.
                        getView().showReferral(link.getValue(), codes.get(0).getCode(), msg);
                    } else {
                        getView().showError();
                    }
                }

                @Override
                public void failure(String resourceString) {
                    getView().showError();
                }

            });
        }

    };
}
