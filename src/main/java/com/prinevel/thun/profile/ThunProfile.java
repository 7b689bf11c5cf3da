/*
 * Wraps the profile API at ENDPOINT. The static getProfile, refreshProfile and updateProfile each
 * check that the SDK is initialized, build a fresh Controller and pass it the current SDK access
 * token. The Controller enqueues a Retrofit call, and the result goes to the caller's listener.
 * GET responses are parsed into Profile, a Gson model holding loyalty, special-date and tier
 * fields, while form-encoded PUT updates return MemberAttributes, a list of attribute,
 * previous-value and new-value triples. TierInfo is a separate plain holder for per-tier numbers,
 * plus string constants for keys and colour names. The only shared state is the static
 * mThunController, which each request replaces.
 */
package com.prinevel.thun.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.profile.core.StellarNewProfile;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class ThunProfile {

    /**
     * Reassigned by every static request method; nothing in this file reads it after the call it
     * was created for.
     */
    private static Controller   mThunController;
    /**
     * Relative path shared by both HTTP methods and also passed to removeResponsesFromCache in
     * refreshProfile.
     */
    public static final String  ENDPOINT = "api/profile";


    /**
     * Retrofit service definition; both calls send the token as the access_token query parameter.
     */
    private interface ThunProfileInterface {

        @GET(ENDPOINT)
        Call<StellarNewProfile.Model<Profile>> getProfile(@Query("access_token") String accessToken);

        /**
         * Form-encoded PUT: each entry in fields becomes one name=value pair in the request body.
         */
        @FormUrlEncoded
        @PUT(ENDPOINT)
        Call<StellarNewProfile.Model<MemberAttributes>> updateProfile(@Query("access_token") String accessToken,
                                                                   @FieldMap Map<String, String> fields);
    }

    public static class Controller extends StellarModule.Controller {

        /**
         * Built in a field initializer, which Java runs after the superclass constructor, so
         * mRestAdapter must already be set by the time StellarModule.Controller's constructor
         * returns.
         */
        private ThunProfileInterface mThunProfileInterface = mRestAdapter.create(ThunProfileInterface.class);

        /**
         * Asynchronous: enqueue returns at once and Retrofit later calls back on the listener,
         * which works because enqueue accepts only a Retrofit Callback for this response type.
         */
        private void getProfile(String accessToken, ThunProfileReceivedListener listner) {
            mThunProfileInterface.getProfile(accessToken).enqueue(listner);
        }

        private void updateProfile(String accessToken, Map<String, String> fields, ThunUpdateProfileListener listener) {
            mThunProfileInterface.updateProfile(accessToken, fields).enqueue(listener);
        }

    }

    /**
     * Gson model for the GET payload; each field is filled from the JSON key named in its
     * SerializedName and stays null when the response lacks that key.
     */
    public static class Profile extends StellarNewProfile.Model.Profile {

        /**
         * Codes returned by getThunClubStatus.
         */
        public static final int NONE = 0;
        public static final int GOLD = 1;
        public static final int PLATINUM = 2;
        public static final int GOLD_PLUS = 3;

        @Expose
        @SerializedName("contact_id")
        private String integrationId;

        @Expose
        @SerializedName("loyalty_card_id")
        private String loyalCardId;

        @Expose
        @SerializedName("upcoming_special_date")
        private String upcomingSpecialDate;

        @Expose
        @SerializedName("upcoming_specialdate_id")
        private String upcomingSpecialDateId;

        /**
         * Nested map from an outer key to an inner string-to-string map, taken as is from the
         * response.
         */
        @Expose
        @SerializedName("special_dates")
        private HashMap<String, HashMap<String, String>> specialDates;

        @Expose
        @SerializedName("next_reward_value")
        private String nextReward;

        /**
         * Raw status string; read only through getThunClubStatus, which turns it into one of the
         * int codes above.
         */
        @Expose
        @SerializedName("thun_club_card_status")
        private String thunClubCardStatus;

        /**
         * Kept as the raw string, unlike the club status, and not mapped to any TierInfo constant
         * here.
         */
        @Expose
        @SerializedName("thun_tier_2022")
        private String thunTier;

        @Override
        public String getIntegrationId() {
            return integrationId;
        }

        public String getLoyalCardId() {
            return loyalCardId;
        }

        public String getNextReward() {
            return nextReward;
        }

        public String getUpcomingSpecialDate() {
            return upcomingSpecialDate;
        }

        public String getUpcomingSpecialDateId() {
            return upcomingSpecialDateId;
        }

        public void setLoyalCardId(String loyalCardId) {
            this.loyalCardId = loyalCardId;
        }

        public void setNextReward(String nextReward) {
            this.nextReward = nextReward;
        }

        public void setUpcomingSpecialDate(String upcomingSpecialDate) {
            this.upcomingSpecialDate = upcomingSpecialDate;
        }

        public void setUpcomingSpecialDateId(String upcomingSpecialDateId) {
            this.upcomingSpecialDateId = upcomingSpecialDateId;
        }

        public HashMap<String, HashMap<String, String>> getSpecialDates() {
            return specialDates;
        }

        public void setSpecialDates(HashMap<String, HashMap<String, String>> specialDates) {
            this.specialDates = specialDates;
        }

        /**
         * Case-insensitive match of the raw status: "oro" gives GOLD (1), "platino" gives PLATINUM
         * (2) and "oroplus" gives GOLD_PLUS (3). Any other text gives NONE (0), and so does null,
         * because equalsIgnoreCase(null) is false. For example, "Platino" returns 2. The matches
         * are exact, so "oroplus" is not caught by the "oro" test.
         */
        public int getThunClubStatus() {
            if ("oro".equalsIgnoreCase(thunClubCardStatus))
                return GOLD;
            else if ("platino".equalsIgnoreCase(thunClubCardStatus))
                return PLATINUM;
            else
                return "oroplus".equalsIgnoreCase(thunClubCardStatus) ? GOLD_PLUS : NONE;
        }

        public String getThunTier() {
            return thunTier;
        }

        public void setThunTier(String thunTier) {
            this.thunTier = thunTier;
        }

        /**
         * Source-retention marker with no members; it is discarded at compile time and adds no
         * runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ThunClubStatus {
        }
    }

    /**
     * One changed attribute in an update response. The Object fields take whatever Gson decodes
     * (string, Double, list or map), so callers must check the type before casting.
     */
    public class MemberAttribute {

        @Expose
        @SerializedName("sl_attribute")
        private Object attribute;
        @Expose
        @SerializedName("sl_prev_value")
        private Object previousValue;
        @Expose
        @SerializedName("sl_value")
        private Object value;

        public Object getAttribute() {
            return attribute;
        }

        public Object getPreviousValue() {
            return previousValue;
        }

        public Object getValue() {
            return value;
        }

        public void setAttribute(Object attribute) {
            this.attribute = attribute;
        }

        public void setPreviousValue(Object previousValue) {
            this.previousValue = previousValue;
        }

        public void setValue(Object value) {
            this.value = value;
        }

    }

    /**
     * Payload of updateProfile; the list starts empty when an instance is constructed directly.
     */
    public class MemberAttributes {

        @Expose
        @SerializedName("member_attributes")
        private List<MemberAttribute> memberAttributes = new ArrayList();

        public List<MemberAttribute> getMemberAttributes() {
            return memberAttributes;
        }

        public void setMemberAttributes(List<MemberAttribute> memberAttributes) {
            this.memberAttributes = memberAttributes;
        }

    }

    /**
     * Plain holder with no Gson annotations, filled only through its setters. The string constants
     * name keys (NAME, MIN and so on), tier codes and heart colours, but this class never reads
     * them itself.
     */
    public static class TierInfo {

        public static final String TIER_INFO_KEY = "tier_info_key";

        public static final String ORO = "ORO";
        public static final String PLATINO = "PLATINO";
        public static final String OROPLUS = "OROPLUS";
        public static final String NONE = "NONE";

        public static final String NAME = "name";
        public static final String LABEL = "label";
        public static final String HEART_COLOR = "heartColor";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String NEXT_REWARD = "nextRewardValue";
        public static final String NEXT_REWARD_TC = "nextRewardValueTC";
        public static final String POINTS_TO_REACH = "pointsToReachNextTier";
        public static final String THUN_CLUB = "thunClub";
        public static final String REWARD_RANK = "rewardRank";
        public static final String MEMBER ="member";
        public static final String REQUIRED_MEMBER="required_member";
        public static final String TIERS ="tiers";
        public static final String HEART_RED = "red";
        public static final String HEART_ORANGE = "orange";
        public static final String HEART_YELLOW = "yellow";
        public static final String HEART_GREEN = "green";
        public static final String HEART_BLUE = "blue";
        public static final String HEART_VIOLET = "violet";
        public static final String HEART_PLATINUM = "platinum";
        public static final String HEART_GRAY = "gray";

        private String heartColor;
        private String label;
        private String name;
        /**
         * Grows only through addThunMember, which appends without checking for duplicates;
         * getThunMembers hands out this same list, so changes made through it show here.
         */
        private ArrayList<String> mThunMembers = new ArrayList<>();

        /**
         * Numeric fields stay 0.0 until their setters are called.
         */
        private double max;
        private double min;
        private double nextReward;
        private double nextRewardThunClub;
        private double rewardRank;
        private double pointsToReachNextTier;

        private boolean thunClub;

        public void addThunMember(String member){
            mThunMembers.add(member);
        }

        public String getHearColor() {
            return heartColor;
        }

        public String getLabel() {
            return label;
        }

        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public String getName() {
            return name;
        }

        public double getNextReward() {
            return nextReward;
        }

        public double getNextRewardThunClub() {
            return nextRewardThunClub;
        }

        public double getPointsToReachNextTier() {
            return pointsToReachNextTier;
        }

        public double getRewardRank() {
            return rewardRank;
        }

        public ArrayList<String> getThunMembers() {
            return mThunMembers;
        }

        public boolean isThunClub() {
            return thunClub;
        }

        public void setHearColor(String heartColor) {
            this.heartColor = heartColor;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNextReward(double nextReward) {
            this.nextReward = nextReward;
        }

        public void setNextRewardThunClub(double nextRewardThunClub) {
            this.nextRewardThunClub = nextRewardThunClub;
        }

        public void setPointsToReachNextTier(double pointsToReachNextTier) {
            this.pointsToReachNextTier = pointsToReachNextTier;
        }

        public void setRewardRank(double rewardRank) {
            this.rewardRank = rewardRank;
        }

        public void setThunClub(boolean thunClub) {
            this.thunClub = thunClub;
        }

    }

    /**
     * Each call checks SDK initialization first, then replaces mThunController and reads the
     * access token at call time.
     */
    public static void getProfile(ThunProfileReceivedListener listner) {
        Preconditions.requireInitialized();
        mThunController = new Controller();
        mThunController.getProfile(CoreSdk.getAccessToken(), listner);
    }

    /**
     * Differs from getProfile only in clearing entries for ENDPOINT on the new controller before
     * the GET is enqueued.
     */
    public static void refreshProfile(ThunProfileReceivedListener listner) {
        Preconditions.requireInitialized();
        mThunController = new Controller();
        mThunController.removeResponsesFromCache(ENDPOINT);
        mThunController.getProfile(CoreSdk.getAccessToken(), listner);
    }

    /**
     * fields are sent as given; an empty map still issues the PUT, just with no form fields.
     */
    public static void updateProfile(Map<String, String> fields, ThunUpdateProfileListener listener) {
        Preconditions.requireInitialized();
        mThunController = new Controller();
        mThunController.updateProfile(CoreSdk.getAccessToken(), fields, listener);
    }

    /**
     * Binds ListenerModel to the wrapped response type and the Profile it carries; being abstract,
     * it must be subclassed to supply the callbacks.
     */
    public static abstract class ThunProfileReceivedListener extends StellarModule.ListenerModel<StellarNewProfile.Model<Profile>, Profile> {
    }

    /**
     * Same binding for the update call, carrying MemberAttributes.
     */
    public static abstract class ThunUpdateProfileListener extends StellarModule.ListenerModel<StellarNewProfile.Model<MemberAttributes>, MemberAttributes> {
    }

}
