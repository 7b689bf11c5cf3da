/*
 * Gives static methods for rewards: listing them by filters or by page, reading one, reading
 * categories, redeeming one, and listing or reading the member's redemptions. Each call gets a
 * fresh Controller from controller(refresh), which checks that the SDK is initialized and, on
 * refresh, clears the cached answers of the rewards path before the request is made. The
 * controller adds the access token and the page size, then queues the Retrofit call
 * asynchronously, and the result reaches the listener given. The Model classes describe the JSON
 * payloads carried inside the StellarModel envelope.
 */
package com.prinevel.rewards.core;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;
import it.thun.app.THUN.R;
import sdk.api.model.LayoutType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Rewards, their categories, and the member's redemptions.
 */
public class StellarRewards {

    /**
     * ENDPOINT is both the base route and the only key cleared on refresh; RESPONSES sits below it
     * as api/rewards/responses.
     */
    public static final String ENDPOINT = "api/rewards";
    public static final String RESPONSES = ENDPOINT + "/responses";

    /**
     * Holds the controller built by the most recent call; every call replaces it.
     */
    private static Controller mRewardsController;

    // **********************
    // STATIC API METHODS
    // **********************

    /**
     * Rewards matching the filters, sent as query parameters (category, layout, sort_by ...).
     */
    public static void getRewards(Map<String, String> filters, RewardsReceivedListener listener) {
        // Each filter entry becomes one query parameter, so the caller picks the keys; an empty
        // map sends only the access token.
        controller(false).getRewards(filters, listener);
    }

    public static void refreshRewards(Map<String, String> filters, RewardsReceivedListener listener) {
        controller(true).getRewards(filters, listener);
    }

    public static void getRewards(int page, String sortBy, String sortDir, RewardsReceivedListener listener) {
        // Passes no category and a page size of 0, so the category is left out and the controller
        // uses the max_per_page_rewards resource.
        controller(false).getRewards(page, sortBy, sortDir, null, 0, listener);
    }

    public static void refreshRewards(int page, String sortBy, String sortDir, RewardsReceivedListener listener) {
        controller(true).getRewards(page, sortBy, sortDir, null, 0, listener);
    }

    /**
     * First page of one category ("all" means every category).
     */
    public static void getRewards(int page, String sortBy, String sortDir, RewardsReceivedListener listener, String category) {
        // The listener comes before the category here, unlike the overload taking categoryId,
        // which puts it last.
        controller(false).getRewards(page, sortBy, sortDir, category, 0, listener);
    }

    public static void refreshRewards(String category, String sortBy, String sortDir, RewardsReceivedListener listener) {
        // Always page 1, so refreshing a category starts its paging over from the top.
        controller(true).getRewards(1, sortBy, sortDir, category, 0, listener);
    }

    public static void getRewards(int page, String sortBy, String sortDir, String categoryId, RewardsReceivedListener listener) {
        // categoryId is sent as the "category" query parameter with the default page size.
        controller(false).getRewards(page, sortBy, sortDir, categoryId, 0, listener);
    }

    public static void refreshRewards(int page, String sortBy, String sortDir, String categoryId, RewardsReceivedListener listener) {
        controller(true).getRewards(page, sortBy, sortDir, categoryId, 0, listener);
    }

    /**
     * With categoryPaging the page size is categoryPageSize instead of the default.
     */
    public static void getRewards(int page, String sortBy, String sortDir, String categoryId, boolean categoryPaging,
                                  int categoryPageSize, RewardsReceivedListener listener) {
        // Example: categoryPaging true with size 12 sends per_page=12; false sends 0, which the
        // controller swaps for the resource value, and true with 0 or less falls back the same
        // way.
        controller(false).getRewards(page, sortBy, sortDir, categoryId, categoryPaging ? categoryPageSize : 0, listener);
    }

    public static void refreshRewards(int page, String sortBy, String sortDir, String categoryId, boolean categoryPaging,
                                      int categoryPageSize, RewardsReceivedListener listener) {
        controller(true).getRewards(page, sortBy, sortDir, categoryId, categoryPaging ? categoryPageSize : 0, listener);
    }

    public static void getReward(int rewardId, RewardReceivedListener listener) {
        // Retrofit rejects a null QueryMap, so an empty map is passed when the caller gives no
        // filters.
        controller(false).getReward(rewardId, new HashMap<String, String>(), listener);
    }

    public static void getReward(int rewardId, Map<String, String> filters, RewardReceivedListener listener) {
        // The filters are added to the reward's own path as query parameters, next to the access
        // token.
        controller(false).getReward(rewardId, filters, listener);
    }

    public static void refreshReward(int rewardId, Map<String, String> filters, RewardReceivedListener listener) {
        // Clears the cached rewards answers before reading the reward again.
        controller(true).getReward(rewardId, filters, listener);
    }

    public static void getRewardCategories(CategoriesReceivedListener listener) {
        // No refresh variant exists for categories, so this always uses a controller that keeps
        // cached answers.
        controller(false).getRewardCategories(listener);
    }

    /**
     * Redeems a reward. The headers and fields go with the request as given; forceRefresh drops
     * the cached rewards answers first.
     */
    public static void respondToReward(int rewardId, Map<String, String> headers, Map<String, String> body,
                                       boolean forceRefresh, PostRedemptionReceivedListener listener) {
        // With forceRefresh the cached rewards answers are cleared before the post is queued; the
        // headers are added to the request as they are.
        controller(forceRefresh).respondToReward(rewardId, headers, body, listener);
    }

    /**
     * The member's redemptions; a null category or status is left out.
     */
    public static void getRedemptions(int page, String category, String status, ResponsesReceivedListener listener) {
        // Retrofit drops null query values, so a null category or status is not sent; layout is
        // always left out here.
        controller(false).getRedemptions(page, null, category, status, listener);
    }

    public static void refreshRedemptions(int page, String category, String status, ResponsesReceivedListener listener) {
        controller(true).getRedemptions(page, null, category, status, listener);
    }

    public static void getRedemptions(int page, LayoutType layout, String category, ResponsesReceivedListener listener) {
        // The layout is sent as the enum's toString value, and status is left out.
        controller(false).getRedemptions(page, layout.toString(), category, null, listener);
    }

    public static void getRedemption(int redemptionId, ResponseReceivedListener listener) {
        controller(false).getRedemption(redemptionId, listener);
    }

    public static void refreshRedemption(int redemptionId, ResponseReceivedListener listener) {
        controller(true).getRedemption(redemptionId, listener);
    }

    /**
     * A new controller for this call; refresh drops the cached answers of the endpoint first.
     */
    private static Controller controller(boolean refresh) {
        // The initialization check comes first, then a new controller, and clearing goes through
        // that controller, so the order cannot change.
        Preconditions.requireInitialized();
        mRewardsController = new Controller();
        // Only ENDPOINT is cleared, for redemption refreshes as well; what that clears beyond the
        // exact path depends on removeResponsesFromCache.
        if (refresh) mRewardsController.removeResponsesFromCache(ENDPOINT);
        return mRewardsController;
    }

    // **********************
    // LISTENERS
    // **********************

    public static abstract class RewardsReceivedListener extends StellarModule.ListenerModel<Model<Model.Rewards>, Model.Rewards> {
    }

    public static abstract class RewardReceivedListener extends StellarModule.ListenerModel<Model<Model.Reward>, Model.Reward> {
    }

    public static abstract class CategoriesReceivedListener extends StellarModule.ListenerModel<Model<Model.Categories>, Model.Categories> {
    }

    public static abstract class PostRedemptionReceivedListener
            extends StellarModule.ListenerModel<Model<Model.RewardResponse>, Model.RewardResponse> {
    }

    public static abstract class ResponsesReceivedListener extends StellarModule.ListenerModel<Model<Model.Responses>, Model.Responses> {
    }

    public static abstract class ResponseReceivedListener extends StellarModule.ListenerModel<Model<Model.Redemption>, Model.Redemption> {
    }

    // **********************
    // CONTROLLER
    // **********************

    public static class Controller extends StellarModule.Controller {

        /**
         * Paths are relative to the rest adapter's base URL; every method sends the access token
         * as a query parameter.
         */
        private interface StellarRewardsInterface {
            /**
             * The filter variant: the map's entries are appended as query parameters next to the
             * access token.
             */
            @GET(ENDPOINT)
            Call<Model<Model.Rewards>> getRewards(@Query("access_token") String accessToken,
                                                  @QueryMap Map<String, String> filters);

            /**
             * The paged variant: every parameter is named here, and a null sort or category is
             * dropped from the URL.
             */
            @GET(ENDPOINT)
            Call<Model<Model.Rewards>> getRewards(@Query("access_token") String accessToken,
                                                  @Query("page") int page,
                                                  @Query("per_page") int perPage,
                                                  @Query("sort_by") String sortBy,
                                                  @Query("sort_dir") String sortDir,
                                                  @Query("category") String category);

            @GET(ENDPOINT + "/{reward_id}")
            Call<Model<Model.Reward>> getReward(@Path("reward_id") int rewardId,
                                                @Query("access_token") String accessToken,
                                                @QueryMap Map<String, String> filters);

            @GET(ENDPOINT + "/categories")
            Call<Model<Model.Categories>> getRewardCategories(@Query("access_token") String accessToken);

            /**
             * Form-encoded: each body entry becomes a form field and each header entry a request
             * header.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/{reward_id}/responses")
            Call<Model<Model.RewardResponse>> respondToReward(@Path("reward_id") int rewardId,
                                                              @Query("access_token") String accessToken,
                                                              @HeaderMap Map<String, String> headers,
                                                              @FieldMap Map<String, String> body);

            /**
             * Lists the member's redemptions; a null layout, category or status is left out of the
             * query.
             */
            @GET(RESPONSES)
            Call<Model<Model.Responses>> getRedemptions(@Query("access_token") String accessToken,
                                                        @Query("page") int page,
                                                        @Query("per_page") int perPage,
                                                        @Query("layout") String layout,
                                                        @Query("category") String category,
                                                        @Query("status") String status);

            @GET(RESPONSES + "/{response_id}")
            Call<Model<Model.Redemption>> getRedemption(@Path("response_id") int redemptionId,
                                                        @Query("access_token") String accessToken);
        }

        /**
         * Built once per controller in the constructor and used by every request method of that
         * controller.
         */
        private final StellarRewardsInterface mStellarRewardsInterface;

        public Controller() {
            // The constructor body runs after the superclass constructor, so mRestAdapter is
            // already set when the interface is created.
            mStellarRewardsInterface = mRestAdapter.create(StellarRewardsInterface.class);
        }

        /**
         * The filter map goes as it is; no page or page size is added, so paging comes from the
         * filter keys if any.
         */
        public void getRewards(Map<String, String> filters, RewardsReceivedListener listener) {
            mStellarRewardsInterface.getRewards(CoreSdk.getAccessToken(), filters).enqueue(listener);
        }

        /**
         * perPage 0 means the max_per_page_rewards resource.
         */
        public void getRewards(int page, String sortBy, String sortDir, String category, int perPage,
                               RewardsReceivedListener listener) {
            // Example: perPage 0 or -1 sends the integer held in max_per_page_rewards, while
            // perPage 20 sends 20.
            mStellarRewardsInterface.getRewards(CoreSdk.getAccessToken(), page,
                    perPage > 0 ? perPage : getMaxItemsPerPage(R.integer.max_per_page_rewards),
                    sortBy, sortDir, category).enqueue(listener);
        }

        public void getReward(int rewardId, Map<String, String> filters, RewardReceivedListener listener) {
            mStellarRewardsInterface.getReward(rewardId, CoreSdk.getAccessToken(), filters).enqueue(listener);
        }

        public void getRewardCategories(CategoriesReceivedListener listener) {
            mStellarRewardsInterface.getRewardCategories(CoreSdk.getAccessToken()).enqueue(listener);
        }

        public void respondToReward(int rewardId, Map<String, String> headers, Map<String, String> body,
                                    PostRedemptionReceivedListener listener) {
            // The reward id fills the path, giving api/rewards/{id}/responses, and the answer
            // carries the new response's id.
            mStellarRewardsInterface.respondToReward(rewardId, CoreSdk.getAccessToken(), headers, body).enqueue(listener);
        }

        public void getRedemptions(int page, String layout, String category, String status, ResponsesReceivedListener listener) {
            // Redemptions always use the max_per_page_rewards_response size; no caller can change
            // it.
            mStellarRewardsInterface.getRedemptions(CoreSdk.getAccessToken(), page,
                    getMaxItemsPerPage(R.integer.max_per_page_rewards_response), layout, category, status).enqueue(listener);
        }

        public void getRedemption(int redemptionId, ResponseReceivedListener listener) {
            // The redemption id fills the path below RESPONSES, e.g. api/rewards/responses/7.
            mStellarRewardsInterface.getRedemption(redemptionId, CoreSdk.getAccessToken()).enqueue(listener);
        }
    }

    // **********************
    // MODEL
    // **********************

    /**
     * Inner, because callers build a Category with new StellarRewards().new Model().new Category().
     */
    public class Model<D> extends StellarModel<D> {

        /**
         * A page of rewards; the paging fields come from StellarPaginatedListData, and rewards
         * stays null when the key is missing.
         */
        public static class Rewards extends StellarPaginatedListData {
            @Expose
            private List<Reward> rewards;

            public List<Reward> getRewards() {
                return rewards;
            }
        }

        /**
         * The answer of the categories call; the list is null when the key is missing.
         */
        public static class Categories extends StellarData {
            @Expose
            private List<Model.Category> categories;

            public List<Model.Category> getCategories() {
                return categories;
            }
        }

        /**
         * A key and label pair; the setters let the app build an entry by hand as well as read one
         * from JSON.
         */
        public class Category {
            @Expose
            private String key;
            @Expose
            private String label;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }
        }

        /**
         * One reward as sent by the server; the same class is nested inside each Redemption.
         */
        public static class Reward extends StellarData {
            @Expose
            private int id;
            @Expose
            private String heading;
            @Expose
            private String subheading;
            @Expose
            private String body;
            @Expose
            private String details;
            @Expose
            @SerializedName("image_url")
            private String imageUrl;
            @Expose
            @SerializedName("thumb_image_url")
            private String thumbImageUrl;
            /**
             * Gson turns the JSON value into a Date; a missing key leaves it null, so callers must
             * allow an open start or end.
             */
            @Expose
            @SerializedName("start_date")
            private Date startDate;
            @Expose
            @SerializedName("end_date")
            private Date endDate;
            @Expose
            @SerializedName("metric_name")
            private String metricName;
            @Expose
            @SerializedName("metric_display_name")
            private String metricDisplayName;
            /**
             * Primitive doubles read 0 when their key is missing, so a reward without a metric
             * amount shows 0.
             */
            @Expose
            @SerializedName("metric_amount")
            private double metricAmount;
            @Expose
            @SerializedName("business_value")
            private double businessValue;
            @Expose
            private String sku;
            @Expose
            private double rank;
            /**
             * Category keys, comparable with Category.getKey; null when the key is missing.
             */
            @Expose
            private List<String> categories;
            /**
             * Kept as an unparsed JSON tree, so callers can read any shape the server sends.
             */
            @Expose
            @SerializedName("extra_json")
            private JsonElement extraJson;
            /**
             * A JSON object of section name to text.
             */
            @Expose
            private Object sections;

            public int getId() {
                return id;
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

            public String getImageUrl() {
                return imageUrl;
            }

            public String getThumbImageUrl() {
                return thumbImageUrl;
            }

            public Date getStartDate() {
                return startDate;
            }

            public Date getEndDate() {
                return endDate;
            }

            public String getMetricName() {
                return metricName;
            }

            public String getMetricDisplayName() {
                return metricDisplayName;
            }

            public double getMetric_amount() {
                return metricAmount;
            }

            public double getBusinessValue() {
                return businessValue;
            }

            public String getSku() {
                return sku;
            }

            public double getRank() {
                return rank;
            }

            public List<String> getCategories() {
                return categories;
            }

            public JsonElement getExtraJson() {
                return extraJson;
            }

            public Object getSections() {
                return sections;
            }
        }

        /**
         * A page of the member's redemptions, read from the "responses" key, with paging fields
         * from StellarPaginatedListData.
         */
        public static class Responses extends StellarPaginatedListData {
            @Expose
            private List<Redemption> responses;

            public List<Redemption> getResponses() {
                return responses;
            }
        }

        /**
         * One redemption; the nested reward, certificate and coupon are each null when their
         * object is missing from the answer.
         */
        public static class Redemption extends StellarData {
            @Expose
            private int id;
            @Expose
            private String status;
            @Expose
            @SerializedName("thumb_image_url")
            private String thumbImageUrl;
            @Expose
            @SerializedName("metric_amount")
            private double metricAmount;
            @Expose
            @SerializedName("metric_display_name")
            private String metricDisplayName;
            @Expose
            @SerializedName("created_at")
            private Date createdAt;
            /**
             * Gson turns the JSON value into a Date; a missing key leaves it null.
             */
            @Expose
            @SerializedName("usage_end_date")
            private Date usageEndDate;
            @Expose
            private Reward reward;
            @Expose
            private Certificate certificate;
            @Expose
            private Coupon coupon;

            public int getId() {
                return id;
            }

            public String getStatus() {
                return status;
            }

            public String getThumbImageUrl() {
                return thumbImageUrl;
            }

            public double getMetricAmount() {
                return metricAmount;
            }

            public String getMetricDisplayName() {
                return metricDisplayName;
            }

            public Date getCreateAt() {
                return createdAt;
            }

            public Date getUsageEndDate() {
                return usageEndDate;
            }

            public Reward getReward() {
                return reward;
            }

            public Certificate getCertificate() {
                return certificate;
            }

            public Coupon getCoupon() {
                return coupon;
            }
        }

        /**
         * A certificate code with the text that goes with it.
         */
        public static class Certificate {
            @Expose
            private String code;
            @Expose
            @SerializedName("display_text")
            private String displayText;

            public String getCode() {
                return code;
            }

            public String getDisplayText() {
                return displayText;
            }
        }

        /**
         * barcode is a template holding {{code}}.
         */
        public static class Coupon {
            @Expose
            private String code;
            @Expose
            private String barcode;

            public String getCode() {
                return code;
            }

            public String getBarcode() {
                return barcode;
            }
        }

        /**
         * The answer to respondToReward; the new response's id sits under reward_response.
         */
        public static class RewardResponse extends StellarData {
            @Expose
            @SerializedName("reward_response")
            private ResponseId rewardResponse;

            public ResponseId getRewardResponse() {
                return rewardResponse;
            }
        }

        /**
         * Only the id is read; it is 0 when the key is missing.
         */
        public static class ResponseId {
            @Expose
            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
