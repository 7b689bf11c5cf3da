/*
 * Callbacks a profile edit screen receives when ProfileUpdatePresenter finishes a field update or
 * an avatar upload.
 */
package com.prinevel.profile.ui;

public interface ProfileUpdateView extends ProfileViewEditView {

  void onProfileUpdateFailure(String errorMessage);

  void onAvatarUpdateFailure(String errorMessage);

  void onAvatarUpdateSuccess();

  void onProfileUpdateSuccess();
}
