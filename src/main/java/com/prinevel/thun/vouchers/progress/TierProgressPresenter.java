/*
 * Loads the tier progress view's data in two chained calls: the profile first, then the points
 * summary. loadProfile goes on only when the profile's next reward parses to a positive number.
 * loadSummary finds the user's tier by label in the tier list and takes the following entry as the
 * next tier. It then reads the balance of the summary's primary metric and hands everything to the
 * view. A failure in either call is passed to onLoadFailed.
 */
package com.prinevel.thun.vouchers.progress;

import android.text.TextUtils;

import app.mvp.loading.ContentPresenter;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

import java.util.List;

public class TierProgressPresenter extends ContentPresenter<TierProgressView> {

    /**
     * Expected to be ordered from lowest to highest tier, since the tier after the match is
     * treated as the next one.
     */
    private List<ThunProfile.TierInfo> tiers;

    public TierProgressPresenter(List<ThunProfile.TierInfo> tiers) {
        this.tiers = tiers;
    }

    @Override
    public void loadData() {
        loadProfile();
    }

    private void loadProfile() {
        ThunProfile.getProfile(new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void failure(String message) {
                getView().onLoadFailed(message);
            }

            @Override
            public void success(ThunProfile.Profile profile) {
                // An empty, zero or negative next reward stops here without reporting anything, so
                // the view is not updated.
                if (!TextUtils.isEmpty(profile.getNextReward()) && Integer.valueOf(profile.getNextReward()) > 0) {
                    loadSummary(profile);
                }
            }
        });
    }

    private void loadSummary(final ThunProfile.Profile profile) {
        final String title = profile.getNextReward();

        ThunProfile.TierInfo nextTier = null;
        ThunProfile.TierInfo currentTier = null;

        // Labels match case-insensitively and the first match wins. With tiers A, B, C and a
        // profile tier of "b", current is B and next is C. The last tier has no next tier, and no
        // match leaves both null.
        if (tiers != null){
            for (int i = 0; i < tiers.size(); i++) {
                ThunProfile.TierInfo tier = tiers.get(i);
                if (profile.getThunTier().equalsIgnoreCase(tier.getLabel())) {
                    currentTier = tier;
                    if (i + 1 < tiers.size()) {
                        nextTier = tiers.get(i + 1);
                    }
                    break;
                }
            }
        }

        // Final copies let the anonymous listener capture the values found above.
        final ThunProfile.TierInfo finalCurrentTier = currentTier;
        final ThunProfile.TierInfo finalNextTier = nextTier;
        StellarSummary.getSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary summaryModel) {
                String primaryMetric = summaryModel.getTier().getPrimaryMetricName();
                // The balance is truncated to int before it reaches the view.
                int points = (int) summaryModel.getMetrics().get(primaryMetric).getBalance();
                getView().showTierProgress(title, points, finalCurrentTier, finalNextTier);
            }

            @Override
            public void failure(String message) {
                getView().onLoadFailed(message);
            }
        });

    }
}
