/*
 * Deprecated profile screen that fills a fixed set of profile field views and an avatar view from
 * a downloaded profile. onCreateView collects the field views by id from the view the base
 * fragment returns; when the presenter reports a download, the helper populates those views, the
 * avatar is initialized, and the phone and email are saved to SessionStorage. A download failure
 * does nothing here.
 */
package com.prinevel.profile.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.profile.ui.views.ProfileFieldView;
import com.prinevel.profile.ui.views.ProfileFieldViewHelper;
import com.prinevel.profile.ui.views.StellarProfileAvatarView;

import app.ui.refresh.RefreshFragment;
import app.lib.base.util.SessionStorage;

import java.util.List;

@Deprecated public class StellarProfileViewFragment
    extends RefreshFragment<ProfileViewEditView, ProfileViewEditPresenter<ProfileViewEditView>>
    implements ProfileViewEditView {

  /**
   * Saved in onAttach so onProfileDownloadSuccess can write to SessionStorage; it stays null until
   * the fragment is attached.
   */
  protected Context mContext;

  protected StellarProfileAvatarView mAvatarView;

  protected List<ProfileFieldView> mProfileFieldViewList;

  @Override
  protected int getContentLayoutId() {
    return R.layout.stellar_fragment_profile_view;
  }

  @Override
  public int getScreenName() {
    return R.string.screen_new_profile_view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Field lookups need the view returned by the base class, so they come after this call.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Text fields and boolean toggles go to the helper in one id list; populateProfileFieldViews
    // later fills the returned list.
    mProfileFieldViewList = ProfileFieldViewHelper.findProfileFieldViews(view,
        R.id.email_edit_text,
        R.id.first_name_edit_text,
        R.id.last_name_edit_text,
        R.id.member_since_edit_text,
        R.id.member_id_edit_text,
        R.id.current_tier_edit_text,
        R.id.about_me_edit_text,
        R.id.birthdate_edit_text,
        R.id.mobile_phone_edit_text,
        R.id.gender_edit_text,
        R.id.facebook_profile_edit_text,
        R.id.instagram_profile_edit_text,
        R.id.twitter_profile_edit_text,
        R.id.mailing_state_edit_text,
        R.id.mailing_postal_code_edit_text,
        R.id.mailing_country_edit_text,
        R.id.email_boolean_view,
        R.id.e_statements_boolean_view,
        R.id.mail_offers_boolean_view,
        R.id.mobile_app_boolean_view,
        R.id.sms_boolean_view,
        R.id.receive_winning_number_emails);

    mAvatarView = view.findViewById(R.id.avatar_view);

    return view;
  }

  @Override
  public void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile,
      List<StellarNewProfile.Model.Datum> properties) {
    // Relies on onCreateView having set mProfileFieldViewList and mAvatarView, so it must run
    // after the view is created.
    ProfileFieldViewHelper.populateProfileFieldViews(profile, properties, mProfileFieldViewList);
    mAvatarView.initialize(profile, null);
    // The stored phone and email are overwritten with each successful download.
    SessionStorage.savePhone(mContext, profile.getMobilePhone());
    SessionStorage.saveEmail(mContext, profile.getEmail());
  }

  @Override
  public void onProfileDownloadFailure(String errorMessage) {
  }

  @Override protected ProfileViewEditPresenter createPresenter() {
    return new ProfileViewEditPresenter();
  }

}
