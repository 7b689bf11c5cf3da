/*
 * Holds named int constants in alphabetical order, with values rising down the list. The type is
 * int, so each constant is an identifier for a setting rather than the true or false value itself:
 * enable_sound is 2131034137, not a flag. As compile-time constants they are copied into every
 * class that reads them and may serve as switch case labels, so changing one means recompiling its
 * users.
 */
package app.resources;

public final class BoolRes {
  /**
   * The first three values are consecutive, 2131034112 to 2131034114, and every value in the class
   * is distinct, so each can act as a unique key.
   */
  public static final int abc_action_bar_embed_tabs = 2131034112;
  public static final int abc_allow_stacked_button_bar = 2131034113;
  public static final int abc_config_actionMenuItemAllCaps = 2131034114;
  public static final int barcode_use_card_id = 2131034115;
  public static final int challenge_hide_zero_metrics = 2131034116;
  public static final int challenge_profile_use_label_as_hint = 2131034117;
  public static final int challenge_show_metrics = 2131034118;
  public static final int client_id_in_header = 2131034119;
  public static final int configure_activity_title = 2131034120;
  public static final int configure_youtube_orientation = 2131034121;
  public static final int details_exit_animation_enabled = 2131034122;
  /**
   * From here on steps can exceed one, e.g. 2131034122 above to 2131034125 here, so a value cannot
   * be computed from a constant's position.
   */
  public static final int enable_challenge_rating = 2131034125;
  public static final int enable_clipped_offers = 2131034126;
  public static final int enable_deselect = 2131034127;
  public static final int enable_null_token_sentry_message = 2131034130;
  public static final int enable_referral_rating = 2131034131;
  public static final int enable_show_background_image = 2131034134;
  public static final int enable_show_image_details = 2131034135;
  public static final int enable_sound = 2131034137;
  public static final int enable_user_rating = 2131034138;
  public static final int fa_tracking_enabled = 2131034139;
  public static final int force_show_canada_modal = 2131034140;
  public static final int force_show_united_states_modal = 2131034141;
  public static final int ga_dryrun_enabled = 2131034142;
  public static final int ga_tracking_enabled = 2131034143;
  public static final int geofencing_enabled = 2131034144;
  public static final int ignore_device_font_setting = 2131034145;
  public static final int list_enter_animation_enabled = 2131034146;
  public static final int list_exit_animation_enabled = 2131034147;
  public static final int map_server_error_to_resources = 2131034148;
  public static final int mtrl_btn_textappearance_all_caps = 2131034149;
  public static final int offer_response_show_zero_point_as_free = 2131034151;
  public static final int offer_show_categories = 2131034152;
  public static final int offer_url_detail = 2131034153;
  public static final int offers_response_usable = 2131034154;
  public static final int offers_show_heading_as_title = 2131034155;
  public static final int phone_number_dash_style = 2131034156;
  public static final int sdk_location_tracking_enabled = 2131034158;
  public static final int shared_element_animation_enabled = 2131034159;
  public static final int show_country_flag = 2131034162;
  public static final int token_as_header = 2131034167;
}
