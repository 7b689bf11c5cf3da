/*
 * Extends the shared activities list fragment to give a themed adapter the user's point balance,
 * metric label and tier name. The presenter delivers the summary and the profile before the list
 * itself, so these fields are filled by the time showActivities passes them to the adapter.
 */
package com.prinevel.thun.activities;

import com.prinevel.activities.core.StellarActivities;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.profile.ThunProfile;

import app.activities.list.ActivitiesAdapter;
import app.sdk.core.base.AppHolder;

import java.util.List;

public class ActivitiesFragment extends app.activities.list.ActivitiesFragment implements ActivitiesView {

    /**
     * Cached from showSummary and showProfile until the list is shown.
     */
    private String tierName, metricLabel;
    private int points;

    @Override
    protected ActivitiesAdapter createAdapter(List<StellarActivities.Model.Activity> activities, int totalEntries){
        return new ActivityListAdapter(getContext(), activities, totalEntries);
    }

    @Override
    public void showActivities(List<StellarActivities.Model.Activity> activities, int totalEntries) {
        super.showActivities(activities, totalEntries);
        // Only ActivityListAdapter has these setters; any other adapter is left as it is.
        if(adapter instanceof ActivityListAdapter) {
            ((ActivityListAdapter)adapter).setPoints(points);
            ((ActivityListAdapter)adapter).setThreshold(tierName);
            ((ActivityListAdapter)adapter).setUnit(metricLabel);
        }
        while(mListView.getItemDecorationCount() > 0) //Removes all item decorations, the items draw their own divider
            mListView.removeItemDecorationAt(0);
    }

    @Override
    public void showProfile(ThunProfile.Profile profile){
        ThunApplication app = (ThunApplication) AppHolder.getApplication();
        // Resolves the profile's tier label to a display name; an unknown label gives "".
        tierName = app.getTierName(profile.getThunTier());
    }

    @Override
    public void showSummary(StellarSummary.Model.Summary summary){
        // The tier's primary metric name selects which metric supplies the label and the balance.
        // The balance is truncated to int, so 120.9 shows as 120.
        String pointMetricName = summary.getTier().getPrimaryMetricName();
        StellarSummary.Model.Metric metric = summary.getMetrics().get(pointMetricName);
        metricLabel = metric.getLabel();
        points = (int)metric.getBalance();
    }

    @Override
    protected app.activities.list.ActivitiesPresenter createPresenter(){
        // true is passed as showPoints.
        return new ActivitiesPresenter(getContext(),true);
    }
}
