/*
 * Lets the user capture or pick a profile photo and submits it as the answer to a challenge.
 * Tapping the card asks the child CameraStoragePermissionFragment for permission; when it is
 * granted, a capture chooser starts, and onActivityResult turns the result into a file path,
 * enables submit and previews the image. Submit uploads the file as the multipart field
 * "answer[attachment]": as a new response when no "ResponseId" argument was given, otherwise as a
 * retry of that response. Success notifies the host and broadcasts
 * "action_update_profile_challenge"; failure shows an alert. The challenge arrives as JSON in the
 * "Challenge" argument.
 */
package com.prinevel.thun.challenge.photo;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.util.ImageUtils;

import app.util.CameraIntents;
import app.base.ui.util.FilePartUtils;
import app.util.ViewUtils;
import app.view.permission.CameraStoragePermissionFragment;
import app.view.upload.FilePart;

import app.common.core.util.AlertUtils;


import java.io.File;

import okhttp3.MultipartBody;

public class UpdatePhotoFragment extends Fragment implements CameraStoragePermissionFragment.CameraStorageCallback,
    View.OnClickListener {

  // Request code for the photo capture/pick activity
  private static final int PROFILE_PHOTO_CAMERA = 1001;

  private Context context;
  /**
   * Stays null until a photo result resolves to a path; updateAvatar does nothing while it is
   * empty.
   */
  private String photoPath;
  private StellarChallenges.Model.Challenge challenge;
  private int responseId;
  protected ProgressDialog progressDialog;
  private ChallengeCompletedListener listener;
  /**
   * Child fragment that handles the permission request and reports back through
   * onCameraStorageGranted or onCameraStorageDenied.
   */
  protected CameraStoragePermissionFragment cameraStorageHelper;

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    this.context = container.getContext();
    return inflater.inflate(R.layout.content_update_photo, container, false);
  }

  private void initCameraStorageHelper() {
    // The helper is looked up by tag first because the child fragment manager restores it after
    // recreation, and adding a new one would create a second helper.
    cameraStorageHelper =
        (CameraStoragePermissionFragment) getChildFragmentManager().findFragmentByTag("StoragePermissionHelper");
    if (cameraStorageHelper == null) {
      cameraStorageHelper = new CameraStoragePermissionFragment();

      final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(cameraStorageHelper, "StoragePermissionHelper");
      transaction.commit();
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initCameraStorageHelper();
    final ImageView photoImage = (ImageView) ViewUtils.findViewInView(view, R.id.profile_photo_image);
    final View updatePhotoCard = ViewUtils.findViewInView(view, R.id.card_update_photo);
    ((Button) ViewUtils.findViewInView(view, R.id.earn_submit_button)).setOnClickListener(this);
    updatePhotoCard.setOnClickListener(this);
    ImageUtils.loadImage(context, null, R.drawable.ic_profile_placeholder_small, photoImage);
    final String challengeJson = getArguments().getString("Challenge");
    // -1 means a new response is submitted instead of retrying an existing one
    responseId = getArguments().getInt("ResponseId", -1);
    if (challengeJson != null) {
      challenge = new Gson().fromJson(challengeJson, StellarChallenges.Model.Challenge.class);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == PROFILE_PHOTO_CAMERA) {
        // Cleared first so a path from an earlier pick is never reused.
        photoPath = null;
        if (intent != null) {
          // A picked image comes back as a data Uri, which is converted to a file path; otherwise
          // a Bitmap in the "data" extra is saved to a file.
          final Uri uri = intent.getData();
          if (uri != null) {
            photoPath = ImageUtils.getPathFromUri(getActivity(), uri);
          } else {
            final Bundle extras = intent.getExtras();
            final Bitmap bmp = extras != null ? (Bitmap) extras.get("data") : null;
            final File file = ImageUtils.saveBitmap(bmp);
            photoPath = file != null ? file.getAbsolutePath() : null;
          }
          // If neither route produced a path, the path CameraIntents reports for the attachment is
          // used.
          if (photoPath == null) {
            photoPath = CameraIntents.getAttachmentPath(context);
          }
        } else {
          photoPath = CameraIntents.getAttachmentPath(context);
        }
        // Submit becomes enabled only once a path is known.
        if (photoPath != null) {
          ((Button) ViewUtils.findViewInView(getView(), R.id.earn_submit_button)).setEnabled(true);
        }
        ImageUtils.loadImage(context, photoPath, R.drawable.ic_profile_placeholder_small, (ImageView) ViewUtils.findViewInView(getView(), R.id.profile_photo_image));
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChallengeCompletedListener) {
      listener = (ChallengeCompletedListener) context;
    }
  }

  private void showProgress(boolean show) {
    if (show) {
      // The dialog is created once and reused; a hidden one is shown again instead of building
      // another.
      if (progressDialog == null) {
        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.challenge_response_progress_message));
      } else if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } else {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.card_update_photo:
        // Tapping the photo card only starts the permission check; the chooser opens from
        // onCameraStorageGranted.
        cameraStorageHelper.requestPermissionsIfNeeded();
        break;
      case R.id.earn_submit_button:
        updateAvatar();
        break;
    }
  }

  @Override public void onCameraStorageGranted() {
    startActivityForResult(CameraIntents.createCaptureChooser(context), PROFILE_PHOTO_CAMERA);
  }

  @Override public void onCameraStorageDenied() {
    // The alert has an empty title and shows the helper's rationale text.
    AlertUtils.showAlert(getActivity(), "", cameraStorageHelper.getRationale());
  }

  public void updateAvatar() {
    if (!TextUtils.isEmpty(photoPath)) {
      showProgress(true);
      // The single path is turned into a File and then into a FilePart; get(0) takes the one part
      // created for it.
      final FilePart photo = (FilePart) FilePartUtils.createFileParts(getContext(), parseMediaUris(new String[] {photoPath})).get(0);
      MultipartBody.Part photoPart = photo.createFormPart("answer[attachment]");
      // responseId -1 submits a new response; any other value retries that response.
      if (responseId == -1) {
        StellarChallenges.submitChallengeResponse(challenge.getId(), null, photoPart, new StellarChallenges.ChallengeResponseReceivedListener() {
          @Override public void success(StellarChallenges.Model.ChallengeResponse challengeResponseModel) {
            // UI work runs only while the fragment is still added, but the broadcast below is sent
            // either way using the stored context.
            if (isAdded()) {
              showProgress(false);
              if (listener != null) {
                listener.onChallengeCompleted();
              }
            }
            final Intent intent = new Intent("action_update_profile_challenge");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          }

          @Override public void failure(String errorMessage) {
            if (isAdded()) {
              showProgress(false);
              AlertUtils.showAlert(getActivity(), getString(R.string.challenge_response_failure_title), errorMessage);
            }
          }
        });
      } else {
        StellarChallenges.retryChallengeResponse(challenge.getId(), responseId, null, photoPart, new StellarChallenges.RetryChallengeResponseReceivedListener() {
          @Override public void success(StellarChallenges.Model.RetryChallengeResponse challengeResponseModel) {
            if (isAdded()) {
              showProgress(false);
              if (listener != null) {
                listener.onChallengeCompleted();
              }
            }
            final Intent intent = new Intent("action_update_profile_challenge");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          }

          @Override public void failure(String errorMessage) {
            if (isAdded()) {
              showProgress(false);
              AlertUtils.showAlert(getActivity(), getString(R.string.challenge_response_failure_title), errorMessage);
            }
          }
        });
      }
    }
  }

  private File[] parseMediaUris(String[] input) {
    if (input == null) {
      return new File[0];
    }
    final File[] fileUris = new File[input.length];
    int i = 0;
    for (String uri : input) {
      final Uri parse = Uri.parse(uri);
      final File file = new File(parse.getPath());
      fileUris[i] = file;
      i++;
    }
    return fileUris;
  }
}
