/*
 * Chains three loads in a fixed order: summary, then profile, then the base list load or refresh.
 * Each step starts only after the previous one succeeds, so the view receives showSummary and
 * showProfile before the list arrives. The first failure stops the chain and reports through
 * onLoadFailed or onRefreshFailed. refreshData mirrors loadData using the refresh variants.
 */
package com.prinevel.thun.activities;

import android.content.Context;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

public class ActivitiesPresenter extends app.activities.list.ActivitiesPresenter<ActivitiesView> {

    public ActivitiesPresenter(Context appContext, boolean showPoints) {
        super(appContext, showPoints);
    }

    @Override
    public void loadData(){
        StellarSummary.getSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void failure(String error) {
                onLoadFailed(error);
            }

            @Override
            public void success(StellarSummary.Model.Summary summary) {
                getView().showSummary(summary);
                ThunProfile.getProfile(new ThunProfile.ThunProfileReceivedListener() {
                    @Override
                    public void failure(String error) {
                        onLoadFailed(error);
                    }

                    @Override
                    public void success(ThunProfile.Profile profile) {
                        getView().showProfile(profile);
                        // The qualified super call reaches the base implementation from inside the
                        // anonymous listener; a plain loadData() here would restart this chain
                        // without end.
                        ActivitiesPresenter.super.loadData();
                    }
                });
            }
        });
    }

    @Override
    public void refreshData(){
        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void failure(String error) {
                onRefreshFailed(error);
            }

            @Override
            public void success(StellarSummary.Model.Summary summary) {
                getView().showSummary(summary);
                ThunProfile.refreshProfile(new ThunProfile.ThunProfileReceivedListener() {
                    @Override
                    public void failure(String error) {
                        onRefreshFailed(error);
                    }

                    @Override
                    public void success(ThunProfile.Profile profile) {
                        getView().showProfile(profile);
                        // Same qualified super call as in loadData, so the base refresh runs
                        // instead of this override.
                        ActivitiesPresenter.super.refreshData();
                    }
                });
            }
        });
    }

}
