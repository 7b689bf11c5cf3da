/*
 * Shows a member profile as a set of field views, an avatar and an optional mailing country/state
 * selector, and switches them between read-only and edit states. The presenter loads the profile
 * and calls onProfileDownloadSuccess, which fills the views; the save, edit and cancel menu items
 * then drive editing. Saving is a chain: changed field values go to the presenter's updateProfile,
 * its success calls updateAvatar, which uploads a picked photo if there is one, and avatar success
 * reloads the data and leaves edit mode. Picking a photo goes through a child permission fragment
 * whose grant callback opens a capture chooser, and the pick comes back in onActivityResult. The
 * flags mIsLoading, mDidErrorOccur and mIsInEditMode are shared across these steps, and
 * onPrepareOptionsMenu reads them to decide which actions show.
 */
package com.prinevel.profile.ui;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;

import app.ui.refresh.RefreshFragment;
import app.util.CameraIntents;
import app.lib.base.util.ImageIntentHelper;
import app.util.ImageLoader;
import app.lib.base.util.SessionStorage;
import app.lib.base.util.UriUtils;
import app.util.ViewUtils;
import app.view.permission.CameraStoragePermissionFragment;
import app.view.upload.FilePart;
import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents.ProfileViewMode;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.MailingStateCountryView;
import com.prinevel.profile.ui.views.ProfileFieldView;
import com.prinevel.profile.ui.views.ProfileFieldViewHelper;
import com.prinevel.profile.ui.views.StellarCountryEditText;
import com.prinevel.profile.ui.views.StellarProfileAvatarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileEditFragment extends RefreshFragment<ProfileUpdateView, ProfileUpdatePresenter<ProfileUpdateView>>
    implements ProfileUpdateView, CameraStoragePermissionFragment.CameraStorageCallback
{
  /**
   * Request code given to the chooser in onCameraStorageGranted and matched in onActivityResult to
   * pick out the photo result.
   */
  private final int SELECT_PHOTO = 1001;
  protected Context mContext;
  protected List<ProfileFieldView> mProfileFieldViewList;
  protected StellarProfileAvatarView mAvatarView;
  /**
   * Starts true so the menu hides every action until the first download either succeeds or fails.
   */
  private boolean mIsLoading = true;
  private boolean mIsInEditMode;
  /**
   * Set on download failure and cleared on success; while it is true, onPrepareOptionsMenu hides
   * save, cancel and edit.
   */
  private boolean mDidErrorOccur;
  /**
   * hasChanges reports no changes until this is set, so pressing back or save before the profile
   * arrives never finds anything to save.
   */
  protected boolean isProfileDownloadComplete;
  protected ImageIntentHelper mImageIntent;
  /**
   * Built lazily by showProgress and reused for both the download and the update steps.
   */
  protected ProgressDialog mUpdateProgressDialog;
  /**
   * Set in onCreateView from the host activity's intent, defaulting to VIEW_EDIT. VIEW shows no
   * actions, EDIT opens straight into edit mode with only save, and VIEW_EDIT toggles between
   * read-only and editing.
   */
  protected ProfileViewMode mProfileViewMode;
  protected MailingStateCountryView mProfileCountryStateSelector;

  protected CameraStoragePermissionFragment mCameraStoragePermissionHelper;

  public ProfileEditFragment()
  {
    // Required empty public constructor
  }

  public static ProfileEditFragment newInstance()
  {
    ProfileEditFragment fragment = new ProfileEditFragment();
    return fragment;
  }

  /**
   * Stores the mode under the same key that onCreateView looks up in the activity intent.
   */
  public static ProfileEditFragment newInstance(ProfileViewMode profileViewMode)
  {
    ProfileEditFragment fragment = newInstance();
    Bundle args = new Bundle();
    args.putSerializable("profile_view_mode_key", profileViewMode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getContentLayoutId()
  {
    return R.layout.stellar_fragment_profile_edit_view;
  }

  @Override
  public int getScreenName()
  {
    return R.string.screen_new_profile_view_edit;
  }

  @Override
  protected ProfileUpdatePresenter createPresenter()
  {
    return new ProfileUpdatePresenter<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    setHasOptionsMenu(true);
    // The field views come back for the ids of getProfileFieldViewIds, and this one list is shared
    // by populating, edit-mode toggling and change detection.
    mProfileFieldViewList = ProfileFieldViewHelper.findProfileFieldViews(v, getProfileFieldViewIds());
    mAvatarView = (StellarProfileAvatarView) v.findViewById(R.id.avatar_view);
    mImageIntent = new ImageIntentHelper(getActivity());
    // Pull-to-refresh is turned off; data is reloaded through the presenter's refreshData after an
    // avatar update succeeds instead.
    mSwipeRefreshLayout.setEnabled(false);

    // The helper must exist before the avatar click listener runs, because that listener calls it
    // directly.
    initCameraStorageHelper();

    if (getActivity().getIntent().getSerializableExtra("profile_view_mode_key") != null)
    {
      mProfileViewMode = (ProfileViewMode) getActivity().getIntent().getSerializableExtra("profile_view_mode_key");
    }
    else
    {
      mProfileViewMode = ProfileViewMode.VIEW_EDIT;
    }

    // mailingStateCountryView if exists
    mProfileCountryStateSelector = ViewUtils.findViewInView(v, R.id.country_state_selector);

    return v;
  }

  private void initCameraStorageHelper()
  {
    // Looks up the helper by tag first so that one restored by the child FragmentManager, for
    // example after rotation, is reused rather than a second one being added.
    mCameraStoragePermissionHelper = (CameraStoragePermissionFragment) getChildFragmentManager().findFragmentByTag("StoragePermissionHelper");
    if (mCameraStoragePermissionHelper == null)
    {
      mCameraStoragePermissionHelper = new CameraStoragePermissionFragment();
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(mCameraStoragePermissionHelper, "StoragePermissionHelper");
      transaction.commit();
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Kept for toasts, dialogs, the progress dialog and SessionStorage; onAttach runs before
    // onCreateView, so it is set by the time the views exist.
    mContext = context;
  }

  protected
  @IdRes
  int[] getProfileFieldViewIds()
  {
    // Subclasses can override this to supply a different set of fields; the ids returned decide
    // which views take part in display, editing and saving.
    int[] profileFieldViewIds = new int[]{
        R.id.email_edit_text, R.id.first_name_edit_text, R.id.last_name_edit_text,
        R.id.member_since_edit_text, R.id.member_id_edit_text, R.id.current_tier_edit_text,
        R.id.about_me_edit_text, R.id.birthdate_edit_text, R.id.mobile_phone_edit_text,
        R.id.gender_edit_text, R.id.children_edit_text, R.id.child_first_name_edit_text,
        R.id.child_first_2_name_edit_text, R.id.child_first_3_name_edit_text,
        R.id.child_first_4_name_edit_text, R.id.child_first_5_name_edit_text,
        R.id.child_birthday_edit_text, R.id.child_2_birthday_edit_text,
        R.id.child_3_birthday_edit_text, R.id.child_4_birthday_edit_text,
        R.id.child_5_birthday_edit_text, R.id.wedding_edit_text,
        R.id.facebook_profile_edit_text, R.id.instagram_profile_edit_text, R.id.twitter_profile_edit_text,
        R.id.mailing_street_edit_text, R.id.mailing_city_edit_text, R.id.mailing_state_edit_text,
        R.id.mailing_postal_code_edit_text, R.id.mailing_country_edit_text,
        R.id.email_boolean_view, R.id.e_statements_boolean_view,
        R.id.mail_offers_boolean_view, R.id.mobile_app_boolean_view,
        R.id.sms_boolean_view, R.id.receive_newsfeed_like_boolean_view,
        R.id.receive_newsfeed_comment_boolean_view, R.id.receive_winning_number_emails,
        R.id.receive_personalized_offer, R.id.receive_expiration_emails,
        R.id.receive_reward_emails
    };

    return profileFieldViewIds;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.stellar_menu_profile_view_edit, menu);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Restores the image helper state written in onSaveInstanceState; this relies on onCreateView
    // having already created mImageIntent.
    mImageIntent.restoreState(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled results and other request codes are ignored, so the avatar keeps its current
    // pending photo.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == SELECT_PHOTO) {
        String filePath = null;
        // A null intent or a null data Uri means the camera was used, so the path comes from
        // CameraIntents.getAttachmentPath. For a gallery Uri, N and later resolve it through
        // UriUtils, older versions query the MediaStore DATA column, and an empty result from
        // either falls back to UriUtils.getFallbackPath.
        if (data != null) {
          Uri selectedImage = data.getData();
          if (selectedImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              filePath = UriUtils.getPathForUri(getActivity(), selectedImage);
            } else {
              filePath = getPath(selectedImage);
            }
            if (TextUtils.isEmpty(filePath)) {
              filePath = UriUtils.getFallbackPath(getContext(), selectedImage);
            }
          } else {
            filePath = CameraIntents.getAttachmentPath(getContext());
          }
        } else {
          filePath = CameraIntents.getAttachmentPath(getContext());
        }
        if (!TextUtils.isEmpty(filePath)) {
          // The avatar view keeps this Uri as a pending photo; hasChanges counts it as a change
          // and updateAvatar uploads it.
          Uri uri = Uri.parse(filePath);
          getProfileAvatarView().setAvatarUri(uri);
        } else {
          Toast.makeText(getContext(), getResources().getString(R.string.error_retrieving_photo), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
   */
  private String getPath(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
    if (cursor != null) {
      getActivity().startManagingCursor(cursor);
      // getColumnIndexOrThrow throws if the provider does not expose the DATA column instead of
      // returning -1.
      int column_index = cursor
              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      if (cursor.moveToFirst()) {
        return cursor.getString(column_index);
      }
    }
    return null;
  }

  private File savebitmap(Bitmap bmp) {
    Bitmap bitmap = bmp;
    File file;
    try {
      String PARENT_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + String.format("%s", "Attachments") + File.separator;
      File dir = new File(PARENT_DIR);
      dir.mkdirs();
      String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
      file = new File(dir, fileName);
      FileOutputStream fos = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
      fos.flush();
      fos.close();
      return file;
    } catch (Exception e) {
    }
    return null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Cancel reuses the back-press logic, so an edit with unsaved changes still asks before
    // discarding; every branch also passes the item to super.
    int id = item.getItemId();
    if (R.id.save == id)
    {
      updateProfile();
    }
    else if (R.id.edit == id)
    {
      setIsInEditMode(true);
      updateViews();
    }
    else if (R.id.cancel == id)
    {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    // The resulting visibility is, for example, VIEW: nothing; EDIT: save only; VIEW_EDIT
    // read-only: edit only; VIEW_EDIT editing: save and cancel.
    if (mDidErrorOccur || mIsLoading)
    {
      menu.findItem(R.id.save).setVisible(false);
      menu.findItem(R.id.cancel).setVisible(false);
      menu.findItem(R.id.edit).setVisible(false);
    }
    else
    {
      switch (mProfileViewMode)
      {

        case VIEW:
          menu.findItem(R.id.save).setVisible(false);
          menu.findItem(R.id.cancel).setVisible(false);
          menu.findItem(R.id.edit).setVisible(false);
          break;
        case EDIT:
          menu.findItem(R.id.save).setVisible(true);
          menu.findItem(R.id.cancel).setVisible(false);
          menu.findItem(R.id.edit).setVisible(false);
          break;
        default:
          if (isInEditMode())
          {
            menu.findItem(R.id.save).setVisible(true);
            menu.findItem(R.id.cancel).setVisible(true);
            menu.findItem(R.id.edit).setVisible(false);
          }
          else
          {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.cancel).setVisible(false);
            menu.findItem(R.id.edit).setVisible(true);
          }
          break;
      }
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile, List<StellarNewProfile.Model.Datum> profileMetadata)
  {
    showProgress(false);

    // Fills the field views from the downloaded data; updateViews below fills them again from the
    // presenter after the edit state is set.
    ProfileFieldViewHelper.populateProfileFieldViews(profile, profileMetadata, mProfileFieldViewList);
    if (getProfileAvatarView() != null)
    {
      getProfileAvatarView().initialize(profile, mImageChangeClickListener);
    }
    // Caches the phone and email in SessionStorage each time a download succeeds.
    SessionStorage.savePhone(mContext, profile.getMobilePhone());
    SessionStorage.saveEmail(mContext, profile.getEmail());

    isProfileDownloadComplete = true;
    mIsLoading = false;
    mDidErrorOccur = false;
    // Only EDIT opens straight into edit mode; VIEW and VIEW_EDIT start read-only. updateViews
    // then applies that state and rebuilds the menu.
    setIsInEditMode(mProfileViewMode == ProfileViewMode.EDIT);
    updateViews();
  }

  @Override
  public void onProfileDownloadFailure(String errorMessage)
  {
    showProgress(false);
    mDidErrorOccur = true;
    // Rebuilds the menu so the error flag hides all actions.
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onProfileUpdateSuccess()
  {
    // Field values were saved; the photo upload follows, so the success toast appears only after
    // both steps finish.
    updateAvatar();
  }

  @Override
  public void onAvatarUpdateSuccess()
  {
    AlertUtils.showToast(mContext, getString(R.string.message_update_profile_successful), false);
    if (getProfileAvatarView() != null)
    {
      // Clears the pending photo so hasChanges no longer counts it after the upload.
      getProfileAvatarView().setAvatarUri(null);
    }
    // Reloads the profile through the presenter, then leaves edit mode and rebuilds the menu.
    getPresenter().refreshData();
    setIsInEditMode(false);
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onProfileUpdateFailure(String errorMessage)
  {
    showProgress(false);
    AlertUtils.showToast(mContext, errorMessage, true);
  }

  @Override
  public void onAvatarUpdateFailure(String errorMessage)
  {
    // Both failures dismiss the progress dialog and toast the message; edit mode is kept so the
    // user can try again.
    onProfileUpdateFailure(errorMessage);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Pairs with restoreState in onActivityCreated so a pending camera capture survives the
    // fragment being recreated.
    mImageIntent.saveState(outState);
  }

  protected boolean isInEditMode()
  {
    return mIsInEditMode;
  }

  protected void setIsInEditMode(boolean isInEditMode)
  {
    mIsInEditMode = isInEditMode;
  }

  protected StellarProfileAvatarView getProfileAvatarView()
  {
    return mAvatarView;
  }

  protected MailingStateCountryView getProfileCountryStateSelector()
  {
    return mProfileCountryStateSelector;
  }

  protected boolean isMailingCountryUS()
  {
    boolean isUS = false;
    StellarCountryEditText mailingCountry = ViewUtils.findView(getActivity(), R.id.mailing_country_edit_text);
    if (mailingCountry != null)
    {
      // Only the exact code "US" counts; the result changes how ProfileFieldViewHelper collects
      // field changes.
      isUS = mailingCountry.getCountryCode().equals("US");
    }
    return isUS;
  }

  private void updateProfile()
  {
    // hasChanges counts edited fields, a pending photo and country/state changes, so a photo-only
    // edit still passes.
    if (hasChanges())
    {
      showProgress(true);
      Map<String, String> fieldsToUpdate = ProfileFieldViewHelper.getProfileFieldViewChanges(mContext, mProfileFieldViewList, isMailingCountryUS());

      //Add country state changes to the map if they exists
      if (getProfileCountryStateSelector() != null)
      {
        Map<String, String> countryStateFields = ProfileFieldViewHelper.getMailingStateCountryChanges(mContext, getProfileCountryStateSelector());
        if (!countryStateFields.isEmpty())
        {
          // Copied so that removeAll does not change the map the helper returned. For example, if
          // fieldsToUpdate holds key A and the selector returns A and B, only B is added and the
          // field view's value for A is kept.
          Map<String, String> countryStateFieldsClone = new HashMap<>(countryStateFields);

          //Remove any copies of country/state already found in fieldsToUpdate
          countryStateFieldsClone.keySet().removeAll(fieldsToUpdate.keySet());
          fieldsToUpdate.putAll(countryStateFieldsClone);
        }
      }

      // Empty when only the photo changed; the profile call is skipped and the avatar step runs at
      // once, ending in the same success handling.
      if (fieldsToUpdate.isEmpty())
      {
        updateAvatar();
      }
      else
      {
        getPresenter().updateProfile(fieldsToUpdate);
      }
    }
    else
    {
      //show toast saying no changes will be made
      AlertUtils.showToast(mContext, getString(R.string.message_update_profile_no_changes), false);
    }
  }

  protected void updateViews()
  {
    // Rebuilds the menu so its items match the new edit state.
    getActivity().invalidateOptionsMenu();

    for (ProfileFieldView fieldView : mProfileFieldViewList)
    {
      fieldView.setIsInEditMode(isInEditMode());
    }

    // Overwrites every field view with the presenter's stored profile, so leaving edit mode this
    // way drops unsaved edits.
    ProfileFieldViewHelper.populateProfileFieldViews(getPresenter().getProfile(), getPresenter().getProfileMetadata(), mProfileFieldViewList);

    if (getProfileCountryStateSelector() != null)
    {
      //Pass the presenter's profile and profile metadata to the mailing country/state view
      getProfileCountryStateSelector().setIsInEditMode(isInEditMode());
      ProfileFieldViewHelper.populateMailingStateCountryView(getContext(), getPresenter().getProfile(), getPresenter().getProfileMetadata(), getProfileCountryStateSelector());
    }

    if (getProfileAvatarView() != null)
    {
      getProfileAvatarView().setIsInEditMode(isInEditMode());
      // Sets up the avatar again with the click listener, which opens the photo flow only when the
      // view allows it in edit mode.
      getProfileAvatarView().initialize(getPresenter().getProfile(), mImageChangeClickListener);
    }
  }

  protected boolean hasChanges()
  {
    boolean areAvailableProfileChanges = false;
    if (isProfileDownloadComplete)
    {
      Map<String, String> changeMap = ProfileFieldViewHelper.getProfileFieldViewChanges(mContext, mProfileFieldViewList, isMailingCountryUS());
      Uri newPhotoUri = null;
      boolean hasUpdateCountryStateChanges = false;
      if (getProfileAvatarView() != null)
      {
        newPhotoUri = getProfileAvatarView().getAvatarUri();
      }
      // A change in either the state or the country on the selector counts, even if no field view
      // changed.
      if ((getProfileCountryStateSelector() != null) &&
          ((getProfileCountryStateSelector().getStateDataChanges() != null) ||
           (getProfileCountryStateSelector().getCountryDataChanges() != null)))
      {
        hasUpdateCountryStateChanges = true;
      }

      if (changeMap.size() > 0 || newPhotoUri != null || hasUpdateCountryStateChanges)
      {
        areAvailableProfileChanges = true;
      }
    }

    return areAvailableProfileChanges;
  }

  public boolean onBackPressed()
  {
    // Returns true when the fragment handled the press; outside edit mode it returns false and the
    // host handles back as usual.
    boolean shouldHandleBackPress = isInEditMode();
    if (shouldHandleBackPress)
    {
      if (hasChanges())
      {
        AlertUtils.showConfirmDialog(getActivity(), R.string.empty, R.string.discard_changes,
                                     R.string.discard, R.string.cancel,
                                     new DialogInterface.OnClickListener()
                                     {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                         //check if we are still in edit mode or not.
                                         if (isInEditMode() && (mProfileViewMode == ProfileViewMode.VIEW_EDIT))
                                         {
                                           setIsInEditMode(false);
                                           updateViews();
                                         }
                                         else
                                         {
                                           getActivity().finish();
                                         }
                                       }
                                     }, null);

      }
      else
      {
        if (mProfileViewMode == ProfileViewMode.VIEW_EDIT)
        {
          setIsInEditMode(false);
          updateViews();
        }
        else
        {
          // In EDIT mode with nothing changed the press is not consumed, so the host's normal back
          // handling runs.
          shouldHandleBackPress = false;
        }
      }
    }
    return shouldHandleBackPress;
  }

  protected void showProgress(boolean show)
  {
    // Not cancelable, so the user cannot close the dialog while a download or update is running.
    if (mUpdateProgressDialog == null)
    {
      mUpdateProgressDialog = new ProgressDialog(mContext);
      mUpdateProgressDialog.setMessage(getString(R.string.update_profile_progress));
      mUpdateProgressDialog.setCancelable(false);
    }
    if (show)
    {
      mUpdateProgressDialog.show();
    }
    else
    {
      mUpdateProgressDialog.dismiss();
    }
  }

  protected void updateAvatar()
  {
    // With no avatar view or no pending photo, the upload is skipped and the success path runs
    // directly.
    if (getProfileAvatarView() != null && getProfileAvatarView().getAvatarUri() != null)
    {
      ImageLoader.ImageRequest imageRequest = ImageLoader.request(mContext, ImageLoader.RequestType.BITMAP);
      imageRequest.setUri(getProfileAvatarView().getAvatarUri());
      // Loads the pending photo as a bitmap resized to 160 by 160, saves it to the cache and sends
      // that file to the presenter as an image/png part; a null bitmap or a load error reports the
      // same retrieval error.
      imageRequest.into(new ImageLoader.ResizedTarget(new ImageLoader.ImageCallback()
      {
        @Override
        public void onResourceReady(Bitmap resource)
        {
          if (resource != null)
          {
            String name = UriUtils.saveBitmapToCache(getActivity(), resource);
            FilePart part = new FilePart("image/png", new File(name));
            getPresenter().updateAvatar(part);
          }
          else
          {
            onAvatarUpdateFailure(getString(R.string.error_retrieving_photo));
          }
        }

        @Override
        public void onLoadFailed()
        {
          onAvatarUpdateFailure(getString(R.string.error_retrieving_photo));
        }
      }, 160, 160));
    }
    else
    {
      onAvatarUpdateSuccess();
    }
  }

  protected View.OnClickListener mImageChangeClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The helper asks for camera and storage permission if needed, then calls
      // onCameraStorageGranted or onCameraStorageDenied.
      mCameraStoragePermissionHelper.requestPermissionsIfNeeded();
    }
  };

  @Override
  public void onCameraStorageGranted()
  {
    // The chooser's result comes back to onActivityResult under SELECT_PHOTO.
    Intent i = CameraIntents.createCaptureChooser(mContext);
    startActivityForResult(i, SELECT_PHOTO);
  }

  @Override
  public void onCameraStorageDenied()
  {
    // Shows the helper's rationale as the message, with an empty title.
    AlertUtils.showErrorDialog(getActivity(), "", mCameraStoragePermissionHelper.getRationale());
  }
}
