/*
 * Callbacks ProfilePresenter2 drives: the loaded profile, a download failure, a Facebook link
 * error, and content or error states.
 */
package com.prinevel.profile.ui;

import com.prinevel.profile.core.StellarNewProfile;

import app.ui.refresh.RefreshView;

public interface ProfileView extends RefreshView {

  void onProfileDownloadFailure(String errorMessage);

  void setProfile(StellarNewProfile.Model.Profile profile);

  @Override
  void showContent();

  @Override
  void showError();

  void onFacebookConnectError(String errorMessage);
}
