/*
 * Contract the presenter uses to hand the fragment a profile and a summary, each delivered on its
 * own.
 */
package com.prinevel.thun.home.heart;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

import app.ui.refresh.RefreshView;

public interface HeartHomeView extends RefreshView {
    void showProfile(ThunProfile.Profile profile);

    void showSummary(StellarSummary.Model.Summary summary);
}
