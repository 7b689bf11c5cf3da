/*
 * Sends profile field edits and avatar uploads and reports each outcome to a ProfileUpdateView.
 * Each request reports to its own listener field, which routes to onFinishUpdateProfile or
 * onFinishUpdateAvatar. A failure stores its message in the shared mErrorMessage; the finish
 * method hands it to the view and then resets it to empty.
 */
package com.prinevel.profile.ui;

import com.prinevel.profile.core.StellarNewProfile;

import app.view.upload.FilePart;

import java.util.Map;

public class ProfileUpdatePresenter<T extends ProfileUpdateView>
    extends ProfileViewEditPresenter<T> {

  /**
   * Set by either failure listener and cleared to empty after every finish call, success or
   * failure.
   */
  protected String mErrorMessage;

  private StellarNewProfile.UpdateProfileSuccessListener mUpdateProfileSuccessListener =
      new StellarNewProfile.UpdateProfileSuccessListener() {
        @Override
        public void failure(String errorMessage) {
          mErrorMessage = errorMessage;
          onFinishUpdateProfile(false);
        }

        @Override
        public void success(StellarNewProfile.Model.MemberAttributes member) {
          onFinishUpdateProfile(true);
        }
      };

  private StellarNewProfile.UpdateAvatarSuccessListener mUpdateAvatarSuccessListener =
      new StellarNewProfile.UpdateAvatarSuccessListener() {

        @Override
        public void failure(String errorMessage) {
          mErrorMessage = errorMessage;
          onFinishUpdateAvatar(false);
        }

        @Override
        public void success(StellarNewProfile.Model.Success s) {
          onFinishUpdateAvatar(true);
        }
      };

  /**
   * Picks the view callback from the flag and resets the stored message so a later failure starts
   * clean.
   */
  private void onFinishUpdateAvatar(boolean success) {

    if (success) {
      getView().onAvatarUpdateSuccess();
    } else {
      getView().onAvatarUpdateFailure(mErrorMessage);
    }

    mErrorMessage = "";
  }

  private void onFinishUpdateProfile(boolean success) {

    if (success) {
      getView().onProfileUpdateSuccess();
    } else {
      getView().onProfileUpdateFailure(mErrorMessage);
    }

    mErrorMessage = "";
  }

  public void updateAvatar(FilePart filePart) {
    // The image goes up as a form part named avatar; its outcome arrives in
    // mUpdateAvatarSuccessListener.
    StellarNewProfile.updateAvatar(filePart.createFormPart("avatar"), mUpdateAvatarSuccessListener);
  }

  /**
   * The field map is handed on unchanged; its outcome arrives in mUpdateProfileSuccessListener.
   */
  public void updateProfile(Map<String, String> fields) {
    StellarNewProfile.updateProfile(fields, mUpdateProfileSuccessListener);
  }

}
