/*
 * Gives static methods for the signed-in member's profile, its field metadata, profile updates,
 * the avatar upload, a referral code and social connections. Each call goes through controller(),
 * which checks that the SDK is initialized and builds a fresh Controller whose Retrofit interface
 * sends the request with the session's access token as a query parameter. Requests are queued
 * asynchronously and results arrive on the listener passed in. The refresh variants first clear
 * the cached answers of their path, so they must clear before queueing. The nested Model classes
 * describe the JSON payloads inside the StellarModel envelope.
 */
package com.prinevel.profile.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Static entry point for the signed-in member's profile: read, metadata, update, avatar, referral
 * code and social connections. Every call sends the session's access token.
 */
public class StellarNewProfile {

    /**
     * These paths are both the request routes in the interface and the keys passed when clearing
     * cached answers.
     */
    public static final String ENDPOINT = "api/profile";
    /**
     * The metadata path is nested under the profile path, e.g. api/profile/metadata.
     */
    public static final String METADATA_ENDPOINT = ENDPOINT + "/metadata";

    /**
     * Types a metadata field may have (Datum.type, matched case-insensitively).
     */
    public enum DataType {
        STRING, GENDER, INTEGER, DECIMAL, DATE, EMAIL, POSTAL_CODE, PHONE, URL, BOOLEAN, COUNTRY,
        MAILING_STATE, MAILING_COUNTY, MODAL
    }

    /**
     * Holds the controller built by the most recent call; each call replaces it, and the refresh
     * methods read it right after controller() has set it.
     */
    private static Controller mController;

    /**
     * Each listener pairs the envelope type received from the wire with the payload type its
     * success method is given, as SubmitReferralPresenter's use of Model.Success shows.
     */
    public static abstract class ProfileReceivedListener extends StellarModule.ListenerModel<Model<Model.Profile>, Model.Profile> {
    }

    public static abstract class ProfileMetadataReceivedListener extends StellarModule.ListenerModel<Model<List<Model.Datum>>, List<Model.Datum>> {
    }

    public static abstract class UpdateProfileSuccessListener extends StellarModule.ListenerModel<Model<Model.MemberAttributes>, Model.MemberAttributes> {
    }

    public static abstract class UpdateAvatarSuccessListener extends StellarModule.ListenerModel<Model<Model.Success>, Model.Success> {
    }

    public static abstract class SubmitReferralSuccessListener extends StellarModule.ListenerModel<Model<Model.Success>, Model.Success> {
    }

    public static void getProfile(ProfileReceivedListener listener) {
        // enqueue runs the request off the caller's thread and reports to the listener, so this
        // method returns before any answer.
        controller().api.getProfile(CoreSdk.getAccessToken()).enqueue(listener);
    }

    /**
     * Clears the cached profile before reading it again.
     */
    public static void refreshProfile(ProfileReceivedListener listener) {
        // Clearing comes first, so the profile read that follows cannot be answered from the entry
        // it would otherwise reuse; mController is the controller that controller() has just
        // stored.
        controller().removeResponsesFromCache(ENDPOINT);
        mController.api.getProfile(CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static void getProfileMetadata(ProfileMetadataReceivedListener listener) {
        controller().api.getProfileMetadata(CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static void refreshProfileMetadata(ProfileMetadataReceivedListener listener) {
        // Same order as refreshProfile, applied to the metadata path.
        controller().removeResponsesFromCache(METADATA_ENDPOINT);
        mController.api.getProfileMetadata(CoreSdk.getAccessToken()).enqueue(listener);
    }

    /**
     * Sends the given fields by their wire names (e.g. first_name, place_integration_id,
     * special_dates as a JSON string).
     */
    public static void updateProfile(Map<String, String> fields, UpdateProfileSuccessListener listener) {
        // Each map entry becomes one form field of the PUT body; Retrofit rejects a null map, so
        // pass an empty one to send no fields.
        controller().api.updateProfile(CoreSdk.getAccessToken(), fields).enqueue(listener);
    }

    public static void updateAvatar(MultipartBody.Part avatar, UpdateAvatarSuccessListener listener) {
        // The part is sent as given, so its form name and content type come from how the caller
        // built it.
        controller().api.updateAvatar(CoreSdk.getAccessToken(), avatar).enqueue(listener);
    }

    public static void submitReferralCode(String code, SubmitReferralSuccessListener listener) {
        // The code goes as the form field "code"; any check for a code already submitted happens
        // before this call.
        controller().api.submitReferralCode(CoreSdk.getAccessToken(), code).enqueue(listener);
    }

    public static void connectToFacebook(String token, StellarModule.Listener<Model.ConnectStatus> listener) {
        // The provider string fills the path segment, so this posts to
        // api/profile/connections/facebook with the provider's token as the form field "token".
        controller().api.connect(CoreSdk.getAccessToken(), "facebook", token).enqueue(listener);
    }

    public static void connectToInstagram(String token, StellarModule.Listener<Model.ConnectStatus> listener) {
        controller().api.connect(CoreSdk.getAccessToken(), "instagram", token).enqueue(listener);
    }

    private static Controller controller() {
        // The initialization check runs before a controller is built, so no request is made with
        // an unset SDK.
        Preconditions.requireInitialized();
        mController = new Controller();
        return mController;
    }

    public static class Controller extends StellarModule.Controller {

        /**
         * Paths are relative to the rest adapter's base URL, and every method takes the access
         * token as a query parameter.
         */
        private interface StellarNewProfileInterface {
            @GET(ENDPOINT)
            Call<Model<Model.Profile>> getProfile(@Query("access_token") String accessToken);

            @GET(METADATA_ENDPOINT)
            Call<Model<List<Model.Datum>>> getProfileMetadata(@Query("access_token") String accessToken);

            @FormUrlEncoded
            @PUT(ENDPOINT)
            Call<Model<Model.MemberAttributes>> updateProfile(@Query("access_token") String accessToken,
                                                              @FieldMap Map<String, String> fields);

            @Multipart
            @POST(ENDPOINT + "/avatar")
            Call<Model<Model.Success>> updateAvatar(@Query("access_token") String accessToken,
                                                    @Part MultipartBody.Part avatar);

            @FormUrlEncoded
            @POST(ENDPOINT + "/referral_code")
            Call<Model<Model.Success>> submitReferralCode(@Query("access_token") String accessToken,
                                                          @Field("code") String code);

            /**
             * connect answers with a bare ConnectStatus, not a Model envelope, which is why its
             * listener is a plain StellarModule.Listener rather than a ListenerModel.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/connections/{provider}")
            Call<Model.ConnectStatus> connect(@Query("access_token") String accessToken,
                                              @retrofit2.http.Path("provider") String provider,
                                              @Field("token") String token);
        }

        /**
         * A field initializer runs after the superclass constructor, so mRestAdapter must already
         * be set by StellarModule.Controller's constructor when this line runs.
         */
        private final StellarNewProfileInterface api = mRestAdapter.create(StellarNewProfileInterface.class);
    }

    /**
     * The response envelope; its nested classes are the payloads.
     */
    public static class Model<T> extends StellarModel<T> {

        /**
         * The member's profile. Field views read these fields by their serialized names, which
         * are the metadata names.
         */
        public static class Profile extends StellarData {
            /**
             * Gson fills each field from the JSON key named in SerializedName; a key missing from
             * the answer leaves the field null.
             */
            @Expose
            @SerializedName("first_name")
            private String firstName;
            @Expose
            @SerializedName("last_name")
            private String lastName;
            @Expose
            @SerializedName("email")
            private String email;
            @Expose
            @SerializedName("mobile_phone")
            private String mobilePhone;
            /**
             * Kept as the raw string from the answer; no date parsing happens in this class.
             */
            @Expose
            @SerializedName("birthdate")
            private String birthdate;
            @Expose
            @SerializedName("gender")
            private String gender;
            @Expose
            @SerializedName("avatar_url")
            private String avatarUrl;
            @Expose
            @SerializedName("member_id")
            private String memberId;
            @Expose
            @SerializedName("card_id")
            private String cardId;
            @Expose
            @SerializedName("current_tier")
            private String currentTier;
            @Expose
            @SerializedName("member_since")
            private String memberSince;
            @Expose
            @SerializedName("mailing_street")
            private String mailingStreet;
            @Expose
            @SerializedName("mailing_city")
            private String mailingCity;
            @Expose
            @SerializedName("mailing_state")
            private String mailingState;
            @Expose
            @SerializedName("mailing_postal_code")
            private String mailingPostalCode;
            @Expose
            @SerializedName("mailing_country")
            private String mailingCountry;
            @Expose
            @SerializedName("integration_id")
            private String integrationId;
            /**
             * place_integration_id is also a key that updateProfile sends, so the value read here
             * and the update field share one name.
             */
            @Expose
            @SerializedName("place_integration_id")
            private String placeIntegrationId;

            public String getFirstName() {
                return firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public String getEmail() {
                return email;
            }

            public String getMobilePhone() {
                return mobilePhone;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getMemberId() {
                return memberId;
            }

            public String getCardId() {
                return cardId;
            }

            public String getCurrentTier() {
                return currentTier;
            }

            public String getMailingState() {
                return mailingState;
            }

            public String getMailingCountry() {
                return mailingCountry;
            }

            public String getIntegrationId() {
                return integrationId;
            }

            public String getPlaceIntegrationId() {
                return placeIntegrationId;
            }
        }

        /**
         * One profile field's metadata.
         */
        public static class Datum {
            @Expose
            private String name;
            @Expose
            private String label;
            /**
             * Kept as the raw string; setType lets the app replace it after loading.
             */
            @Expose
            private String type;
            @Expose
            private boolean required;
            /**
             * Primitive booleans read false when their key is missing, so such a field counts as
             * neither required nor read-only.
             */
            @Expose
            @SerializedName("read_only")
            private boolean readOnly;
            /**
             * A missing key leaves the primitive default 0, which getMaxLength's caller treats as
             * no limit.
             */
            @Expose
            @SerializedName("max_length")
            private int maxLength;
            @Expose
            @SerializedName("default_value")
            private String defaultValue;
            /**
             * Holds the allowed values only when the answer includes a domain object; otherwise it
             * is null.
             */
            @Expose
            private Domain domain;

            public String getName() {
                return name;
            }

            public String getLabel() {
                return label;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public boolean isRequired() {
                return required;
            }

            /**
             * Lets the app override the server's required flag after the metadata arrives.
             */
            public void setRequired(boolean required) {
                this.required = required;
            }

            public boolean isReadOnly() {
                return readOnly;
            }

            /**
             * 0 or less means no limit.
             */
            public int getMaxLength() {
                return maxLength;
            }

            public String getDefaultValue() {
                return defaultValue;
            }

            public Domain getDomain() {
                return domain;
            }
        }

        /**
         * The values a list field allows; each map holds one value -> label.
         */
        public static class Domain {
            /**
             * Starts as an empty list, so a field without a list key still reads as an empty list;
             * an explicit JSON null still replaces it.
             */
            @Expose
            private List<Map<String, String>> list = new ArrayList<>();

            public List<Map<String, String>> getList() {
                return list;
            }
        }

        /**
         * An update's answer: the changed attributes.
         */
        public static class MemberAttributes {
            /**
             * Each map is one attribute as a loose JSON object; with Gson, numbers in such Object
             * values come back as Double.
             */
            @Expose
            @SerializedName("member_attributes")
            private List<Map<String, Object>> memberAttributes = new ArrayList<>();

            public List<Map<String, Object>> getMemberAttributes() {
                return memberAttributes;
            }
        }

        /**
         * Payload of calls whose answer is only read for success.
         */
        public static class Success extends StellarData {
        }

        /**
         * The whole envelope of a connect call.
         */
        public static class ConnectStatus {
            /**
             * Reads false when the key is missing from the answer.
             */
            @Expose
            private boolean success;

            public boolean getSuccess() {
                return success;
            }
        }
    }
}
