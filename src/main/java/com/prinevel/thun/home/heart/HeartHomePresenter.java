/*
 * Loads the summary first and, only after it succeeds, the profile, handing each to the view as it
 * arrives. loadData uses the plain get calls and refreshData the refresh calls. The same flag
 * selects the call for both steps, and a failure at either step goes to onLoadFailed and stops the
 * chain.
 */
package com.prinevel.thun.home.heart;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

import app.ui.refresh.RefreshPresenter;

public class HeartHomePresenter extends RefreshPresenter<HeartHomeView> {

    @Override
    public void loadData() {
        fetchSummary(false);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        fetchSummary(true);
    }

    private void fetchProfile(boolean refresh) {
        ThunProfile.ThunProfileReceivedListener profileListener = new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile profile) {
                getView().showProfile(profile);
                // Success is reported only here, once both the summary and the profile have been
                // delivered.
                onLoadSuccess(profile);
            }

            @Override
            public void failure(String msg) {
                onLoadFailed(msg);
            }
        };

        if (refresh) {
            ThunProfile.refreshProfile(profileListener);
        } else {
            ThunProfile.getProfile(profileListener);
        }
    }

    /**
     * The flag picks refreshSummary or getSummary and is forwarded to fetchProfile, which makes
     * the same choice for the profile.
     */
    private void fetchSummary(final boolean shouldFetchProfile) {

        StellarSummary.SummaryReceivedListener summaryListener = new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary summary) {
                getView().showSummary(summary);
                fetchProfile(shouldFetchProfile);
            }

            @Override
            public void failure(String msg) {
                onLoadFailed(msg);
            }
        };

        if (shouldFetchProfile)
            StellarSummary.refreshSummary(summaryListener);
        else StellarSummary.getSummary(summaryListener);
    }
}
