/*
 * Renders and edits the loyalty profile. The presenter delivers a profile, which fills the name,
 * avatar, tier label and a header chosen by club status, and a summary, which fills the points
 * balance. A picked photo is held as a pending avatar path on the avatar view. When the profile
 * update succeeds, that photo is uploaded, and onAvatarUpdateSuccess clears it, refreshes the data
 * and leaves edit mode. isRefreshHome links these steps so that the next profile download sends an
 * action_profile_change local broadcast, and saving is refused while a required field is invalid.
 */
package com.prinevel.thun.profile;

import it.thun.app.THUN.R;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.sdk.ActionIntents.ProfileViewMode;
import app.sdk.ActionIntents.ResetPasswordIntents;
import app.common.core.util.AlertUtils;
import app.util.CameraIntents;
import app.util.ImageLoader;
import sdk.platform.media.util.UploadUtils;
import app.view.upload.FilePart;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.ProfileEditFragment;
import com.prinevel.profile.ui.ProfileUpdatePresenter;
import com.prinevel.profile.ui.views.ProfileFieldViewHelper;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.customViews.ProfileEditText;
import com.prinevel.thun.customViews.ProfileImageView;
import com.prinevel.thun.util.UiUtils;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Displays the user profile.
 * @see #newInstance(ProfileViewMode)
 */
@SuppressWarnings("WeakerAccess")
public class ProfileFragment extends ProfileEditFragment implements ProfileEditView {

    /**
     * A length filter on the postal code field uses this limit, so characters typed past the fifth
     * are dropped.
     */
    private final static int POSTAL_CODE_MAX_LENGTH = 5 ;
    /**
     * This is the only request code onActivityResult handles; results with any other code are
     * ignored.
     */
    private final int SELECT_PHOTO = 1001;

    private TextView mNameTextView;
    private TextView mPointsTextView;
    private TextView mThresholdTextView;
    private ProfileImageView mProfileImageView;
    private TextView mChangePhotoTextView;
    private TextInputLayout mPasswordTextInputLayout;
    private ImageView mPasswordEditImageView;
    private ProfileEditText mFirstNameEditText;
    private ProfileEditText mLastNameEditText;
    private ProfileEditText mEmailEditText;
    private ProfileEditText mPostalCodeEditText;
    private ProfileEditText mProvinceEditText;
    private ImageView mHeaderImageView;
    private TextView mLogoutButton;
    /**
     * Holds the dark-to-light red pair that is applied to the points text and the restart label.
     * It is filled in onCreateView.
     */
    private int[] mGradientColor;
    private SpannableString mSpannablePointsLabel;
    private TextView mRestartProgramText;
    private ImageView mRestartProgramImage;
    private ImageView mHeartRestartProgram;
    /**
     * Set when an avatar update succeeds. The next profile download clears it and sends the
     * broadcast once.
     */
    private boolean isRefreshHome;

    /**
     * Club status 1 maps to gold, 2 to platinum and 3 to gold plus; any other value gets the plain
     * header.
     */
    private int getHeaderDrawable(int thunClubStatus) {
        switch (thunClubStatus) {
            case 2:
                return R.drawable.bg_header_profile_platinum;
            case 3:
                return R.drawable.bg_header_profile_gold_plus;
            case 1:
                return R.drawable.bg_header_profile_gold;
            default:
                return R.drawable.bg_header_profile;
        }
    }

    /**
     * Reads the MediaStore DATA column for the Uri. Returns null when the query gives no
     * cursor, no row or no such column. The activity manages the cursor, so it is not closed here.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        getActivity().startManagingCursor(cursor);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
        }
        return null;
    }

    /**
     * Saves the bitmap into an Attachments folder under the public Pictures directory, named IMG_
     * plus the current milliseconds. It returns the file, or null on any failure, including a null
     * bitmap.
     */
    private File savebitmap(Bitmap bmp) {
        try {
            String searchPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator +
                    String.format("%s", "Attachments") + File.separator ;

            File searchDir = new File(searchPath);
            // The result of mkdirs is not checked; if the folder is still missing, the stream
            // constructor throws and the method returns null.
            searchDir.mkdirs();

            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File (searchDir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // A failed write closes the stream and deletes the partial file before rethrowing,
                // and the outer catch turns the error into null.
                out.close();
                file.delete();
                throw e;
            }

            return file;

        } catch(Exception e) {
            return null;
        }
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * The view mode is kept in the fragment arguments under profile_view_mode_key, and arguments
     * survive when the system re-creates the fragment.
     */
    public static ProfileFragment newInstance(ProfileViewMode viewMode) {
        ProfileFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putSerializable("profile_view_mode_key", viewMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int[] getProfileFieldViewIds() {
        return new int[]{R.id.email_edit_text, R.id.first_name_edit_text, R.id.last_name_edit_text,
                R.id.birthdate_edit_text, R.id.mobile_phone_edit_text, R.id.mailing_street_edit_text,
                R.id.mailing_postal_code_edit_text, R.id.mailing_city_edit_text, R.id.mailing_state_edit_text,
                R.id.gender_view};
    }

    @Override
    protected ProfileUpdatePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    protected boolean hasChanges() {
        // Nothing counts as a change before the first profile download. After it, a changed field
        // value or a pending avatar path counts, so a new photo alone is a change.
        if (isProfileDownloadComplete) {
            Map<String, String> changedValuesMap = ProfileFieldViewHelper.getProfileFieldViewChanges(
                    mContext, mProfileFieldViewList, isMailingCountryUS());
            String avatarUrl = mProfileImageView.getAvatarUrl();

            return changedValuesMap.size() > 0 || !TextUtils.isEmpty(avatarUrl);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        String uri = null;

        // A cancelled pick changes nothing. A returned Uri is resolved to a file path; without a
        // Uri, the bitmap in the "data" extra is saved to a file. If neither gives a path, or the
        // intent is null, the path from CameraIntents.getAttachmentPath is used instead.
        if (resultCode == Activity.RESULT_OK) {
            String[] attachments;

            switch (requestCode) {
                case SELECT_PHOTO:
                    if(imageReturnedIntent != null) {
                        attachments = new String[1];
                        Uri selectedImage = imageReturnedIntent.getData();

                        if (selectedImage != null) {
                            uri = getPath(selectedImage);
                        } else {
                            Bundle extras = imageReturnedIntent.getExtras();
                            Bitmap photo = extras != null ? (Bitmap) extras.get("data") : null;
                            File file = savebitmap(photo);
                            if (file != null) {
                                uri = file.getAbsolutePath();
                            }
                        }

                        if(uri != null) {
                            attachments[0] = uri;
                        } else {
                            attachments[0] = CameraIntents.getAttachmentPath(mContext);

                        }
                    }else{
                        attachments = new String[]{CameraIntents.getAttachmentPath(mContext)};
                    }

                    // The pending path replaces the change-photo hint in the avatar view and is
                    // uploaded later, in onProfileUpdateSuccess.
                    mChangePhotoTextView.setVisibility(View.GONE);
                    mProfileImageView.setAvatarUrl(attachments[0]);
                    break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAvatarUpdateSuccess() {
        AlertUtils.showMessage(mContext, getString(R.string.message_update_profile_successful), false);
        // Clearing the pending path ends the upload cycle, so hasChanges no longer sees a photo
        // change.
        if(mProfileImageView.getImageView() != null)
            mProfileImageView.setAvatarUrl(null);
        // The refresh downloads the saved profile again. Because the flag is set below, that
        // download also tells other screens about the change.
        getPresenter().refreshData();
        setIsInEditMode(false);
        getActivity().invalidateOptionsMenu();
        isRefreshHome = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mNameTextView = rootView.findViewById(R.id.profile_name_text_view);
        mPointsTextView = rootView.findViewById(R.id.points_text_view);
        mThresholdTextView = rootView.findViewById(R.id.threshold_text_view);
        mHeaderImageView = rootView.findViewById(R.id.header_image_view);
        mChangePhotoTextView = rootView.findViewById(R.id.change_photo_text_view);
        mProfileImageView = rootView.findViewById(R.id.profile_avatar_view);
        mPasswordTextInputLayout = rootView.findViewById(R.id.password_text_input_layout);
        mPasswordEditImageView = rootView.findViewById(R.id.password_edit_image_view);
        mFirstNameEditText = rootView.findViewById(R.id.first_name_edit_text);
        mLastNameEditText = rootView.findViewById(R.id.last_name_edit_text);
        mEmailEditText = rootView.findViewById(R.id.email_edit_text);
        mPostalCodeEditText = rootView.findViewById(R.id.mailing_postal_code_edit_text);
        mProvinceEditText = rootView.findViewById(R.id.mailing_state_edit_text);
        mRestartProgramText = rootView.findViewById(R.id.program_restart_text_view);
        mRestartProgramImage = rootView.findViewById(R.id.program_restart_image_view);
        mHeartRestartProgram = rootView.findViewById(R.id.points_icon);

        // The filter goes on the inner EditText of the custom field, where typing actually
        // happens.
        mPostalCodeEditText.mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(POSTAL_CODE_MAX_LENGTH)});
        mProvinceEditText.mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.raleway_regular);
        mPasswordTextInputLayout.setTypeface(typeface);
        mProfileImageView.setElevation(16);

        mGradientColor = new int[]{getResources().getColor(R.color.thunRedDark), getResources().getColor(R.color.thunRedLight)};

        // Tapping the avatar goes through the camera and storage permission helper rather than
        // opening a picker directly.
        mProfileImageView.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraStoragePermissionHelper.requestPermissionsIfNeeded();
            }
        });

        mPasswordEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(((ResetPasswordIntents) null).getAction(mContext)));
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On save, focus is cleared from the field being edited before the fields are checked.
        // Returning false skips the base class handling, so nothing is saved while a field is
        // invalid.
        if (R.id.save == item.getItemId()) {
            if (getActivity().getCurrentFocus() instanceof EditText) {
                ((EditText) getActivity().getCurrentFocus()).clearFocus();
            }

            if (hasInvalidField()) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Later checks overwrite earlier ones, so focus goes to the invalid field with the highest
     * priority: first name, then last name, email and postal code. For example, if email and
     * postal code are both invalid, email gets focus.
     */
    private boolean hasInvalidField() {
        View v = null;

        if (mPostalCodeEditText.isCurrentValueInvalid()) {
            v = mPostalCodeEditText;
        }
        if (mEmailEditText.isCurrentValueInvalid()) {
            v = mEmailEditText;
        }
        if (mLastNameEditText.isCurrentValueInvalid()) {
            v = mLastNameEditText;
        }
        if (mFirstNameEditText.isCurrentValueInvalid()) {
            v = mFirstNameEditText;
        }
        if (v != null) {
            v.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onProfileDownloadSuccess(ThunProfile.Profile profile, List<StellarNewProfile.Model.Datum> metadata) {
        super.onProfileDownloadSuccess(profile, metadata);

        StringBuilder nameStringBuilder = new StringBuilder();
        // Empty parts are skipped, and trim removes the trailing space when only a first name
        // exists, so "A" with an empty last name shows as "A".
        if (!TextUtils.isEmpty(profile.getFirstName())) {
            nameStringBuilder.append(profile.getFirstName()).append(" ");
        }
        if (!TextUtils.isEmpty(profile.getLastName())) {
            nameStringBuilder.append(profile.getLastName());
        }
        mNameTextView.setText(nameStringBuilder.toString().trim());
        mProfileImageView.loadAvatar(profile.getAvatarUrl());
        mProfileImageView.setThunClubStatus(profile.getThunClubStatus());
        // The change-photo hint is shown only when the profile has no avatar URL.
        mChangePhotoTextView.setVisibility(TextUtils.isEmpty(profile.getAvatarUrl()) ? View.VISIBLE : View.GONE);

        String thunTier = ThunApplication.getInstance().getTierName(profile.getThunTier());
        // A trailing "r" marks a restarted program
        if (thunTier.toLowerCase().endsWith("r")) {
            // One character, the marker, is removed before display, so a tier name "Xr" shows as
            // "X". The match ignores case, so "XR" also counts.
            thunTier = thunTier.substring(0, thunTier.length() - 1);
            mRestartProgramText.setVisibility(View.VISIBLE);
            mRestartProgramImage.setVisibility(View.VISIBLE);
            mHeartRestartProgram.setVisibility(View.GONE);
            UiUtils.applyGradient(mRestartProgramText, mGradientColor);
        }
        mThresholdTextView.setText(thunTier);

        // The header background is loaded through Glide with a center crop, using the drawable
        // picked by club status.
        RequestBuilder<Drawable> builder = Glide.with(getContext()).load(getHeaderDrawable(profile.getThunClubStatus()));
        builder.apply(new RequestOptions().centerCrop());
        builder.into(mHeaderImageView);

        if (isRefreshHome) {
            // The flag is cleared before the broadcast, so later downloads do not repeat it.
            isRefreshHome = false;
            Intent intent = new Intent("action_profile_change");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Left empty because the presenter always calls the ThunProfile.Profile overload above.
     */
    @Override
    public void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile,
            List<StellarNewProfile.Model.Datum> metadata) {}

    @Override
    protected void updateAvatar() {
        // With a pending path, the image is loaded as a bitmap resized to a 160 by 160 target and
        // sent as a PNG file part; a failed load drops the upload without notice. Without a
        // pending path, the avatar success handling runs at once.
        if(mProfileImageView.getAvatarUrl() != null) {
            ImageLoader.ImageRequest imageRequest = ImageLoader.request(mContext, ImageLoader.RequestType.BITMAP); // NOSONAR
            imageRequest.load(mProfileImageView.getAvatarUrl());
            ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        FilePart part = new FilePart("image/png", UploadUtils.encodeBitmap(getActivity(), bitmap));
                        getPresenter().updateAvatar(part);
                    }
                }

                @Override
                public void onLoadFailed() {
                    // Nothing to do here
                }
            };

            ImageLoader.ResizedTarget target = new ImageLoader.ResizedTarget(imageCallback, 160, 160);
            imageRequest.into(target);
        }else{
            this.onAvatarUpdateSuccess();
        }

    }

    @Override
    public void onProfileUpdateSuccess() {
        // After the fields are saved, a pending avatar path becomes a file part and is uploaded.
        // Without a photo, the avatar step is skipped and its success handling runs directly.
        if(!TextUtils.isEmpty(mProfileImageView.getAvatarUrl())) {
            String[] avatar = new String[]{mProfileImageView.getAvatarUrl()};
            List<FilePart> parts = UploadUtils.createFileParts(getContext(), parseMediaUris(avatar));
            getPresenter().updateAvatar(parts.get(0));
        } else{
            this.onAvatarUpdateSuccess();
        }

    }

    /**
     * Takes the Uri path part of each string, so a plain path such as /x/y.jpg stays /x/y.jpg. A
     * null list gives an empty array.
     */
    private File[] parseMediaUris(String[] mediaUrisList) {
        if (mediaUrisList == null) {
            return new File[0];
        }

        File[] files = new File[mediaUrisList.length];
        int i = 0;
        for(String mediaUri : mediaUrisList) {
            Uri uri = Uri.parse(mediaUri);
            files[i++] = new File(uri.getPath());
        }

        return files;
    }

    @Override
    public void onSummaryReceivedFailure(String message) {
        AlertUtils.showErrorMessage(getContext(), message);
    }

    @Override
    public void onSummaryReceivedSuccess(StellarSummary.Model.Summary summary) {
        // The points come from the metric named by the tier's primary metric. The int cast drops
        // any fraction of the balance.
        String primaryMetricName = summary.getTier().getPrimaryMetricName();
        StellarSummary.Model.Metric primaryMetric = (StellarSummary.Model.Metric) summary.getMetrics().get(primaryMetricName);
        int points = (int) primaryMetric.getBalance();

        // The label gets a leading space, is lowercased and is shrunk by an absolute size span, so
        // a balance of 120 with label "Points" reads "120 points" with only the word smaller.
        String label = " " + primaryMetric.getLabel().toLowerCase();
        mSpannablePointsLabel = new SpannableString(label);
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.profile_points_label_text_size);
        mSpannablePointsLabel.setSpan(new AbsoluteSizeSpan(textSize), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mPointsTextView.setText(String.valueOf(points));
        mPointsTextView.append(mSpannablePointsLabel);

        UiUtils.applyGradient(mPointsTextView, mGradientColor);
    }
}
