/*
 * Extends the base referral presenter so that loading first fetches the sign_up_referral
 * challenge. On success the view shows the challenge, and only then does the base loadData run. A
 * failure shows an error, while error code 4044 calls showChallengeNotFound instead.
 */
package com.prinevel.thun.referrals;

import android.content.Context;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.responses.StellarErrorResponse;
import com.prinevel.referral.ui.SubmitReferralPresenter;

public class ReferralSubmitPresenter<T extends ReferralSubmitView> extends SubmitReferralPresenter<T> {

    public ReferralSubmitPresenter(Context context) {
        super(context);
    }

    private StellarChallenges.ChallengeReceivedListener challengeListener = new StellarChallenges.ChallengeReceivedListener() {

        @Override
        public void success(StellarChallenges.Model.Challenge model) {
            getView().showChallenge(model);
            loadBaseData();
        }

        @Override
        public void failure(String message) {
            getView().showError();
        }

        @Override
        protected boolean hasSpecialErrorHandling(StellarErrorResponse errorResponse) {
            // 4044: no sign-up referral challenge is available
            if (errorResponse.getCode() == 4044) {
                getView().showChallengeNotFound();
                return true;
            }
            // Any other code falls back to the base handling.
            return super.hasSpecialErrorHandling(errorResponse);
        }
    };

    @Override
    public void loadData() {
        StellarChallenges.getChallenge("sign_up_referral", false, challengeListener);
    }

    /**
     * Needed because super.loadData() written inside the anonymous listener would refer to the
     * listener's superclass, not to this presenter's base class.
     */
    private void loadBaseData() {
        super.loadData();
    }
}
