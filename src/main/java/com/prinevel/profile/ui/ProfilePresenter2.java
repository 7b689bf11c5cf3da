/*
 * Loads a profile for a ProfileView and links a Facebook account. loadData fetches the profile and
 * refreshData forces a refresh, both reporting to the shared mProfileReceiver; a success goes
 * through onRefreshSuccess, which casts the data to a Profile and calls setProfile and then
 * showContent. The showProfile flag, true by default, turns both loads into no-ops when false.
 */
package com.prinevel.profile.ui;

import com.facebook.login.LoginManager;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.profile.core.StellarNewProfile;

import app.ui.refresh.RefreshPresenter;

public class ProfilePresenter2<T extends ProfileView>
    extends RefreshPresenter<T> {

  private static final String FULL_NAME_FORMAT = "%s %s";

  /**
   * When false, neither loadData nor refreshData sends a request; only setShowProfile changes it.
   */
  private boolean showProfile = true;

  /**
   * The link result arrives in mConnectCallback; only its failure path reaches the view.
   */
  public void connectToFacebook(String facebookToken) {
    StellarNewProfile.connectToFacebook(facebookToken, mConnectCallback);
  }

  public boolean isShowProfile() {
    return showProfile;
  }

  @Override
  public void loadData() {

    if (showProfile) {
      StellarNewProfile.getProfile(mProfileReceiver);
    }

  }

  @Override
  public void onRefreshSuccess(StellarData data) {
    super.onRefreshSuccess(data);

    // mProfileReceiver passes a Profile here, which is what makes this cast hold.
    StellarNewProfile.Model.Profile profile = (StellarNewProfile.Model.Profile) data;

    getView().setProfile(profile);
    getView().showContent();

  }

  /**
   * With showProfile false nothing happens, not even the base refresh; otherwise the base refresh
   * runs before the profile request is sent.
   */
  @Override public void refreshData() {
    if (showProfile) {
      super.refreshData();
      StellarNewProfile.refreshProfile(mProfileReceiver);
    }
  }

  public void setShowProfile(boolean show) {
    showProfile = show;
  }

  private StellarModule.Listener<StellarNewProfile.Model.ConnectStatus> mConnectCallback =
      new StellarModule.Listener<StellarNewProfile.Model.ConnectStatus>() {
        @Override
        public void failure(String errorMessage) {

          // A failed link logs the Facebook session out before the view shows the error.
          LoginManager.getInstance().logOut();
          ((ProfileView) getView()).onFacebookConnectError(errorMessage);
        }

        @Override
        public void success(StellarNewProfile.Model.ConnectStatus connectStatus) {
          boolean hasSuccessfullyConnected = connectStatus.getSuccess();
        }
      };

  private StellarNewProfile.ProfileReceivedListener mProfileReceiver =
      new StellarNewProfile.ProfileReceivedListener() {
        @Override
        public void failure(String error) {

          // A failed load first ends an active refresh, then in every case the view shows its
          // error state and receives the message.
          if (isRefreshing()) {
            onRefreshFailed(error);
          }

          getView().showError();
          getView().onProfileDownloadFailure(error);
        }

        @Override
        public void success(final StellarNewProfile.Model.Profile profile) {
          onRefreshSuccess(profile);
        }
      };


}
