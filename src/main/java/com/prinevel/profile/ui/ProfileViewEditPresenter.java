package com.prinevel.profile.ui;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.profile.core.StellarNewProfile;

import app.ui.refresh.RefreshPresenter;

import java.util.List;

/**
 * Loads the {@link StellarNewProfile} data and metadata for the user.
 */
public class ProfileViewEditPresenter<V extends ProfileViewEditView> extends RefreshPresenter<V> {

    // The downloaded user profile
    private StellarNewProfile.Model.Profile mProfile;
    // The downloaded list of user profile metadata
    private List<StellarNewProfile.Model.Datum> mProfileMetadata;
    // This tracks load metadata failures in case of multiple failures
    protected boolean mMetadataFail;
    // This tracks load profile failures in case of multiple failures
    protected boolean mProfileFail;

    /**
     * Called after the profile or its metadata has been downloaded. Reports success once both
     * are available.
     */
    private void onDataDownloadSuccess() {
        // Success is reported only once both results of the current load have arrived, in either
        // order. A listener that receives null data never sets its field, so that load never
        // reports success.
        if (mProfile != null && mProfileMetadata != null) {
            onRefreshSuccess(null);
        }
    }

    /**
     * @return the downloaded profile data
     */
    public StellarNewProfile.Model.Profile getProfile() {
        return mProfile;
    }

    /**
     * @return the downloaded profile metadata
     */
    public List<StellarNewProfile.Model.Datum> getProfileMetadata() {
        return mProfileMetadata;
    }

    /**
     * Starts loading the profile and its metadata.
     */
    @Override
    public void loadData() {
        // Clearing results and flags first keeps data or failures from an earlier load from
        // counting toward this one.
        mProfile = null;
        mProfileMetadata = null;
        mProfileFail = false;
        mMetadataFail = false;

        StellarNewProfile.refreshProfile(mProfileReceivedListener);
        StellarNewProfile.getProfileMetadata(mProfileMetadataReceivedListener);
    }

    public StellarNewProfile.ProfileReceivedListener mProfileReceivedListener = new StellarNewProfile.ProfileReceivedListener() {
        @Override
        public void failure(String errorMessage) {
            // Are we refreshing or are we doing the initial load?
            if (isRefreshing()) {
                // During a refresh, failures go through the per-source handlers so that only the
                // first is reported; on the initial load each failure goes straight to
                // onLoadFailed.
                onLoadProfileFailed(errorMessage);
            } else {
                onLoadFailed(errorMessage);
            }
        }

        // null data is ignored
        @Override
        public void success(final StellarNewProfile.Model.Profile data) {
            if (data != null) {
                onLoadProfileSuccess(data);
            }
        }

    };

    public StellarNewProfile.ProfileMetadataReceivedListener mProfileMetadataReceivedListener = new StellarNewProfile.ProfileMetadataReceivedListener() {

        @Override
        public void failure(String errorMessage) {
            // Are we refreshing or are we doing the initial load?
            if (isRefreshing()) {
                onLoadMetadataFailed(errorMessage);
            } else {
                onLoadFailed(errorMessage);
            }
        }

        // null data is ignored
        @Override
        public void success(final List<StellarNewProfile.Model.Datum> data) {
            if (data != null) {
                onLoadMetadataSuccess(data);
            }
        }

    };

    /**
     * Called by {@link StellarNewProfile.ProfileMetadataReceivedListener#failure(String)}.
     * @param errorMessage describes why profile metadata fails
     */
    public void onLoadMetadataFailed(String errorMessage) {
        // Clearing the metadata means a later profile success cannot report overall success for
        // this refresh.
        mProfileMetadata = null;
        // Report only the first failure
        if (!mProfileFail) {
            onRefreshFailed(errorMessage);
        }
        // Set only after reporting, so a later profile failure sees it and stays silent.
        mMetadataFail = true;
    }

    /**
     * Called by {@link StellarNewProfile.ProfileMetadataReceivedListener#success(List)}
     * @param metadata the downloaded metadata
     */
    public void onLoadMetadataSuccess(List<StellarNewProfile.Model.Datum> metadata) {
        mProfileMetadata = metadata;
        onDataDownloadSuccess();
    }

    /**
     * Called by {@link StellarNewProfile.ProfileReceivedListener#failure(String)}.
     * @param errorMessage describes why profile data fails
     */
    public void onLoadProfileFailed(String errorMessage) {
        // Clearing the profile means a later metadata success cannot report overall success for
        // this refresh.
        mProfile = null;
        // Report only the first failure
        if (!mMetadataFail) {
            onRefreshFailed(errorMessage);
        }
        mProfileFail = true;
    }

    /**
     * Called by {@link StellarNewProfile.ProfileReceivedListener#success(StellarNewProfile.Model.Profile)}
     * @param data the downloaded user profile
     */
    public void onLoadProfileSuccess(StellarNewProfile.Model.Profile data) {
        mProfile = data;
        onDataDownloadSuccess();
    }

    /**
     * Called when loading the profile or its metadata fails.
     * @param message describes why the refresh fails
     */
    @Override
    public void onRefreshFailed(String message) {
        super.onRefreshFailed(message);
        // Tell the view something went wrong
        getView().onProfileDownloadFailure(message);
    }

    /**
     * Called directly from {@link #onDataDownloadSuccess()} after profile metadata and
     * profile have downloaded successfully.
     * @param data is always null
     */
    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);
        // Tell the view the good news
        getView().onProfileDownloadSuccess(mProfile, mProfileMetadata);
    }

    /**
     * Reloads the profile and its metadata.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        // Prepare the data downloader ...
        mProfile = null;
        // Reset after super.refreshData() and before both requests start, so the pending results
        // start empty.
        mProfileMetadata = null;
        mProfileFail = false;
        mMetadataFail = false;
        // Show the loading indicator
        getView().showLoading();
        // And now we ask StellarNewProfile to refresh the profile data and metadata
        StellarNewProfile.refreshProfile(mProfileReceivedListener);
        // Unlike loadData, which calls getProfileMetadata, a refresh calls refreshProfileMetadata.
        StellarNewProfile.refreshProfileMetadata(mProfileMetadataReceivedListener);
    }

}
