/*
 * Reads challenges and sends the member's answers to them. Each static method gets a fresh
 * Controller from controller(refresh), which checks SDK initialisation and, for refreshes, clears
 * the cached replies of api/challenges; the controller then enqueues a Retrofit call carrying the
 * current access token, and the reply reaches the given listener asynchronously. Model holds the
 * Gson-mapped reply types, the shapes parsed out of a challenge's raw response_setting, and the
 * request bodies the client fills for answers. A Challenge crosses Bundles through Java
 * serialization as its JSON text, using SerializedChallenge and the shared Gson at the end of the
 * class.
 */
package com.prinevel.challenge.core;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;
import com.prinevel.profile.core.StellarNewProfile;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;
import it.thun.app.THUN.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Challenges and the member's responses to them.
 */
public class StellarChallenges {

    /**
     * The base of every route in the interface and the key passed to removeResponsesFromCache, so
     * refreshes clear under this same name.
     */
    public static final String ENDPOINT = "api/challenges";

    /**
     * Holds the controller of the most recent call; each call to controller() replaces it, and
     * nothing else in the class reads it.
     */
    private static Controller mChallengesController;

    // **********************
    // STATIC API METHODS
    // **********************

    /**
     * A page of challenges; respondableOnly leaves out those the member can no longer answer.
     */
    public static void getChallenges(boolean respondableOnly, int page, String sort, String dir,
                                     ChallengesReceivedListener listener) {
        // A null category is left out of the query by Retrofit, so this overload asks for every
        // category.
        controller(false).getChallenges(respondableOnly, page, sort, dir, null, listener);
    }

    public static void getChallenges(boolean respondableOnly, int page, String sort, String dir, String category,
                                     ChallengesReceivedListener listener) {
        controller(false).getChallenges(respondableOnly, page, sort, dir, category, listener);
    }

    public static void refreshChallenges(boolean respondableOnly, int page, String sort, String dir,
                                         ChallengesReceivedListener listener) {
        // Identical to getChallenges except that controller(true) drops the cached replies before
        // the request.
        controller(true).getChallenges(respondableOnly, page, sort, dir, null, listener);
    }

    public static void refreshChallenges(boolean respondableOnly, int page, String sort, String dir, String category,
                                         ChallengesReceivedListener listener) {
        controller(true).getChallenges(respondableOnly, page, sort, dir, category, listener);
    }

    /**
     * One challenge by id; forceRefresh drops cached answers first.
     */
    public static void getChallenge(int challengeId, boolean forceRefresh, ChallengeReceivedListener listener) {
        // The id becomes the path segment, so 42 asks for api/challenges/42; the null location is
        // left out of the query.
        controller(forceRefresh).getChallenge(String.valueOf(challengeId), null, listener);
    }

    /**
     * One challenge by its internal name.
     */
    public static void getChallenge(String challengeKey, boolean forceRefresh, ChallengeReceivedListener listener) {
        // An internal name goes into the same path segment as an id; Retrofit percent-encodes it,
        // so a slash in the name cannot add a path level.
        controller(forceRefresh).getChallenge(challengeKey, null, listener);
    }

    public static void refreshChallenge(int challengeId, boolean forceRefresh, ChallengeReceivedListener listener) {
        // Always drops the cached replies before fetching.
        controller(true).getChallenge(String.valueOf(challengeId), null, listener);
    }

    public static void refreshChallenge(String challengeKey, boolean forceRefresh, ChallengeReceivedListener listener) {
        controller(true).getChallenge(challengeKey, null, listener);
    }

    /**
     * A check-in challenge seen from location ({"lat": .., "lon": ..}); response_setting.nearest
     * is then the nearest place, or null.
     */
    public static void refreshChallengeCheckin(int challengeId, String location, boolean forceRefresh,
                                               ChallengeReceivedListener listener) {
        // location is sent as the location query value as it is; Retrofit URL-encodes the JSON
        // text.
        controller(true).getChallenge(String.valueOf(challengeId), location, listener);
    }

    public static void submitChallengeResponse(int challengeId, String text, ChallengeResponseReceivedListener listener) {
        // Sent form-encoded as the single field answer[text].
        controller(false).submitText(challengeId, text, listener);
    }

    /**
     * Form fields sent as they are (answer[...], challenge_id ...).
     */
    public static void submitChallengeResponse(int challengeId, Map<String, String> fields,
                                               ChallengeResponseReceivedListener listener) {
        // Every map entry becomes one form field; Retrofit rejects a map that holds a null key or
        // value when the request is built.
        controller(false).submitFields(challengeId, fields, listener);
    }

    /**
     * The body as JSON: {"answer": {...}}.
     */
    public static void submitChallengeResponse(int challengeId, Model.RequestBody body,
                                               ChallengeResponseReceivedListener listener) {
        // The body is a Model.RequestBody whose answer map is turned into JSON by the converter of
        // the rest adapter.
        controller(false).submitJson(challengeId, body, listener);
    }

    /**
     * Multipart, with an attachment part and an optional text.
     */
    public static void submitChallengeResponse(int challengeId, String text, MultipartBody.Part attachment,
                                               ChallengeResponseReceivedListener listener) {
        // A null text leaves out the answer[text] part, so only the attachment is posted.
        controller(false).submitMultipart(challengeId, text, attachment, listener);
    }

    /**
     * Sends a returned response again, with a new attachment.
     */
    public static void retryChallengeResponse(int challengeId, int responseId, String text, MultipartBody.Part attachment,
                                              RetryChallengeResponseReceivedListener listener) {
        // Goes out as a PUT on api/challenges/{challengeId}/responses/{responseId}, replacing the
        // earlier response rather than adding one.
        controller(false).retryMultipart(challengeId, responseId, text, attachment, listener);
    }

    /**
     * json is a ready application/json body {"answer": {"items": [...]}}.
     */
    public static void submitMultiQuestionChallengeResponse(int challengeId, RequestBody json,
                                                            ChallengeResponseReceivedListener listener) {
        // Here RequestBody is okhttp3's type, not Model.RequestBody; Retrofit sends it
        // unconverted, so its content type is whatever the caller gave it.
        controller(false).submitRaw(challengeId, json, listener);
    }

    public static void retryMultiQuestionChallengeResponse(int challengeId, int responseId, RequestBody json,
                                                           RetryChallengeResponseReceivedListener listener) {
        controller(false).retryRaw(challengeId, responseId, json, listener);
    }

    /**
     * A page of the member's own responses, with their challenges.
     */
    public static void getResponses(int page, String sort, String dir, String category, ResponsesReceivedListener listener) {
        // per_page comes from the responses' own integer resource, not the challenges' one.
        controller(false).getResponses(page, sort, dir, category, listener);
    }

    public static void refreshResponses(int page, String sort, String dir, String category, ResponsesReceivedListener listener) {
        controller(true).getResponses(page, sort, dir, category, listener);
    }

    /**
     * A new controller for this call; refresh drops the cached answers of the endpoint first.
     */
    private static Controller controller(boolean refresh) {
        // The order matters: initialisation is checked, a new controller is made, then its cache
        // is optionally cleared before the caller enqueues on it.
        Preconditions.requireInitialized();
        mChallengesController = new Controller();
        // Clearing happens before the request is enqueued, so the request that follows cannot be
        // answered from the dropped entries.
        if (refresh) mChallengesController.removeResponsesFromCache(ENDPOINT);
        return mChallengesController;
    }

    // **********************
    // LISTENERS
    // **********************

    public static abstract class ChallengesReceivedListener
            extends StellarModule.ListenerModel<Model<Model.Challenges>, Model.Challenges> {
    }

    /**
     * Each listener type fixes the reply model and data of one call kind; it is handed to enqueue
     * and so receives the asynchronous result.
     */
    public static abstract class ChallengeReceivedListener
            extends StellarModule.ListenerModel<Model<Model.Challenge>, Model.Challenge> {
    }

    public static abstract class ChallengeResponseReceivedListener
            extends StellarModule.ListenerModel<Model<Model.ChallengeResponse>, Model.ChallengeResponse> {
    }

    public static abstract class RetryChallengeResponseReceivedListener
            extends StellarModule.ListenerModel<Model<Model.RetryChallengeResponse>, Model.RetryChallengeResponse> {
    }

    public static abstract class ResponsesReceivedListener
            extends StellarModule.ListenerModel<Model<Model.Responses>, Model.Responses> {
    }

    // **********************
    // CONTROLLER
    // **********************

    public static class Controller extends StellarModule.Controller {

        /**
         * Retrofit implements this interface; every route takes the token as the access_token
         * query parameter rather than a header.
         */
        private interface StellarChallengesInterface {
            /**
             * respondable is a Boolean so that null can leave the parameter out entirely.
             */
            @GET(ENDPOINT)
            Call<Model<Model.Challenges>> getChallenges(@Query("access_token") String accessToken,
                                                        @Query("respondable") Boolean respondable,
                                                        @Query("page") int page,
                                                        @Query("per_page") int perPage,
                                                        @Query("sort") String sort,
                                                        @Query("dir") String dir,
                                                        @Query("category") String category);

            /**
             * A fixed sub-path of the same endpoint, listing responses rather than challenges.
             */
            @GET(ENDPOINT + "/responses")
            Call<Model<Model.Responses>> getResponses(@Query("access_token") String accessToken,
                                                      @Query("page") int page,
                                                      @Query("per_page") int perPage,
                                                      @Query("sort") String sort,
                                                      @Query("dir") String dir,
                                                      @Query("category") String category);

            /**
             * One route serves both numeric ids and internal names; location is optional and
             * omitted when null.
             */
            @GET(ENDPOINT + "/{challenge}")
            Call<Model<Model.Challenge>> getChallenge(@Path("challenge") String idOrKey,
                                                      @Query("access_token") String accessToken,
                                                      @Query("location") String location);

            /**
             * Form-encoded, so the body is answer%5Btext%5D=... with the bracketed name
             * URL-encoded.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/{challenge_id}/responses")
            Call<Model<Model.ChallengeResponse>> submitText(@Path("challenge_id") int challengeId,
                                                            @Query("access_token") String accessToken,
                                                            @Field("answer[text]") String text);

            @FormUrlEncoded
            @POST(ENDPOINT + "/{challenge_id}/responses")
            Call<Model<Model.ChallengeResponse>> submitFields(@Path("challenge_id") int challengeId,
                                                              @Query("access_token") String accessToken,
                                                              @FieldMap Map<String, String> fields);

            /**
             * Not form-encoded: the body object goes through the adapter's converter, and the
             * request carries the content type that converter sets.
             */
            @POST(ENDPOINT + "/{challenge_id}/responses")
            Call<Model<Model.ChallengeResponse>> submitJson(@Path("challenge_id") int challengeId,
                                                            @Query("access_token") String accessToken,
                                                            @Body Model.RequestBody body);

            /**
             * Same route as submitJson, but the okhttp3 body bypasses the converter.
             */
            @POST(ENDPOINT + "/{challenge_id}/responses")
            Call<Model<Model.ChallengeResponse>> submitRaw(@Path("challenge_id") int challengeId,
                                                           @Query("access_token") String accessToken,
                                                           @Body RequestBody body);

            /**
             * The text part is named answer[text]; the attachment part carries its own name and
             * file name inside the MultipartBody.Part.
             */
            @Multipart
            @POST(ENDPOINT + "/{challenge_id}/responses")
            Call<Model<Model.ChallengeResponse>> submitMultipart(@Path("challenge_id") int challengeId,
                                                                 @Query("access_token") String accessToken,
                                                                 @Part("answer[text]") RequestBody text,
                                                                 @Part MultipartBody.Part attachment);

            /**
             * Multipart PUT on the response itself, mirroring submitMultipart.
             */
            @Multipart
            @PUT(ENDPOINT + "/{challenge_id}/responses/{response_id}")
            Call<Model<Model.RetryChallengeResponse>> retryMultipart(@Path("challenge_id") int challengeId,
                                                                     @Path("response_id") int responseId,
                                                                     @Query("access_token") String accessToken,
                                                                     @Part("answer[text]") RequestBody text,
                                                                     @Part MultipartBody.Part attachment);

            /**
             * Raw-body PUT, mirroring submitRaw for a response that is sent again.
             */
            @PUT(ENDPOINT + "/{challenge_id}/responses/{response_id}")
            Call<Model<Model.RetryChallengeResponse>> retryRaw(@Path("challenge_id") int challengeId,
                                                               @Path("response_id") int responseId,
                                                               @Query("access_token") String accessToken,
                                                               @Body RequestBody body);
        }

        /**
         * Made once per controller; as controller() creates a controller for each call, each call
         * gets its own Retrofit proxy.
         */
        private final StellarChallengesInterface mStellarChallengesInterface;

        public Controller() {
            // Relies on mRestAdapter being set once the superclass constructor has returned.
            mStellarChallengesInterface = mRestAdapter.create(StellarChallengesInterface.class);
        }

        public void getChallenges(boolean respondableOnly, int page, String sort, String dir, String category,
                                  ChallengesReceivedListener listener) {
            // false is mapped to null, so it sends no respondable parameter instead of
            // respondable=false and leaves the server's default in place.
            mStellarChallengesInterface.getChallenges(CoreSdk.getAccessToken(), respondableOnly ? Boolean.TRUE : null, page,
                    getMaxItemsPerPage(R.integer.max_per_page_challenges), sort, dir, category).enqueue(listener);
        }

        public void getResponses(int page, String sort, String dir, String category, ResponsesReceivedListener listener) {
            // The access token is read at call time, so a token that changed since the controller
            // was made is the one sent.
            mStellarChallengesInterface.getResponses(CoreSdk.getAccessToken(), page,
                    getMaxItemsPerPage(R.integer.max_per_page_responses), sort, dir, category).enqueue(listener);
        }

        public void getChallenge(String idOrKey, String location, ChallengeReceivedListener listener) {
            // The listener gets the result on Retrofit's callback thread, not here.
            mStellarChallengesInterface.getChallenge(idOrKey, CoreSdk.getAccessToken(), location).enqueue(listener);
        }

        public void submitText(int challengeId, String text, ChallengeResponseReceivedListener listener) {
            mStellarChallengesInterface.submitText(challengeId, CoreSdk.getAccessToken(), text).enqueue(listener);
        }

        public void submitFields(int challengeId, Map<String, String> fields, ChallengeResponseReceivedListener listener) {
            mStellarChallengesInterface.submitFields(challengeId, CoreSdk.getAccessToken(), fields).enqueue(listener);
        }

        public void submitJson(int challengeId, Model.RequestBody body, ChallengeResponseReceivedListener listener) {
            mStellarChallengesInterface.submitJson(challengeId, CoreSdk.getAccessToken(), body).enqueue(listener);
        }

        public void submitRaw(int challengeId, RequestBody body, ChallengeResponseReceivedListener listener) {
            mStellarChallengesInterface.submitRaw(challengeId, CoreSdk.getAccessToken(), body).enqueue(listener);
        }

        public void submitMultipart(int challengeId, String text, MultipartBody.Part attachment,
                                    ChallengeResponseReceivedListener listener) {
            // The text is wrapped as a text/plain part first; the attachment is passed on
            // unchanged.
            mStellarChallengesInterface.submitMultipart(challengeId, CoreSdk.getAccessToken(), textPart(text), attachment).enqueue(listener);
        }

        public void retryMultipart(int challengeId, int responseId, String text, MultipartBody.Part attachment,
                                   RetryChallengeResponseReceivedListener listener) {
            // Same shape as submitMultipart, with the response id added to the path.
            mStellarChallengesInterface.retryMultipart(challengeId, responseId, CoreSdk.getAccessToken(), textPart(text), attachment)
                    .enqueue(listener);
        }

        /**
         * "hi" becomes a text/plain body holding "hi"; null stays null, so Retrofit skips the part
         * instead of sending an empty one.
         */
        private static RequestBody textPart(String text) {
            return text == null ? null : RequestBody.create(MediaType.parse("text/plain"), text);
        }

        public void retryRaw(int challengeId, int responseId, RequestBody body, RetryChallengeResponseReceivedListener listener) {
            // The body is sent unconverted, as with submitRaw.
            mStellarChallengesInterface.retryRaw(challengeId, responseId, CoreSdk.getAccessToken(), body).enqueue(listener);
        }
    }

    // **********************
    // MODEL
    // **********************

    /**
     * Inner, because callers build request bodies with new StellarChallenges().new Model().new RequestBody().
     */
    public class Model<D> extends StellarModel<D> {

        /**
         * One page of challenges; the paging fields come from StellarPaginatedListData.
         */
        public static class Challenges extends StellarPaginatedListData {
            @Expose
            private List<Challenge> challenges;

            public List<Challenge> getChallenges() {
                return challenges;
            }
        }

        /**
         * Serializable (it travels in Bundles): written as its JSON, because the raw
         * response_setting and challenge_prizes are Gson trees.
         */
        public static class Challenge extends StellarData implements Serializable {
            @Expose
            private int id;
            @Expose
            @SerializedName("internal_name")
            private String internalName;
            @Expose
            private String heading;
            @Expose
            private String subheading;
            @Expose
            private String body;
            @Expose
            private String details;
            @Expose
            private String action;
            @Expose
            @SerializedName("thumb_image_url")
            private String thumbImageUrl;
            @Expose
            @SerializedName("response_type")
            private String responseType;
            /**
             * Read as a double here, while an activity keeps its metric_amount as text.
             */
            @Expose
            @SerializedName("metric_amount")
            private double metricAmount;
            @Expose
            @SerializedName("metric_name")
            private String metricName;
            @Expose
            @SerializedName("metric_display_name")
            private String metricDisplayName;
            @Expose
            @SerializedName("start_period")
            private Date startPeriod;
            @Expose
            @SerializedName("end_period")
            private Date endPeriod;
            /**
             * false when the reply leaves the field out, as the boolean keeps its default.
             */
            @Expose
            private boolean respondable;
            /**
             * Kept as a raw JSON tree because its shape depends on response_type; the setting
             * classes below are parsed from it.
             */
            @Expose
            @SerializedName("response_setting")
            private JsonObject responseSetting;
            /**
             * Kept raw as well; Prize objects are parsed from it when needed.
             */
            @Expose
            @SerializedName("challenge_prizes")
            private JsonArray challengePrizes;

            public int getId() {
                return id;
            }

            public String getInternalName() {
                return internalName;
            }

            public String getHeading() {
                return heading;
            }

            public String getSubheading() {
                return subheading;
            }

            public String getBody() {
                return body;
            }

            public String getDetails() {
                return details;
            }

            public String getAction() {
                return action;
            }

            public String getThumbImageUrl() {
                return thumbImageUrl;
            }

            public String getResponseType() {
                return responseType;
            }

            public double getMetricAmount() {
                return metricAmount;
            }

            public String getMetricName() {
                return metricName;
            }

            public String getMetricDisplayName() {
                return metricDisplayName;
            }

            public Date getStartPeriod() {
                return startPeriod;
            }

            public Date getEndPeriod() {
                return endPeriod;
            }

            public boolean isRespondable() {
                return respondable;
            }

            /**
             * Returns the live tree, not a copy, so changes made through it alter this challenge
             * and also its serialized form.
             */
            public JsonObject getResponseSettingJson() {
                return responseSetting;
            }

            public JsonArray getChallengePrizes() {
                return challengePrizes;
            }

            /**
             * Java serialization calls this instead of writing the fields, and writes a
             * SerializedChallenge holding the JSON of all non-transient fields; it must stay a
             * no-argument method returning Object to be found.
             */
            private Object writeReplace() {
                return new SerializedChallenge(JSON.toJson(this));
            }
        }

        /**
         * Prizes are read from the raw challenge_prizes with Gson.
         */
        public static class Prize {
            @Expose
            private int id;
            @Expose
            private String label;
            /**
             * Transient, so Gson neither reads nor writes it; it is 0 after parsing until
             * setRandomNumber is called.
             */
            private transient int randomNumber;

            public int getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            public void setRandomNumber(int randomNumber) {
                this.randomNumber = randomNumber;
            }
        }

        /**
         * The reply to a submitted response.
         */
        public static class ChallengeResponse extends StellarData {
            /**
             * Whether the challenge can still be answered after this submission.
             */
            @Expose
            @SerializedName("challenge_respondable")
            private boolean challengeRespondable;
            /**
             * 0 when no prize id is present.
             */
            @Expose
            @SerializedName("challenge_prize_id")
            private int challengePrizeId;
            @Expose
            @SerializedName("response_message")
            private String responseMessage;
            /**
             * Kept as a raw JSON tree; this class gives it no fixed shape.
             */
            @Expose
            @SerializedName("secondary_reward")
            private JsonObject secondaryReward;
            /**
             * The stored response and its approval status, or null if the reply has none.
             */
            @Expose
            @SerializedName("challenge_response")
            private ResponseStatus challengeResponse;

            public boolean isChallengeRespondable() {
                return challengeRespondable;
            }

            public int getChallengePrizeId() {
                return challengePrizeId;
            }

            public String getResponseMessage() {
                return responseMessage;
            }

            public JsonObject getSecondaryReward() {
                return secondaryReward;
            }

            public ResponseStatus getChallengeResponse() {
                return challengeResponse;
            }
        }

        public static class ResponseStatus {
            /**
             * Mapped from JSON but has no getter here.
             */
            @Expose
            private int id;
            @Expose
            @SerializedName("approval_status")
            private String approvalStatus;

            public String getApprovalStatus() {
                return approvalStatus;
            }
        }

        /**
         * The reply to a response sent again by PUT: only a message.
         */
        public static class RetryChallengeResponse extends StellarData {
            @Expose
            @SerializedName("response_message")
            private String responseMessage;

            public String getResponseMessage() {
                return responseMessage;
            }
        }

        /**
         * One page of the member's responses.
         */
        public static class Responses extends StellarPaginatedListData {
            @Expose
            private List<Response> responses;

            public List<Response> getResponses() {
                return responses;
            }
        }

        /**
         * A row of the member's responses.
         */
        public static class Response extends StellarData {
            @Expose
            private int id;
            /**
             * The full challenge the response belongs to, mapped the same way as in a challenge
             * list.
             */
            @Expose
            private Challenge challenge;
            @Expose
            private String status;
            @Expose
            @SerializedName("created_at")
            private Date createdAt;
            @Expose
            @SerializedName("updated_at")
            private Date updatedAt;
            /**
             * Read as a double, like a challenge's metric_amount.
             */
            @Expose
            @SerializedName("metric_amount")
            private double metricAmount;
            @Expose
            @SerializedName("metric_name")
            private String metricName;

            public int getId() {
                return id;
            }

            public Challenge getChallenge() {
                return challenge;
            }

            public String getStatus() {
                return status;
            }

            public Date getCreatedAt() {
                return createdAt;
            }

            public Date getUpdatedAt() {
                return updatedAt;
            }

            public double getMetricAmount() {
                return metricAmount;
            }

            public String getMetricName() {
                return metricName;
            }
        }

        // ---- response settings, read from the raw response_setting ----

        public static class SocialMediaResponseSetting {
            /**
             * Parsed from response_setting; platforms is null, not empty, when the key is missing.
             */
            @Expose
            private List<String> platforms;
            @Expose
            private String subtype;
            @Expose
            private String account;
            @Expose
            private String url;
            @Expose
            @SerializedName("facebook_post_title")
            private String facebookPostTitle;
            @Expose
            @SerializedName("facebook_post_body")
            private String facebookPostBody;
            @Expose
            @SerializedName("suggested_image")
            private String suggestedImage;

            public List<String> getPlatforms() {
                return platforms;
            }

            public String getSubtype() {
                return subtype;
            }

            public String getAccount() {
                return account;
            }

            public String getUrl() {
                return url;
            }

            public String getFacebookPostTitle() {
                return facebookPostTitle;
            }

            public String getFacebookPostBody() {
                return facebookPostBody;
            }

            public String getSuggestedImage() {
                return suggestedImage;
            }
        }

        /**
         * response_setting.html_game of a game challenge.
         */
        public static class StellarHtmlGameResponseSettings {
            /**
             * The address of the game, null when absent.
             */
            @Expose
            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class UpdateProfileResponseSetting {
            /**
             * The profile fields the challenge asks for, in the order the reply gives them.
             */
            @Expose
            private List<ProfileAttribute> attributes;

            public List<ProfileAttribute> getAttributes() {
                return attributes;
            }
        }

        /**
         * A profile field to fill in; metaData is the profile metadata the client matched to it.
         */
        public static class ProfileAttribute extends StellarData {
            @Expose
            private String name;
            @Expose
            private String value;
            @Expose
            @SerializedName("default_value")
            private String defaultValue;
            @Expose
            private String type;
            @Expose
            private boolean optional;
            /**
             * Transient, so it never comes from or goes to JSON; null until setMetaData is called.
             */
            private transient StellarNewProfile.Model.Datum metaData;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            /**
             * Changes only this parsed copy; the challenge's raw response_setting keeps the old
             * value.
             */
            public void setValue(String value) {
                this.value = value;
            }

            public String getDefaultValue() {
                return defaultValue;
            }

            public String getType() {
                return type;
            }

            public boolean isOptional() {
                return optional;
            }

            public StellarNewProfile.Model.Datum getMetaData() {
                return metaData;
            }

            public void setMetaData(StellarNewProfile.Model.Datum metaData) {
                this.metaData = metaData;
            }
        }

        public static class UpdatePreferenceResponseSetting {
            @Expose
            private List<PreferenceAttribute> attributes;

            public List<PreferenceAttribute> getAttributes() {
                return attributes;
            }
        }

        /**
         * Only the name of each preference is mapped.
         */
        public static class PreferenceAttribute {
            @Expose
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class SurveyResponseSetting {
            @Expose
            @SerializedName("image_url")
            private String imageUrl;
            @Expose
            private String question;
            @Expose
            @SerializedName("question_type")
            private String questionType;
            /**
             * 0 when the reply has no such key.
             */
            @Expose
            @SerializedName("maximum_number_of_characters")
            private int maximumNumberOfCharacters;
            @Expose
            @SerializedName("survey_options")
            private List<String> surveyOptions;
            /**
             * false when absent.
             */
            @Expose
            @SerializedName("allow_comments")
            private boolean allowComments;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getQuestion() {
                return question;
            }

            public String getQuestionType() {
                return questionType;
            }

            public int getMaximumNumberOfCharacters() {
                return maximumNumberOfCharacters;
            }

            public List<String> getSurveyOptions() {
                return surveyOptions;
            }

            public boolean isAllowComments() {
                return allowComments;
            }
        }

        public static class MultiQuestionResponseSetting {
            /**
             * The questions of a multi-question challenge; each definition id keys the answers in
             * AnswerList.
             */
            @Expose
            private List<Definition> definitions;

            public List<Definition> getDefinitions() {
                return definitions;
            }
        }

        /**
         * One question of a multi-question challenge (travels in Bundles).
         */
        public static class Definition implements Serializable {
            /**
             * Uses default Java serialization, so every field type below, including the options
             * list Gson builds, has to stay serializable.
             */
            @Expose
            private int id;
            @Expose
            private String type;
            @Expose
            private String question;
            @Expose
            private String description;
            @Expose
            @SerializedName("image_url")
            private String imageUrl;
            @Expose
            @SerializedName("min_text")
            private String minText;
            @Expose
            @SerializedName("max_text")
            private String maxText;
            /**
             * Kept as text; callers must parse min_value and max_value themselves.
             */
            @Expose
            @SerializedName("min_value")
            private String minValue;
            @Expose
            @SerializedName("max_value")
            private String maxValue;
            @Expose
            @SerializedName("list_type")
            private String listType;
            /**
             * 0 means no limit.
             */
            @Expose
            @SerializedName("max_number_of_answer")
            private int maxNumberOfAnswer;
            @Expose
            private List<Options> options;

            public int getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getQuestion() {
                return question;
            }

            public String getDescription() {
                return description;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getMinText() {
                return minText;
            }

            public String getMaxText() {
                return maxText;
            }

            public String getMinValue() {
                return minValue;
            }

            public String getMaxValue() {
                return maxValue;
            }

            public String getListType() {
                return listType;
            }

            public int getMaxNumberOfAnswer() {
                return maxNumberOfAnswer;
            }

            public List<Options> getOptions() {
                return options;
            }
        }

        /**
         * Serializable so that it can travel inside a Definition.
         */
        public static class Options implements Serializable {
            @Expose
            private int id;
            @Expose
            private String label;
            @Expose
            @SerializedName("image_url")
            private String imageURL;
            /**
             * Marks the option whose free text is passed along with the choice to addResponseItem.
             */
            @Expose
            @SerializedName("is_other")
            private boolean other;

            public int getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            public String getImageURL() {
                return imageURL;
            }

            public boolean isOther() {
                return other;
            }
        }

        // ---- request bodies built by the client ----

        /**
         * The answers of a multi-question challenge, by definition id. Inner, as callers create it;
         * the work is in the static AnswerList so that its generic types survive the raw Model.
         */
        public class MultiQuestionResponse extends AnswerList {
        }

        /**
         * Collects answers keyed by definition id; each key holds either the chosen options of
         * that question or one free-text item.
         */
        public static class AnswerList {
            /**
             * Keys are definition ids; a question with no answer has no entry at all.
             */
            private final SparseArray<List<Item>> answerList = new SparseArray<>();

            /**
             * Returns the live array, not a copy, so changes by the caller show up in later reads.
             */
            public SparseArray<List<Item>> getAnswerList() {
                return answerList;
            }

            /**
             * Adds a chosen option (with its "other" text, if any) to the definition's answers.
             */
            public void addResponseItem(int definitionId, int optionId, String text) {
                // Appends: adding options 10 and 11 to question 3 gives [Item(3,10), Item(3,11)];
                // adding the same option twice stores it twice.
                List<Item> items = answerList.get(definitionId);
                if (items == null) {
                    items = new ArrayList<>();
                    answerList.put(definitionId, items);
                }
                // A choice added after a free answer goes into the same list, after that free-text
                // item.
                items.add(new Item(definitionId, optionId, text, true));
            }

            /**
             * Sets the definition's free answer, replacing what it held.
             */
            public void addResponseItem(int definitionId, String answerText) {
                // Replaces the list, so a free answer wipes any choices already made for that
                // question.
                List<Item> items = new ArrayList<>();
                items.add(new Item(definitionId, 0, answerText, false));
                answerList.put(definitionId, items);
            }

            /**
             * Removing a question with no entry does nothing.
             */
            public void removeResponseItem(int definitionId) {
                answerList.remove(definitionId);
            }
        }

        /**
         * One answer; id is the definition id, optionId is 0 for a free answer, and multipleChoice
         * tells the two kinds apart.
         */
        public static class Item {
            private final int id;
            private final int optionId;
            private final String answerText;
            private final boolean multipleChoice;

            Item(int id, int optionId, String answerText, boolean multipleChoice) {
                this.id = id;
                this.optionId = optionId;
                this.answerText = answerText;
                this.multipleChoice = multipleChoice;
            }

            public int getId() {
                return id;
            }

            public int getOptionId() {
                return optionId;
            }

            public String getAnswerText() {
                return answerText;
            }

            public boolean isMultipleChoice() {
                return multipleChoice;
            }
        }

        /**
         * {"answer": {name: value, ...}}, sent as JSON.
         */
        public class RequestBody {
            /**
             * A HashMap, so key order is not kept, and a second value under the same name replaces
             * the first.
             */
            @Expose
            private final Map<String, Object> answer = new HashMap<>();

            /**
             * Each call returns a new Answer, but every Answer writes into this one map.
             */
            public Answer getAnswer() {
                return new Answer();
            }

            public class Answer {
                /**
                 * addObject("text", "hi") leaves the body as {"answer":{"text":"hi"}}.
                 */
                public void addObject(String name, Object value) {
                    answer.put(name, value);
                }
            }
        }
    }

    private static final Gson JSON = new GsonBuilder().serializeNulls().create();

    /**
     * The serialized form of a Challenge: its JSON text.
     */
    private static class SerializedChallenge implements Serializable {
        /**
         * The full JSON text of one challenge.
         */
        private final String json;

        SerializedChallenge(String json) {
            this.json = json;
        }

        /**
         * Deserialization swaps this holder for a fresh Challenge parsed from the text, so readers
         * get a Model.Challenge and never see this class.
         */
        private Object readResolve() {
            return JSON.fromJson(json, Model.Challenge.class);
        }
    }
}
