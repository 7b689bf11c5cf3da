/*
 * Adds to the base referral view the challenge-display and no-challenge callbacks that the Thun
 * presenter calls.
 */
package com.prinevel.thun.referrals;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.referral.ui.ReferralView;

public interface ReferralSubmitView extends ReferralView {

    void showChallenge(StellarChallenges.Model.Challenge challenge);

    void showChallengeNotFound();
}
