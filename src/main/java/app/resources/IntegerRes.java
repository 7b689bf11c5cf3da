/*
 * Holds named int constants in alphabetical order with values rising down the list. Each is an
 * identifier, not the amount its name suggests: cache_max_age_seconds is 2131427336 rather than a
 * number of seconds, and max_per_page_offers is 2131427364 rather than a page size. As static
 * final compile-time constants their values are inlined into the classes that read them, so
 * callers must be recompiled after any change.
 */
package app.resources;

public final class IntegerRes {
  public static final int abc_config_activityDefaultDur = 2131427328;
  public static final int abc_config_activityShortDur = 2131427329;
  public static final int age_profile_minimum = 2131427330;
  public static final int app_bar_elevation_anim_duration = 2131427331;
  public static final int auto_scroll_accessibility_duration = 2131427332;
  public static final int auto_scroll_duration = 2131427333;
  public static final int bds_delay = 2131427334;
  public static final int bottom_sheet_slide_duration = 2131427335;
  public static final int cache_max_age_seconds = 2131427336;
  public static final int cancel_button_image_alpha = 2131427337;
  /**
   * Steps up by two from 2131427337 above, so positions do not map one-to-one onto values.
   */
  public static final int config_tooltipAnimTime = 2131427339;
  public static final int design_snackbar_text_max_lines = 2131427340;
  public static final int design_tab_indicator_anim_duration_ms = 2131427341;
  public static final int google_play_services_version = 2131427342;
  public static final int hide_password_duration = 2131427343;
  /**
   * The max_per_page_ constants are consecutive, from 2131427344 here to 2131427371 at
   * max_per_page_rewards_response, so all 28 of them sit in one unbroken run.
   */
  public static final int max_per_page_activities = 2131427344;
  public static final int max_per_page_address = 2131427345;
  public static final int max_per_page_addresses = 2131427346;
  public static final int max_per_page_awards = 2131427347;
  public static final int max_per_page_badges = 2131427348;
  public static final int max_per_page_badges_category = 2131427349;
  public static final int max_per_page_challenges = 2131427350;
  public static final int max_per_page_comments = 2131427351;
  public static final int max_per_page_connections = 2131427352;
  public static final int max_per_page_event_categories = 2131427353;
  public static final int max_per_page_events = 2131427354;
  public static final int max_per_page_events_responses = 2131427355;
  public static final int max_per_page_feed = 2131427356;
  public static final int max_per_page_gift_cards = 2131427357;
  public static final int max_per_page_groups = 2131427358;
  public static final int max_per_page_members = 2131427359;
  public static final int max_per_page_messages = 2131427360;
  public static final int max_per_page_nearby_places = 2131427361;
  public static final int max_per_page_newsfeed = 2131427362;
  public static final int max_per_page_offer_response = 2131427363;
  public static final int max_per_page_offers = 2131427364;
  public static final int max_per_page_orders = 2131427365;
  public static final int max_per_page_products = 2131427366;
  public static final int max_per_page_punch_card = 2131427367;
  public static final int max_per_page_receipts = 2131427368;
  public static final int max_per_page_responses = 2131427369;
  public static final int max_per_page_rewards = 2131427370;
  public static final int max_per_page_rewards_response = 2131427371;
  public static final int mtrl_btn_anim_delay_ms = 2131427372;
  public static final int mtrl_btn_anim_duration_ms = 2131427373;
  public static final int mtrl_chip_anim_duration = 2131427374;
  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427375;
  public static final int offer_item_bground_height = 2131427376;
  public static final int offer_item_bground_width = 2131427377;
  public static final int parallel_request_limit = 2131427378;
  public static final int radio_button_max_height = 2131427379;
  /**
   * Like hide_password_duration, this holds an identifier, 2131427380, not a length of time.
   */
  public static final int show_password_duration = 2131427380;
  /**
   * Last and highest value in the class, 2131427381, which is 53 above the first.
   */
  public static final int status_bar_notification_info_maxnum = 2131427381;
}
