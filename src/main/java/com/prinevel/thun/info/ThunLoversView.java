/*
 * Callbacks the loyalty screen's presenter uses to deliver the balance with club status, the
 * profile, and separate summary and profile errors.
 */
package com.prinevel.thun.info;

import com.prinevel.thun.profile.ThunProfile;

import app.mvp.loading.LoadingMvpView;

public interface ThunLoversView extends LoadingMvpView {
	void showSummaryError(String error);

	void showProfileError(String error);

	void showProfile(ThunProfile.Profile profile);

	void showPoints(int points, int thunClubStatus);
}
