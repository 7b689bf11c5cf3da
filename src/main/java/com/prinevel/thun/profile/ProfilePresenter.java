/*
 * Loads the profile screen's data as three requests started together: the app profile, the profile
 * metadata and the loyalty summary. Profile and metadata results are kept in mProfile and
 * mProfileMetadata, and whichever arrives second finds both set and triggers onRefreshSuccess,
 * which passes both to the view. The summary goes to the view on its own. mProfileFail and
 * mMetadataFail are reset with the data on each load, so during a refresh only the first of the
 * two failures reports onRefreshFailed.
 */
package com.prinevel.thun.profile;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.ProfileUpdatePresenter;
import com.prinevel.summary.core.StellarSummary;

import java.util.List;

public class ProfilePresenter extends ProfileUpdatePresenter<ProfileEditView> {
    private ThunProfile.Profile mProfile;
    private List<StellarNewProfile.Model.Datum> mProfileMetadata;

    private void getSummary() {
        // Summary results go straight to the view and do not wait for the profile or the metadata.
        StellarSummary.SummaryReceivedListener summaryReceivedListener = new StellarSummary.SummaryReceivedListener() {
            @Override
            public void failure(String message) {
                getView().onSummaryReceivedFailure(message);
            }

            @Override
            public void success(StellarSummary.Model.Summary summary) {
                getView().onSummaryReceivedSuccess(summary);
            }
        };
        StellarSummary.refreshSummary(summaryReceivedListener);
    }

    private ThunProfile.ThunProfileReceivedListener mProfileReceivedListener = new ThunProfile.ThunProfileReceivedListener() {
        @Override
        public void failure(String s) {
            // While a refresh is running, a profile failure goes through the refresh path;
            // otherwise it is reported as a load failure.
            if (isRefreshing()) {
                onLoadProfileFailed(s);
            } else {
                onLoadFailed(s);
            }
        }

        @Override
        public void success(ThunProfile.Profile profile) {
            // A null profile on success is ignored and leaves mProfile null, so this side never
            // reaches onRefreshSuccess.
            if (profile != null) {
                onLoadProfileSuccess(profile);
            }
        }
    };

    private void onDataDownloadSuccess() {
        // Completion needs both parts to be non-null, whatever order they arrive in, so only the
        // second arrival triggers it.
        if (mProfile != null && mProfileMetadata != null) {
            onRefreshSuccess(null);
        }
    }

    @Override
    public com.prinevel.profile.core.StellarNewProfile.Model.Profile getProfile() {
        // Returns the stored ThunProfile.Profile as its base type. It is null until the profile
        // arrives and after each reset.
        return mProfile;
    }

    @Override
    public List<StellarNewProfile.Model.Datum> getProfileMetadata() {
        return mProfileMetadata;
    }

    @Override
    public void loadData() {
        // The previous data and failure flags are cleared before the three requests start, so
        // completion waits for new results.
        mProfile = null;
        mProfileMetadata = null;
        mProfileFail = false;
        mMetadataFail = false;

        ThunProfile.refreshProfile(mProfileReceivedListener);
        StellarNewProfile.getProfileMetadata(mProfileMetadataReceivedListener);
        getSummary();
    }

    @Override
    public void onLoadMetadataFailed(String message) {
        mProfileMetadata = null;

        // For example, if the metadata fails first, onRefreshFailed runs and mMetadataFail is set;
        // a later profile failure then only sets mProfileFail.
        if (!mProfileFail) {
            onRefreshFailed(message);
        }
        mMetadataFail = true;
    }

    @Override
    public void onLoadMetadataSuccess(List<StellarNewProfile.Model.Datum> profileMetadata) {
        mProfileMetadata = profileMetadata;

        onDataDownloadSuccess();
    }

    @Override
    public void onLoadProfileFailed(String message) {
        mProfile = null;

        if (!mMetadataFail) {
            onRefreshFailed(message);
        }
        mProfileFail = true;
    }

    public void onLoadProfileSuccess(ThunProfile.Profile profile) {
        mProfile = profile;

        onDataDownloadSuccess();
    }

    @Override
    public void onRefreshSuccess(StellarData stellarData) {
        super.onRefreshSuccess(stellarData);

        // mProfile has the type ThunProfile.Profile, so this call resolves to the view's
        // ThunProfile overload of onProfileDownloadSuccess.
        getView().onProfileDownloadSuccess(mProfile, mProfileMetadata);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        mProfile = null;
        mProfileMetadata = null;
        mProfileFail = false;
        mMetadataFail = false;

        // Unlike loadData, this shows the loading state first and calls refreshProfileMetadata
        // instead of getProfileMetadata.
        getView().showLoading();
        ThunProfile.refreshProfile(mProfileReceivedListener);
        com.prinevel.profile.core.StellarNewProfile.refreshProfileMetadata(mProfileMetadataReceivedListener);
        getSummary();
    }
}
