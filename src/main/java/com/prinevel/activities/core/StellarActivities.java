/*
 * Fetches the member's activity history page by page. Each static method checks SDK
 * initialisation, makes a new Controller and enqueues a Retrofit GET on api/activities with the
 * current access token, the page, the page size and the filters; the reply reaches the listener
 * asynchronously. refreshActivities first clears the cached replies for the endpoint. Model maps
 * the JSON: an Activities page holds Activity rows with label, type, time, metric amount and
 * details, and ActivityType maps a type or context string to an enum constant.
 */
package com.prinevel.activities.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;
import it.thun.app.THUN.R;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The member's point history, newest first, page by page.
 */
public class StellarActivities {

    /**
     * Both the request path and the key under which refreshActivities drops cached replies, so the
     * two stay in step.
     */
    public static final String ENDPOINT = "api/activities";

    /**
     * Fixes the reply type of the activities call; it is passed straight to enqueue, so it
     * receives the result of the asynchronous request.
     */
    public static abstract class ActivitiesReceivedListener extends StellarModule.ListenerModel<Model<Model.Activities>, Model.Activities> {
    }

    /**
     * earnedOnly and earnedMetricsName go to the earned_only and metric_name query parameters; a
     * null metric name is left out of the URL by Retrofit.
     */
    public static void getActivities(int page, boolean earnedOnly, String earnedMetricsName, ActivitiesReceivedListener listener) {
        Preconditions.requireInitialized();
        new Controller().getActivities(CoreSdk.getAccessToken(), page, earnedOnly, earnedMetricsName, listener);
    }

    /**
     * Like getActivities, but drops the cached pages first.
     */
    public static void refreshActivities(int page, boolean earnedOnly, String earnedMetricsName, ActivitiesReceivedListener listener) {
        Preconditions.requireInitialized();
        Controller controller = new Controller();
        // Cleared before the request is enqueued, so the fresh request cannot be answered from the
        // dropped entries.
        controller.removeResponsesFromCache(ENDPOINT);
        controller.getActivities(CoreSdk.getAccessToken(), page, earnedOnly, earnedMetricsName, listener);
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarActivitiesInterface {
            /**
             * Retrofit builds the implementation; the page size is always sent, so the server
             * never applies its own default.
             */
            @GET(ENDPOINT)
            Call<Model<Model.Activities>> getActivities(@Query("access_token") String accessToken,
                                                        @Query("page") int page,
                                                        @Query("per_page") int perPage,
                                                        @Query("earned_only") boolean earnedOnly,
                                                        @Query("metric_name") String metricName);
        }

        /**
         * A field initialiser runs after the superclass constructor, so it relies on mRestAdapter
         * being set once that constructor has returned.
         */
        private final StellarActivitiesInterface mActivitiesInterface = mRestAdapter.create(StellarActivitiesInterface.class);

        public void getActivities(String accessToken, int page, boolean earnedOnly, String metricName, ActivitiesReceivedListener listener) {
            // per_page comes from getMaxItemsPerPage given the activities' integer resource; the
            // call is asynchronous and returns at once.
            mActivitiesInterface.getActivities(accessToken, page,
                    StellarModule.Controller.getMaxItemsPerPage(R.integer.max_per_page_activities),
                    earnedOnly, metricName).enqueue(listener);
        }
    }

    public static class Model<D extends StellarData> extends StellarModel<D> {

        public static class Activities extends StellarPaginatedListData {
            @Expose
            private List<Activity> activities;

            public List<Activity> getActivities() {
                return activities;
            }
        }

        public static class Activity extends StellarData {
            @Expose
            private String label;
            @Expose
            @SerializedName("type_label")
            private String typeLabel;
            @Expose
            @SerializedName("type_name")
            private String typeName;
            @Expose
            @SerializedName("created_at")
            private Date timeStamp;
            /**
             * Kept as text, unlike the double metric_amount of a challenge.
             */
            @Expose
            @SerializedName("metric_amount")
            private String metricAmount;
            /**
             * Null when the reply has no details object; isNewsfeedPost accepts that.
             */
            @Expose
            private ActivityDetails details;

            public String getLabel() {
                return label;
            }

            public String getTypeLabel() {
                return typeLabel;
            }

            public String getTypeName() {
                return typeName;
            }

            public Date getTimeStamp() {
                return timeStamp;
            }

            public String getMetricAmount() {
                return metricAmount;
            }

            public ActivityDetails getDetails() {
                return details;
            }
        }

        public static class ActivityDetails {
            @Expose
            private String context;
            @Expose
            @SerializedName("integration_id")
            private String integrationId;
            /**
             * 0 when the reply has no parent_id, as the int field keeps its default.
             */
            @Expose
            @SerializedName("parent_id")
            private int parentId;
            @Expose
            @SerializedName("sl_type")
            private String slType;

            public String getContext() {
                return context;
            }

            public String getIntegrationId() {
                return integrationId;
            }

            public int getParentId() {
                return parentId;
            }

            public String getSlType() {
                return slType;
            }
        }

        /**
         * What an activity is about, from its context or type name ("challenge", "sl_challenge",
         * "receipt" ...).
         */
        public enum ActivityType {
            REFERRAL, CODE, PRODUCT, RECEIPT, CHALLENGE, OFFER, REDEMPTION, NEWSFEED, UI, PROFILE, PREFERENCE, UNKNOWN;

            /**
             * "sl_challenge" becomes "SL_CHALLENGE", then "CHALLENGE", giving CHALLENGE; "receipt"
             * gives RECEIPT; null or a name that matches no constant, such as "badge", gives
             * UNKNOWN.
             */
            public static ActivityType getType(String name) {
                if (name == null) return UNKNOWN;
                // Locale.US keeps the mapping the same on every device; under a Turkish locale
                // "ui" would otherwise become a string that matches no constant.
                String key = name.toUpperCase(Locale.US);
                // Only the leading prefix is cut, so "sl_offer" and "offer" both map to OFFER.
                if (key.startsWith("SL_")) key = key.substring(3);
                try {
                    // valueOf throws IllegalArgumentException for unknown names, which the catch
                    // turns into UNKNOWN instead of a crash.
                    return valueOf(key);
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }

            /**
             * A newsfeed activity about a post (not a comment or a like).
             */
            public static boolean isNewsfeedPost(ActivityDetails details) {
                // Comparing from the literal side means a null sl_type gives false rather than a
                // NullPointerException.
                return details != null && "post".equals(details.getSlType());
            }
        }
    }
}
