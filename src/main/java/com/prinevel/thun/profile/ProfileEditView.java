/*
 * Lists the callbacks ProfilePresenter makes on its screen. It restates the ProfileUpdateView
 * callbacks and adds ones for the loyalty summary result, for a profile of the app's
 * ThunProfile.Profile type, and for a click listener on the error view.
 */
package com.prinevel.thun.profile;

import android.view.View;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.ProfileUpdateView;
import com.prinevel.summary.core.StellarSummary;

import java.util.List;

public interface ProfileEditView extends ProfileUpdateView {
    @Override
    void onAvatarUpdateFailure(String message);

    @Override
    void onAvatarUpdateSuccess();

    @Override
    void onFinishRefresh(boolean success);

    @Override
    void onLoadFailed(String message);

    @Override
    void onLoadSuccess();

    @Override
    void onProfileDownloadFailure(String message);

    @Override
    void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile, List<StellarNewProfile.Model.Datum> metadata);

    @Override
    void onProfileUpdateFailure(String message);

    @Override
    void onProfileUpdateSuccess();

    @Override
    void onRefreshFailed(String message);

    @Override
    void showContent();

    @Override
    void showError();

    @Override
    void showLoading();

    /**
     * Receives the outcome of the summary request that ProfilePresenter starts with each load and
     * refresh.
     */
    void onSummaryReceivedFailure(String message);
    void onSummaryReceivedSuccess(StellarSummary.Model.Summary summary);

    /**
     * This overload takes the app's own profile type. ProfilePresenter holds a
     * ThunProfile.Profile, so its onRefreshSuccess call resolves here rather than to the base
     * overload.
     */
    void onProfileDownloadSuccess(ThunProfile.Profile profile, List<StellarNewProfile.Model.Datum> metadata);
    void setErrorViewClickListener(View.OnClickListener listener);
}
