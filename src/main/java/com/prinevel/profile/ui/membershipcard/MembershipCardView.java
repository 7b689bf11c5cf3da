/*
 * Callbacks through which the presenter reports the stored banner URI, the stored tier label and
 * the profile fetch as success/failure pairs, plus the pending camera output URI.
 */
package com.prinevel.profile.ui.membershipcard;

import com.prinevel.profile.core.StellarNewProfile;

import app.mvp.loading.LoadingMvpView;

public interface MembershipCardView extends LoadingMvpView {
    void onBannerReceivedFailure();

    void onBannerReceivedSuccess(String bannerUri);

    void onBannerSavingStarted(String bannerUri);

    void onProfileReceivedFailure(String errorMessage);

    void onProfileReceivedSuccess(StellarNewProfile.Model.Profile profile);

    void onTierLabelReceivedFailure();

    void onTierLabelReceivedSuccess(String tierLabel);
}
