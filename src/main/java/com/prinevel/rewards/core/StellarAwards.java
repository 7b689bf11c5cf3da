/*
 * Fetches the user's awards from the api/awards REST endpoint through Retrofit, either as one page
 * filtered by type and status or as a single award by id. Each static entry point runs the SDK
 * initialization check, builds a fresh Controller, reads the current access token and hands the
 * request to that Controller. The Controller turns the call into an asynchronous Retrofit request
 * whose result goes to the given listener. The nested Model classes describe the JSON shape Gson
 * fills in, and the string constants with their annotations limit the type and status filters to
 * known values.
 */
package com.prinevel.rewards.core;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;
import it.thun.app.THUN.R.integer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class StellarAwards {

    /**
     * Relative path, resolved against the base URL of the inherited rest adapter; also the value
     * passed to removeResponsesFromCache in refreshAwards.
     */
    public static final String ENDPOINT = "api/awards";

    /**
     * Overwritten by every static call with a new Controller and used only within that call, so no
     * request state carries over between calls.
     */
    private static Controller mAwardsController;

    // **********************
    // STATIC API METHODS
    // **********************

    public static void getAwards(int page, @Nullable @AwardType String awardableType, @Nullable @AwardStatus String status,
                                     RewardAwardsReceivedListener listener) {
        // The initialization check runs before CoreSdk.getAccessToken is read; a null type or
        // status sends no filter, because Retrofit leaves out query parameters whose value is
        // null.
        Preconditions.requireInitialized();
        mAwardsController = new Controller();
        mAwardsController.getAwards(CoreSdk.getAccessToken(), page, awardableType, status, listener);
    }

    public static void refreshAwards(int page, @Nullable @AwardType String awardableType, @Nullable @AwardStatus String status,
                                         RewardAwardsReceivedListener listener) {
        Preconditions.requireInitialized();
        mAwardsController = new Controller();
        // Same request as getAwards, except that the inherited removeResponsesFromCache is called
        // with ENDPOINT before the call is enqueued.
        mAwardsController.removeResponsesFromCache(ENDPOINT);
        mAwardsController.getAwards(CoreSdk.getAccessToken(), page, awardableType, status, listener);
    }

    public static void getAward(int awardId, RewardAwardReceivedListener listener) {
        // The id goes into the path, so award 42 is requested as api/awards/42, with the token in
        // the query.
        Preconditions.requireInitialized();
        mAwardsController = new Controller();
        mAwardsController.getAward(CoreSdk.getAccessToken(), awardId, listener);
    }


    // **********************
    // LISTENER INTERFACES
    // **********************

    public static abstract class RewardAwardsReceivedListener extends
            StellarModule.ListenerModel<Model<Model<Model.Awards>.Awards<StellarRewards.Model.Reward>>,
                    Model<Model.Awards>.Awards<StellarRewards.Model.Reward>> {
    }

    /**
     * In both listener types the first type argument is the wrapped body the Retrofit call yields
     * and the second is the inner data. The list listener's data is an Awards page, and the single
     * listener's data is an Award whose object is a Reward.
     */
    public static abstract class RewardAwardReceivedListener extends
            StellarModule.ListenerModel<Model<Model<StellarRewards.Model.Reward>.Award<StellarRewards.Model.Reward>>,
                    Model<StellarRewards.Model.Reward>.Award<StellarRewards.Model.Reward>> {
    }

    // **********************
    // CONTROLLER
    // **********************
    public static class Controller extends StellarModule.Controller {

        private StellarAwardInterface mStellarAwardInterface;


        public Controller() {
            super();
            // Created once per Controller from the inherited mRestAdapter, which the superclass
            // constructor must already have set up.
            mStellarAwardInterface = mRestAdapter.create(StellarAwardInterface.class);
        }

        public void getAwards(String accessToken, int page, String awardableType, String status,
                              RewardAwardsReceivedListener listener) {
            // Page size comes from the inherited getMaxItemsPerPage applied to the
            // max_per_page_awards integer resource. enqueue runs the request asynchronously and
            // delivers the result to the listener, which must therefore implement Retrofit's
            // Callback for this body type.
            mStellarAwardInterface.getAwards(accessToken, awardableType, status,
                    getMaxItemsPerPage(integer.max_per_page_awards), page)
                    .enqueue(listener);
        }

        public void getAward(String accessToken, int awardId, final RewardAwardReceivedListener listener) {
            mStellarAwardInterface.getAward(awardId, accessToken)
                    .enqueue(listener);
        }
    }

    private interface StellarAwardInterface {

        /**
         * Retrofit appends each non-null parameter in declaration order, so page 2 of claimed
         * offers at 20 per page becomes
         * ?access_token=<token>&awardable_type=offer&status=claimed&per_page=20&page=2.
         */
        @GET(ENDPOINT)
        Call<Model<Model<Model.Awards>.Awards<StellarRewards.Model.Reward>>> getAwards(@Query("access_token") String authToken,
                                                                                             @Query("awardable_type") String awardableType,
                                                                                             @Query("status") String status,
                                                                                             @Query("per_page") Integer rpp,
                                                                                             @Query("page") Integer pageNum);

        @GET(ENDPOINT + "/{award_id}")
        Call<Model<Model<StellarRewards.Model.Reward>.Award<StellarRewards.Model.Reward>>> getAward(@Path("award_id") int awardId,
                                                                                               @Query("access_token") String authToken);

    }

    /**
     * Generic wrapper for the response body. Its inner classes are non-static, so Awards and Award
     * instances belong to a Model instance and share its type parameter D.
     */
    public final class Model<D extends StellarData> extends StellarModel<D> {

        /**
         * One page of awards: the paging fields come from StellarPaginatedListData, and each entry
         * is an Award whose object is typed X.
         */
        public class Awards<X extends StellarData> extends StellarPaginatedListData {

            @Expose
            private List<StellarAwards.Model<D>.Award<X>> awards = new ArrayList<>();

            public List<StellarAwards.Model<D>.Award<X>> getAwards() {
                return awards;
            }

            public void setAwards(List<StellarAwards.Model<D>.Award<X>> awards) {
                this.awards = awards;
            }
        }

        /**
         * One award record with its dates, status and type; the awarded item itself is the object
         * field, typed Z, which both requests declare as a Reward.
         */
        public class Award<Z extends StellarData> extends StellarData {
            @Expose
            @SerializedName("id")
            private int id;

            public int getId() {
                return id;
            }

            @Expose
            @SerializedName("claimed_at")
            private Date claimedAt;

            @Expose
            @SerializedName("awarded_at")
            private Date awardedAt;

            @Expose
            @SerializedName("start_date")
            private Date startDate;

            @Expose
            @SerializedName("end_date")
            private Date endDate;

            @Expose
            @SerializedName("status")
            private String status;

            @Expose
            @SerializedName("type")
            private String type;

            @Expose
            @SerializedName("object")
            private Z object;

            public Date getClaimedAt() {
                return claimedAt;
            }

            public void setClaimedAt(Date claimedAt) {
                this.claimedAt = claimedAt;
            }

            public Date getAwardedAt() {
                return awardedAt;
            }

            public void setAwardedAt(Date awardedAt) {
                this.awardedAt = awardedAt;
            }

            public Date getStartDate() {
                return startDate;
            }

            public void setStartDate(Date startDate) {
                this.startDate = startDate;
            }

            public Date getEndDate() {
                return endDate;
            }

            public void setEndDate(Date endDate) {
                this.endDate = endDate;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Z getObject() {
                return object;
            }

            public void setObject(Z object) {
                this.object = object;
            }
        }
    }

    @StringDef({OFFER, CONTEST, REWARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AwardType {

    }

    public static final String OFFER = "offer";
    public static final String CONTEST = "contest";
    public static final String REWARD = "reward";

    /**
     * The same source-only constraint for the status filter, limited to the three status constants
     * below.
     */
    @StringDef({AWARDED, CLAIMED, CANCELLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AwardStatus {

    }

    public static final String AWARDED = "awarded";
    public static final String CLAIMED = "claimed";
    public static final String CANCELLED = "cancelled";
}
