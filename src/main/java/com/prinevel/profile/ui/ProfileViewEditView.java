package com.prinevel.profile.ui;

import com.prinevel.profile.core.StellarNewProfile;

import app.ui.refresh.RefreshView;

import java.util.List;

/**
 * Callbacks a profile screen receives from ProfileViewEditPresenter. On a refresh at most one
 * failure is reported even if both downloads fail; success comes only once both downloads have
 * finished, with both values non-null.
 */
public interface ProfileViewEditView extends RefreshView {

    /**
     * Called by {@link ProfileViewEditPresenter#onRefreshFailed(String)} if the profile or profile
     * metadata data fails to download.
     *
     * @param errorMessage describes the reason the data downloads fail
     */
    void onProfileDownloadFailure(String errorMessage);

    /**
     * Called by {@link ProfileViewEditPresenter#onRefreshSuccess(com.prinevel.corekit.models.data.StellarData)}
     * if both the profile and profile metadata data successfully download.
     *
     * @param profile         the downloaded user profile data
     * @param profileMetadata the downloaded user profile metadata
     */
    void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile, List<StellarNewProfile.Model.Datum> profileMetadata);

    /**
     * Called when the activity or fragment should show that data is being loaded.
     */
    @Override
    void showLoading();

}
