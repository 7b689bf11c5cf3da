/*
 * Requests the summary and the profile without waiting on either, and hands both to the view only
 * after each has arrived, in whichever order. Each success stores its result and calls
 * publishIfReady. The second arrival publishes the balance of the tier's primary metric and the
 * profile, clears both fields and reports load success. A failure of either request goes to that
 * request's own error method on the view.
 */
package com.prinevel.thun.info;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;

import app.mvp.loading.ContentPresenter;

public class ThunLoversPresenter extends ContentPresenter<ThunLoversView> {
	private StellarSummary.Model.Summary summary;
	private ThunProfile.Profile profile;

	private void loadProfile() {
		ThunProfile.getProfile(new ThunProfile.ThunProfileReceivedListener() {
			@Override
			public void success(ThunProfile.Profile thunProfile) {
				profile = thunProfile;
				publishIfReady();
			}

			@Override
			public void failure(String error) {
				getView().showProfileError(error);
			}
		});
	}

	private void publishIfReady() {
		if (summary != null && profile != null) {
			final String primaryMetricName = summary.getTier().getPrimaryMetricName();
			// Metrics are looked up by the tier's primary metric name, and the balance is
			// truncated to int for display.
			final StellarSummary.Model.Metric metric = (StellarSummary.Model.Metric) summary.getMetrics().get(primaryMetricName);

			getView().showPoints((int) metric.getBalance(), profile.getThunClubStatus());
			getView().showProfile(profile);

			// Clearing both fields means the next loadData has to fetch both again before anything
			// is published.
			profile = null;
			summary = null;

			onLoadSuccess(null);
		}
	}

	private void getSummary() {
		StellarSummary.getSummary(new StellarSummary.SummaryReceivedListener() {
			@Override
			public void success(StellarSummary.Model.Summary summary) {
				ThunLoversPresenter.this.summary = summary;
				publishIfReady();
			}

			@Override
			public void failure(String error) {
				getView().showSummaryError(error);
			}
		});
	}

	@Override
	public void loadData() {
		getSummary();
		loadProfile();
	}


}
