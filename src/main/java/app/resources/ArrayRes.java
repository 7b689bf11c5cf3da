/*
 * Holds named int constants, one per name, listed alphabetically with values rising down the list.
 * As static final compile-time constants they are copied into any class that uses them, so a
 * changed value needs those classes recompiled.
 */
package app.resources;

public final class ArrayRes {
  /**
   * Values run consecutively, from 2130903040 here to 2130903062 at youtube_supported_actions, 23
   * in all.
   */
  public static final int boolean_profile_string_values = 2130903040;
  public static final int canadastate_code_array = 2130903041;
  public static final int canadastate_value_array = 2130903042;
  public static final int challenge_filters = 2130903043;
  public static final int facebook_supported_actions = 2130903044;
  public static final int generic_supported_types = 2130903045;
  public static final int instagram_supported_actions = 2130903046;
  public static final int launch_type_array = 2130903047;
  public static final int profile_fields_array = 2130903048;
  public static final int screen_challenges_fragment = 2130903049;
  public static final int screen_leaderboard_fragment = 2130903050;
  public static final int screen_member_fragment = 2130903051;
  public static final int screen_offers_fragment = 2130903052;
  public static final int screen_offers_with_responses_fragment = 2130903053;
  public static final int screen_places_fragment = 2130903054;
  public static final int screen_referrals_fragment = 2130903055;
  public static final int screen_rewards_fragment = 2130903056;
  public static final int social_media_platforms = 2130903057;
  public static final int supported_languages = 2130903058;
  public static final int twitter_supported_actions = 2130903059;
  public static final int usstate_code_array = 2130903060;
  public static final int usstate_value_array = 2130903061;
  public static final int youtube_supported_actions = 2130903062;
}
