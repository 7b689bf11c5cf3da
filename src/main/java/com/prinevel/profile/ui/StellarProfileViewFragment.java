package com.prinevel.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.ProfileFieldView;
import com.prinevel.profile.ui.views.ProfileFieldViewHelper;
import com.prinevel.profile.ui.views.StellarProfileAvatarView;

import app.sdk.profile.Ids;
import app.sdk.profile.Layouts;
import app.sdk.profile.Strings;
import app.ui.refresh.RefreshFragment;
import app.sdk.ui.util.ContactUtils;

import java.util.List;

/**
 * Deprecated read-only profile screen. It fills a fixed set of field views and the avatar from the
 * downloaded profile.
 */
@Deprecated public class StellarProfileViewFragment
    extends RefreshFragment<ProfileViewEditView, ProfileViewEditPresenter<ProfileViewEditView>>
    implements ProfileViewEditView {

  protected Context mContext;

  protected StellarProfileAvatarView mAvatarView;

  protected List<ProfileFieldView> mProfileFieldViewList;

  @Override
  protected int getContentLayoutId() {
    return Layouts.stellar_fragment_profile_view;
  }

  @Override
  public int getScreenName() {
    return Strings.screen_new_profile_view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept from onAttach for the contact calls made after a download.
    mContext = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Only fields whose ids are listed here are found and later populated. A new field view needs
    // its id added to this list.
    mProfileFieldViewList = ProfileFieldViewHelper.findProfileFieldViews(view,
        Ids.email_edit_text,
        Ids.first_name_edit_text,
        Ids.last_name_edit_text,
        Ids.member_since_edit_text,
        Ids.member_id_edit_text,
        Ids.current_tier_edit_text,
        Ids.about_me_edit_text,
        Ids.birthdate_edit_text,
        Ids.mobile_phone_edit_text,
        Ids.gender_edit_text,
        Ids.facebook_profile_edit_text,
        Ids.instagram_profile_edit_text,
        Ids.twitter_profile_edit_text,
        Ids.mailing_state_edit_text,
        Ids.mailing_postal_code_edit_text,
        Ids.mailing_country_edit_text,
        Ids.email_boolean_view,
        Ids.e_statements_boolean_view,
        Ids.mail_offers_boolean_view,
        Ids.mobile_app_boolean_view,
        Ids.sms_boolean_view,
        Ids.receive_winning_number_emails);

    mAvatarView = view.findViewById(Ids.avatar_view);

    return view;
  }

  @Override
  public void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile,
      List<StellarNewProfile.Model.Datum> properties) {
    ProfileFieldViewHelper.populateProfileFieldViews(profile, properties, mProfileFieldViewList);
    mAvatarView.initialize(profile, null);
    ContactUtils.callPhone(mContext, profile.getMobilePhone());
    ContactUtils.sendEmail(mContext, profile.getEmail());
  }

  /**
   * Download failures are not reported on this screen.
   */
  @Override
  public void onProfileDownloadFailure(String errorMessage) {
  }

  @Override protected ProfileViewEditPresenter createPresenter() {
    return new ProfileViewEditPresenter();
  }

}
