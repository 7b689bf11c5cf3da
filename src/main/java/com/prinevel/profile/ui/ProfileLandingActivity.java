/*
 * Base screen for a profile landing page. It reads intent extras that switch each option row and
 * the barcode on or off, looks up only the enabled views, and routes taps on them to handlers that
 * subclasses can override. The profile and preferences handlers start another screen for a result
 * with REFRESH_REQUEST_CODE, and when that code comes back the presenter reloads its data.
 * Subclasses supply the presenter, the display of a downloaded profile and the error callbacks.
 */
package com.prinevel.profile.ui;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.sdk.ActionIntents;
import app.ui.refresh.RefreshActivity;

import com.prinevel.profile.core.StellarNewProfile;

public abstract class ProfileLandingActivity extends RefreshActivity<ProfileView, ProfilePresenter2<ProfileView>>
    implements View.OnClickListener, ProfileView {

  /**
   * Intent extra keys, each read as a boolean in onCreate with a default of true, so a caller only
   * passes false for the sections it wants hidden.
   */
  public static final String SHOW_PROFILE = "profile";
  public static final String SHOW_PREFS = "preference";
  public static final String SHOW_FRIENDS = "friends";
  public static final String SHOW_PAYMENTS = "payments";
  public static final String SHOW_BARCODE = "barcode";
  public static final String SHOW_BADGES = "badges";

  /**
   * Request code for the profile and preferences launches; onActivityResult reloads on it whatever
   * the result code.
   */
  public static final int REFRESH_REQUEST_CODE = 53746;

  protected TextView mTextViewName;
  protected TextView mTextViewEmail;

  protected ImageView mImageViewThumbnail;
  protected ImageView mImageViewBarcode;

  protected View mViewOptionProfile;
  protected View mViewOptionPreferences;
  protected View mViewOptionFriends;
  protected View mViewOptionPayment;
  protected View mViewOptionBadges;

  /**
   * Flags from the intent extras; a false flag leaves the matching view field null rather than
   * hiding the view in the layout.
   */
  private boolean showProfile;
  private boolean showPreferences;
  private boolean showFriends;
  private boolean showPayments;
  private boolean showBarcode;
  private boolean showBadges;

  /**
   * Registers this activity as click listener on each option view that onCreate looked up; the
   * null checks skip sections switched off by intent extras, so those rows stay unclickable.
   */
  protected void initializeContent() {
    if (mViewOptionProfile != null) {
      mViewOptionProfile.setOnClickListener(this);
    }

    if (mViewOptionPreferences != null) {
      mViewOptionPreferences.setOnClickListener(this);
    }

    if (mViewOptionPayment != null) {
      mViewOptionPayment.setOnClickListener(this);
    }

    if (mViewOptionFriends != null) {
      mViewOptionFriends.setOnClickListener(this);
    }
    if (mViewOptionBadges != null) {
      mViewOptionBadges.setOnClickListener(this);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result for this code, cancel included, triggers a reload, since the launched screen may
    // have changed the profile.
    if (requestCode == REFRESH_REQUEST_CODE) {
      getPresenter().refreshData();
    }
  }

  @Override
  public void onClick(View v) {
    // Only these five ids are handled here; other ids fall through without effect, which leaves
    // subclasses free to handle their own buttons after calling super.
    int id = v.getId();

    if (id == R.id.view_options_badges) {
      onOptionBadgesClicked();
    }
    else if (id == R.id.view_options_friends) {
      onOptionFriendsClicked();
    }
    else if (id == R.id.view_options_payment) {
      onOptionPaymentClicked();
    }
    else if (id == R.id.view_options_preferences) {
      onOptionPreferenceClicked();
    }
    else if (id == R.id.view_options_profile) {
      onOptionProfileClicked();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    // Missing extras default to true, so an intent with no extras shows every section; passing
    // SHOW_FRIENDS as false leaves mViewOptionFriends null and without a listener.
    showProfile = intent.getBooleanExtra(SHOW_PROFILE, true);
    showPreferences = intent.getBooleanExtra(SHOW_PREFS, true);
    showFriends = intent.getBooleanExtra(SHOW_FRIENDS, true);
    showBadges = intent.getBooleanExtra(SHOW_BADGES, true);
    showBarcode = intent.getBooleanExtra(SHOW_BARCODE, true);
    showPayments = intent.getBooleanExtra(SHOW_PAYMENTS, true);

    mViewOptionProfile = showProfile ? findViewById(R.id.view_options_profile) : null;
    mViewOptionPreferences =
        showPreferences ? findViewById(R.id.view_options_preferences) : null;
    mViewOptionPayment = showPayments ? findViewById(R.id.view_options_payment) : null;
    mViewOptionFriends = showFriends ? findViewById(R.id.view_options_friends) : null;
    mViewOptionBadges = showBadges ? findViewById(R.id.view_options_badges) : null;

    mTextViewName = findViewById(R.id.text_view_name);
    mTextViewEmail = findViewById(R.id.text_view_email);

    mImageViewThumbnail = findViewById(R.id.image_view_profile);
    // The thumbnail is looked up and dereferenced unconditionally, so the content layout must
    // contain image_view_profile.
    mImageViewThumbnail.setContentDescription(getString(R.string.profile_image_description));

    mImageViewBarcode = showBarcode ? (ImageView) findViewById(R.id.barcode_image_view) : null;

    // The toolbar is optional; when present it becomes the support action bar with the Up arrow
    // shown.
    Toolbar toolbar = findViewById(R.id.toolbar);

    if (toolbar != null) {
      setSupportActionBar(toolbar);

      final ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }

    // Must run last, because it registers listeners on the option fields assigned above.
    initializeContent();
  }

  /**
   * Opens preferences through the ActionIntents action and waits for a result, so onActivityResult
   * can reload afterwards.
   */
  protected void onOptionPreferenceClicked() {
    Intent intent = new Intent();

    intent.setAction(ActionIntents.PreferenceIntents.action(this));

    startActivityForResult(intent, REFRESH_REQUEST_CODE);
  }

  /**
   * Empty hooks; the base class does nothing when these rows are tapped unless a subclass
   * overrides them.
   */
  protected void onOptionBadgesClicked() {

  }

  protected void onOptionFriendsClicked() {

  }

  protected void onOptionPaymentClicked() {

  }

  protected void onOptionProfileClicked() {
    Intent intent = new Intent();

    intent.setAction(ActionIntents.ProfileIntents.action(this));

    startActivityForResult(intent, REFRESH_REQUEST_CODE);
  }

  @Override
  public abstract void onProfileDownloadFailure(String errorMessage);

  @Override
  public abstract void setProfile(StellarNewProfile.Model.Profile profile);

  /**
   * Layout for the base page; subclasses may return their own, as StellarBioActivity does.
   */
  @Override
  public int getContentLayoutId() {
    return R.layout.stellar_activity_profile_landing;
  }

  @Override
  public abstract void onFacebookConnectError(String errorMessage);

}
