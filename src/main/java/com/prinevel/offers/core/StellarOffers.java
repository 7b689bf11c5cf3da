/*
 * Wraps the offers REST API behind static entry points, each of which builds a fresh Controller
 * and hands it the current access token plus the caller's arguments. The Controller turns each
 * call into a Retrofit request through a private annotated interface and enqueues it with the
 * caller's listener, which receives the parsed Model wrapper or the failure. The refresh variants
 * first ask the Controller to remove cached responses stored under the offers endpoint, then issue
 * the same request as their get counterpart. Clip and unclip go either through a new response
 * posted on an offer or through an update of an existing response.
 */
package com.prinevel.offers.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Offers and the member's responses to them (respond, clip, unclip).
 */
public class StellarOffers {

    /**
     * Relative path resolved against the REST adapter's base URL; every route below is built from
     * it, and RESPONSES nests under it, so response 7 is reached at api/offers/responses/7.
     */
    public static final String ENDPOINT = "api/offers";
    public static final String RESPONSES = ENDPOINT + "/responses";

    /**
     * Shared by all entry points; each call overwrites it with a new Controller, so it only ever
     * references the one built by the most recent call.
     */
    private static Controller mOffersController;

    /**
     * Offers matching the filters (category, layout, respondable, result_with_categories ...).
     */
    public static void getOffers(Map<String, String> filters, OffersReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // The token is read at call time, so each request carries whatever token the SDK holds at
        // the moment the request is made.
        mOffersController.getOffers(CoreSdk.getAccessToken(), filters, listener);
    }

    /**
     * Same request as getOffers, preceded by clearing cached responses under the offers endpoint.
     */
    public static void refreshOffers(Map<String, String> filters, OffersReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // The cache entries are removed before the request is enqueued, which is the only
        // difference from getOffers.
        mOffersController.removeResponsesFromCache(ENDPOINT);
        mOffersController.getOffers(CoreSdk.getAccessToken(), filters, listener);
    }

    /**
     * One offer; withCategories asks for its categories too.
     */
    public static void getOffer(int offerId, boolean withCategories, OfferReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // For offer 42 with categories this becomes GET api/offers/42 with access_token and
        // result_with_categories=true as query parameters.
        mOffersController.getOffer(CoreSdk.getAccessToken(), offerId, withCategories, listener);
    }

    public static void refreshOffer(int offerId, boolean withCategories, OfferReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        mOffersController.removeResponsesFromCache(ENDPOINT);
        mOffersController.getOffer(CoreSdk.getAccessToken(), offerId, withCategories, listener);
    }

    /**
     * Posts a response to the offer with no processing status, reporting to a listener typed for
     * the plain success response.
     */
    public static void respondToOffer(int offerId, OfferResponseSuccessListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // Retrofit leaves a null @Field out of the form body, so this request carries no
        // processing_status at all.
        mOffersController.respondToOffer(CoreSdk.getAccessToken(), offerId, null, listener);
    }

    public static void setOfferAsClipped(int offerId, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // Posts a new response with status clipped; setOfferAsPending posts the same request with
        // pending instead.
        mOffersController.respondToOffer(CoreSdk.getAccessToken(), offerId, "clipped", listener);
    }

    public static void setOfferAsPending(int offerId, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        mOffersController.respondToOffer(CoreSdk.getAccessToken(), offerId, "pending", listener);
    }

    public static void setOfferResponseAsClipped(int offerResponseId, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // Works on an existing response id, not an offer id, and sends a PUT that changes that
        // response's processing_status.
        mOffersController.updateOfferResponse(CoreSdk.getAccessToken(), offerResponseId, "clipped", listener);
    }

    public static void setOfferResponseAsPending(int offerResponseId, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        mOffersController.updateOfferResponse(CoreSdk.getAccessToken(), offerResponseId, "pending", listener);
    }

    /**
     * The member's offer responses matching the filters (processing_status, usable, category, page ...).
     */
    public static void getOfferResponses(Map<String, String> filters, OfferResponsesReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // Each map entry becomes a query parameter next to the token, so a map with page=2 and
        // usable=true adds page=2&usable=true to the URL.
        mOffersController.getOfferResponses(CoreSdk.getAccessToken(), filters, listener);
    }

    public static void refreshOfferResponses(Map<String, String> filters, OfferResponsesReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        mOffersController.removeResponsesFromCache(ENDPOINT);
        mOffersController.getOfferResponses(CoreSdk.getAccessToken(), filters, listener);
    }

    /**
     * One offer response; forceRefresh drops cached answers first, withCategories asks for the
     * offer's categories.
     */
    public static void getOfferResponseById(int offerResponseId, boolean forceRefresh, boolean withCategories,
                                            OfferResponseReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        // The cache is cleared only when forceRefresh is true; otherwise this behaves like a plain
        // get of the response.
        if (forceRefresh) mOffersController.removeResponsesFromCache(ENDPOINT);
        mOffersController.getOfferResponse(CoreSdk.getAccessToken(), offerResponseId, withCategories, listener);
    }

    public static void refreshOfferResponseById(int offerResponseId, boolean forceRefresh, boolean withCategories,
                                                OfferResponseReceivedListener listener) {
        Preconditions.requireInitialized();
        mOffersController = new Controller();
        mOffersController.removeResponsesFromCache(ENDPOINT);
        mOffersController.getOfferResponse(CoreSdk.getAccessToken(), offerResponseId, withCategories, listener);
    }

    // **********************
    // LISTENERS
    // **********************

    public static abstract class OffersReceivedListener extends StellarModule.ListenerModel<Model<Model.Offers>, Model.Offers> {
    }

    /**
     * Each listener type binds the Model wrapper a call returns to the payload type the callback
     * works with, so the generic types must match the interface method the listener is passed to.
     */
    public static abstract class OfferReceivedListener extends StellarModule.ListenerModel<Model<Model.Offer>, Model.Offer> {
    }

    public static abstract class OfferResponsesReceivedListener
            extends StellarModule.ListenerModel<Model<Model.OfferResponses>, Model.OfferResponses> {
    }

    public static abstract class OfferResponseReceivedListener
            extends StellarModule.ListenerModel<Model<Model.OfferResponse>, Model.OfferResponse> {
    }

    /**
     * Used by respondToOffer; the clip and pending calls accept any StellarModule.Listener of the
     * success response.
     */
    public static abstract class OfferResponseSuccessListener extends StellarModule.Listener<StellarSuccessResponse> {
    }

    // **********************
    // CONTROLLER
    // **********************

    public static class Controller extends StellarModule.Controller {

        private interface StellarOffersInterface {
            @GET(ENDPOINT)
            Call<Model<Model.Offers>> getOffers(@Query("access_token") String accessToken,
                                                @QueryMap Map<String, String> filters);

            @GET(ENDPOINT + "/{offer_id}")
            Call<Model<Model.Offer>> getOffer(@Path("offer_id") int offerId,
                                              @Query("access_token") String accessToken,
                                              @Query("result_with_categories") boolean withCategories);

            /**
             * Without a processing_status this is a plain response; "clipped" / "pending" clip and unclip.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/{offer_id}/responses")
            Call<StellarSuccessResponse> respondToOffer(@Path("offer_id") int offerId,
                                                        @Query("access_token") String accessToken,
                                                        @Field("processing_status") String processingStatus);

            @GET(RESPONSES)
            Call<Model<Model.OfferResponses>> getOfferResponses(@Query("access_token") String accessToken,
                                                                @QueryMap Map<String, String> filters);

            @GET(RESPONSES + "/{response_id}")
            Call<Model<Model.OfferResponse>> getOfferResponse(@Path("response_id") int responseId,
                                                              @Query("access_token") String accessToken,
                                                              @Query("result_with_categories") boolean withCategories);

            /**
             * PUT on an existing response, unlike respondToOffer, which POSTs a new response under
             * the offer.
             */
            @FormUrlEncoded
            @PUT(RESPONSES + "/{response_id}")
            Call<StellarSuccessResponse> updateOfferResponse(@Path("response_id") int responseId,
                                                             @Query("access_token") String accessToken,
                                                             @Field("processing_status") String processingStatus);
        }

        /**
         * Each Controller creates its own proxy from the adapter inherited from
         * StellarModule.Controller.
         */
        private final StellarOffersInterface mStellarOffersInterface;

        public Controller() {
            mStellarOffersInterface = mRestAdapter.create(StellarOffersInterface.class);
        }

        public void getOffers(String accessToken, Map<String, String> filters, OffersReceivedListener listener) {
            // enqueue sends the request asynchronously and delivers the parsed body or the failure
            // to the listener; nothing is returned to the caller.
            mStellarOffersInterface.getOffers(accessToken, filters).enqueue(listener);
        }

        public void getOffer(String accessToken, int offerId, boolean withCategories, OfferReceivedListener listener) {
            // Controller methods take the token first while the interface takes the id first, so
            // arguments are reordered when forwarded.
            mStellarOffersInterface.getOffer(offerId, accessToken, withCategories).enqueue(listener);
        }

        public void respondToOffer(String accessToken, int offerId, String processingStatus,
                                   StellarModule.Listener<StellarSuccessResponse> listener) {
            mStellarOffersInterface.respondToOffer(offerId, accessToken, processingStatus).enqueue(listener);
        }

        /**
         * The filters map is passed through unchanged as query parameters on the responses
         * endpoint.
         */
        public void getOfferResponses(String accessToken, Map<String, String> filters, OfferResponsesReceivedListener listener) {
            mStellarOffersInterface.getOfferResponses(accessToken, filters).enqueue(listener);
        }

        public void getOfferResponse(String accessToken, int responseId, boolean withCategories,
                                     OfferResponseReceivedListener listener) {
            mStellarOffersInterface.getOfferResponse(responseId, accessToken, withCategories).enqueue(listener);
        }

        public void updateOfferResponse(String accessToken, int responseId, String processingStatus,
                                        StellarModule.Listener<StellarSuccessResponse> listener) {
            // Forwards the caller's status string as is, so the clipped and pending values come
            // from the static entry points.
            mStellarOffersInterface.updateOfferResponse(responseId, accessToken, processingStatus).enqueue(listener);
        }
    }

    // **********************
    // MODEL
    // **********************

    public static class Model<D> extends StellarModel<D> {

        /**
         * Page metadata comes from StellarPaginatedListData; this adds the offers array read from
         * the JSON key offers.
         */
        public static class Offers extends StellarPaginatedListData {
            @Expose
            private List<Offer> offers;

            public List<Offer> getOffers() {
                return offers;
            }
        }

        /**
         * The member's responses; the getter keeps the name the callers use.
         */
        public static class OfferResponses extends StellarPaginatedListData {
            /**
             * Read from the JSON key offer_responses rather than the field name.
             */
            @Expose
            @SerializedName("offer_responses")
            private List<OfferResponse> offerResponses;

            public List<OfferResponse> getOffers() {
                return offerResponses;
            }
        }

        public static class Offer extends StellarData {
            @Expose
            private int id;
            @Expose
            private String type;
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
            /**
             * Turned into java.util.Date by Gson using whatever date handling the Gson instance is
             * configured with.
             */
            @Expose
            @SerializedName("start_date")
            private Date startDate;
            @Expose
            @SerializedName("end_date")
            private Date endDate;
            @Expose
            private List<String> categories;
            @Expose
            private String url;
            @Expose
            @SerializedName("internal_url")
            private String internalUrl;
            /**
             * As a primitive it reads as false when the JSON omits it, just as id reads as 0.
             */
            @Expose
            private boolean clipped;

            public int getId() {
                return id;
            }

            public String getType() {
                return type;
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

            public Date getStartDate() {
                return startDate;
            }

            public Date getEndDate() {
                return endDate;
            }

            public List<String> getCategories() {
                return categories;
            }

            public String getUrl() {
                return url;
            }

            public String getInternalUrl() {
                return internalUrl;
            }

            public boolean isClipped() {
                return clipped;
            }
        }

        /**
         * Couples the member's processing status and usage start and end dates with the offer the
         * response belongs to.
         */
        public static class OfferResponse extends StellarData {
            @Expose
            private int id;
            @Expose
            @SerializedName("processing_status")
            private String processingStatus;
            /**
             * Left null when the JSON has no offer object; BaseOfferDetailActivity checks for that
             * before showing it.
             */
            @Expose
            private Offer offer;
            @Expose
            @SerializedName("usage_start_date")
            private Date usageStartDate;
            @Expose
            @SerializedName("usage_end_date")
            private Date usageEndDate;

            public int getId() {
                return id;
            }

            public String getProcessingStatus() {
                return processingStatus;
            }

            public Offer getOffer() {
                return offer;
            }

            public Date getUsageStartDate() {
                return usageStartDate;
            }

            public Date getUsageEndDate() {
                return usageEndDate;
            }
        }
    }
}
