/*
 * Presenter for the membership card screen. It keeps the card's banner image URI and tier label in
 * a private preferences file, fetches the member profile through StellarNewProfile, and builds the
 * camera-or-gallery picker used to choose a banner. Each load method reads one stored value, or
 * the profile, and reports success or failure to the attached MembershipCardView; saveData writes
 * both values together. savePhoto launches the picker from a fragment and then hands the planned
 * camera output URI to the view, which must keep it until the activity result arrives.
 */
package com.prinevel.profile.ui.membershipcard;

import it.thun.app.THUN.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.prinevel.profile.core.StellarNewProfile;

import app.sdk.CoreSdk;
import app.mvp.loading.ContentPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MembershipCardPresenter<T extends MembershipCardView> extends ContentPresenter<T> {

    /**
     * Camera photos are named prefix + current millis + suffix inside a DCIM subfolder named by
     * MC_BANNER_FILE_NAME, e.g. millis 1234 gives IMG_1234.jpg.
     */
    private static final String PREFIX_IMAGE_FILE = "IMG_";
    private static final String JPG_FILE_FORMAT = ".jpg";
    private static final String MC_BANNER_FILE_NAME = "MC_BANNER";
    private static final String TYPE_IMAGE = "image/*";

    /**
     * The constructor and clearStellarMembershipCardSettings both use this file name, so clearing
     * wipes both the banner key and the tier label key below.
     */
    private static final String MEMBERSHIP_CARD_SHARED_PREFERENCES = "membership_card_preferences";
    private static final String MEMBERSHIP_CARD_BANNER_PREFERENCE = "membership_card_banner";
    private static final String MEMBERSHIP_CARD_TIER_LABEL_PREFERENCE = "memberhip_card_tier_label";

    protected SharedPreferences mPreferences;

    /**
     * Forwards the profile result straight to the attached view; loadData passes this single
     * instance to every profile request.
     */
    protected StellarNewProfile.ProfileReceivedListener mProfileReceivedListener = new StellarNewProfile.ProfileReceivedListener() {
        @Override
        public void failure(String message) {
            getView().onProfileReceivedFailure(message);
        }

        @Override
        public void success(StellarNewProfile.Model.Profile profile) {
            getView().onProfileReceivedSuccess(profile);
        }
    };

    public MembershipCardPresenter() {
        mPreferences = CoreSdk.getContext().getSharedPreferences(MEMBERSHIP_CARD_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Static, so it runs without a presenter or view; it clears every key in the membership card
     * file, after which loadBanner and loadTierLabel report failure.
     */
    public static void clearStellarMembershipCardSettings(Context applicationContext) {
        applicationContext.getSharedPreferences(MEMBERSHIP_CARD_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void loadBanner() {
        // A missing key and a stored empty string both read as empty and go to the failure
        // callback.
        String bannerUri = mPreferences.getString(MEMBERSHIP_CARD_BANNER_PREFERENCE, "");

        if (!TextUtils.isEmpty(bannerUri)) {

            getView().onBannerReceivedSuccess(bannerUri);
        } else {
            getView().onBannerReceivedFailure();
        }
    }

    @Override
    public void loadData() {
        StellarNewProfile.getProfile(mProfileReceivedListener);
    }

    public void loadTierLabel() {
        // Same rule as loadBanner: a missing or empty label reports failure, and the view falls
        // back to its default label.
        String tierLabel = mPreferences.getString(MEMBERSHIP_CARD_TIER_LABEL_PREFERENCE, "");

        if (!TextUtils.isEmpty(tierLabel)) {
            getView().onTierLabelReceivedSuccess(tierLabel);
        } else {
            getView().onTierLabelReceivedFailure();
        }
    }

    public void saveData(String bannerUri, String tierGroupLabel) {
        // Both keys go into one editor and one asynchronous apply, so banner and label are written
        // together.
        SharedPreferences.Editor pref = mPreferences.edit();
        pref.putString(MEMBERSHIP_CARD_BANNER_PREFERENCE, bannerUri);
        pref.putString(MEMBERSHIP_CARD_TIER_LABEL_PREFERENCE, tierGroupLabel);
        pref.apply();
    }

    public void savePhoto(Fragment fragment, int requestCodeForImage) {
        // The camera target is a subfolder of the public DCIM directory, created with mkdirs
        // before the file name is chosen.
        File storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + MC_BANNER_FILE_NAME + File.separator);
        storagePath.mkdirs();

        String filename = PREFIX_IMAGE_FILE + System.currentTimeMillis() + JPG_FILE_FORMAT;
        Uri outputFileUri = Uri.fromFile(new File(storagePath, filename));

        // Collect all camera intents
        final List<Intent> otherIntents = new ArrayList<>();
        // One copy of the capture intent is made for each camera activity found, pinned to that
        // activity's component and told through EXTRA_OUTPUT to write the photo to outputFileUri.
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCameraApps = CoreSdk.getContext().getPackageManager().queryIntentActivities(cameraIntent, 0);
        for (ResolveInfo res : listCameraApps) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(cameraIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            otherIntents.add(intent);
        }

        // Gallery intent for picking an existing image
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(TYPE_IMAGE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // Create the chooser
        final Intent selectIntent = Intent.createChooser(galleryIntent, fragment.getResources().getString(R.string.select_source));
        // The chooser shows the gallery picker with the camera intents as extra entries; with no
        // camera apps the array is empty and only the gallery choice remains.
        selectIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherIntents.toArray(new Parcelable[0]));

        //Finally launch the intent with all other possible choices
        fragment.startActivityForResult(selectIntent, requestCodeForImage);

        //Remember the camera output URI until the result arrives
        getView().onBannerSavingStarted(outputFileUri.toString());
    }
}
