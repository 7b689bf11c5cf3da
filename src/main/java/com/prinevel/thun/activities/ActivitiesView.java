/*
 * View contract that adds the summary and profile callbacks the presenter invokes before the list
 * loads.
 */
package com.prinevel.thun.activities;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

public interface ActivitiesView extends app.activities.list.ActivitiesView {

    void showProfile(ThunProfile.Profile profile);
    void showSummary(StellarSummary.Model.Summary summary);

}
