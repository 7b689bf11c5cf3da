/*
 * Contract the tier presenter uses to hand the fragment the reward title, current points, and both
 * tiers.
 */
package com.prinevel.thun.vouchers.progress;

import app.mvp.loading.LoadingMvpView;

import com.prinevel.thun.profile.ThunProfile;

public interface TierProgressView extends LoadingMvpView {

    void showTierProgress(String voucherTitle, int currentPoints, ThunProfile.TierInfo currentTier, ThunProfile.TierInfo nextTier);

}
