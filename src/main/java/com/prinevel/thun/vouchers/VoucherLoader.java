/*
 * Wraps StellarOffers and StellarRewards SDK requests behind static methods that build a filter
 * map, issue the request and convert each returned model into a VoucherItem before passing the
 * result to a ListCallback or ItemCallback. The public refresh* methods pass disableCache=true, so
 * the private loaders call the SDK's refresh variant; the get* and load* methods pass false and
 * call the plain get variant. Merged vouchers come from two requests chained one after the other.
 * The class holds no shared mutable state, and results arrive only through the listener each
 * loader registers. VoucherItem flattens offers, offer responses, rewards and redemptions into one
 * shape tagged with an integer type code.
 */
package com.prinevel.thun.vouchers;

import com.prinevel.offers.core.StellarOffers;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.thun.profile.ThunProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.api.model.LayoutType;

/**
 * The VoucherLoader class is a helper class to abstract Stellar API requests
 */

public class VoucherLoader {

    /**
     * Same request as getOffersByCategory, but with disableCache set, so
     * StellarOffers.refreshOffers is called instead of getOffers.
     */
    public static void refreshOffersByCategory(String category, ListCallback callback) {
        loadOffersByCategory(category, callback, true);
    }

    /**
     * Uses the fixed category "highlights"; getHighlightOffers is the uncached counterpart.
     */
    public static void refreshHighlightOffers(ListCallback callback) {
        loadOffersByCategory("highlights", callback, true);
    }

    /**
     * Single-offer lookup; on failure the ItemCallback receives the SDK's message, unlike the list
     * loaders.
     */
    public static void refreshOffer(int offerId, ItemCallback callback) {
        loadOffer(offerId, callback, true);
    }

    /**
     * Returned offers whose categories include "zappar" become type 4 items, because the
     * VoucherItem offer constructor checks for that category.
     */
    public static void refreshZapparOffers(ListCallback callback) {
        loadOffersByCategory("zappar", callback, true);
    }

    /**
     * The resulting VoucherItem has type 1 and no Offer model attached, so getOffer() returns null
     * for it.
     */
    public static void refreshOfferResponse(int responseId, ItemCallback callback) {
        loadOfferResponse(responseId, callback, true);
    }

    /**
     * Requests only rank_count 1 of the tier discounts, with unranked ones excluded; see
     * loadTierDiscounts.
     */
    public static void refreshTierDiscounts(ListCallback callback) {
        loadTierDiscounts(callback, true);
    }

    /**
     * Refreshes the "partner", respondable rewards; see loadPartnerRewards for the filters.
     */
    public static void refreshPartnerRewards(ListCallback callback) {
        loadPartnerRewards(callback, true);
    }

    /**
     * Fetches one reward with the Detail layout rather than the List layout used by the reward
     * lists.
     */
    public static void refreshReward(int rewardId, ItemCallback callback) {
        loadReward(rewardId, callback, true);
    }

    /**
     * Gets the offers of a category
     * @param category
     * The category
     * @param callback
     * Callback to be called after retrieval attempt
     */
    public static void getOffersByCategory(String category, ListCallback callback) {
        // A null or empty offer list in the response still reaches onSuccess as an empty list;
        // only an SDK failure calls onFailure.
        loadOffersByCategory(category, callback, false);
    }

    /**
     * Gets tier discount rewards
     * @param callback
     * Callback to be called after retrieval attempt
     */
    public static void getTierDiscounts(ListCallback callback) {
        // Uncached variant of refreshTierDiscounts with the same filters.
        loadTierDiscounts(callback, false);
    }

    /**
     * Gets the redemption by ID
     * @param redemptionId
     * The ID of the redemption
     * @param callback
     * Callback to be called after retrieval attempt
     */
    public static void getRedemption(int redemptionId, ItemCallback callback) {
        // The resulting item has type 6, and its start date is the redemption's creation time.
        loadRedemption(redemptionId, callback, false);
    }

    /**
     * Gets the first page of partner redemptions
     * @param callback
     * Callback to be called after retrieval attempt
     */
    public static void getRedemptions(ListCallback callback) {
        // Only page 1 of redemptions in the "partner" category is requested; later pages are not
        // fetched here.
        loadRedemptions(callback, false);
    }

    /**
     * Loads merged vouchers. First it obtains the tier discounts, and then loads the offers and
     * merges them afterwards
     * @param callback
     * The callback to be called after retrieval
     * @param backendOnly
     * If false, only the first ranked tier discount is requested. If true, loads all tier discounts vouchers.
     */
    public static void loadVouchers(boolean backendOnly, ListCallback callback) {
        // Passes disableCache=false, so both chained requests use the SDK get variants.
        loadMergedVouchers(callback, backendOnly, false);
    }

    /**
     * Loads merged vouchers with the refresh toggle. First it obtains the tier discounts, and then loads the offers and
     * merges them afterwards
     * @param backendOnly
     * If false, only the first ranked tier discount is requested. If true, loads all tier discounts vouchers.
     * @param callback
     * The callback to be called after retrieval
     */
    public static void loadVouchersWithArlist(boolean backendOnly, ListCallback callback) {
        // Identical to loadVouchers except that disableCache=true, so both chained requests use
        // the SDK refresh variants.
        loadMergedVouchers(callback, backendOnly, true);
    }

    /**
     * Gets the arlist offers
     * @param callback
     * The callback to be called after retrieval
     */
    public static void getArlistOffers(ListCallback callback) {
        // Uncached offer lookup for the fixed category "arlist".
        loadOffersByCategory("arlist", callback, false);
    }

    /**
     * Get highlight offers
     * @param callback
     * The callback to be called after retrieval
     */
    public static void getHighlightOffers(ListCallback callback) {
        // Uncached counterpart of refreshHighlightOffers.
        loadOffersByCategory("highlights", callback, false);
    }

    /**
     * Get partner vouchers.
     * @param callback
     * The callback to be called after retrieval
     */
    public static void getPartnerRewards(ListCallback callback) {
        // Uncached counterpart of refreshPartnerRewards.
        loadPartnerRewards(callback, false);
    }


    /* The core code */

    private static void loadMergedVouchers(ListCallback callback, boolean backendOnly, boolean disableCache) {

        // Load the tier discount first
        loadTierDiscountRewards(new ListCallback() {
            // Runs only after the tier discount request has succeeded, so the two requests are
            // sequential, not parallel, and the offer responses are requested from inside this
            // callback.
            @Override
            public void onSuccess(List<VoucherItem> vouchers) {

                // Copies the tier discounts into a new list so that the offer responses can be
                // appended after them; the final order is tier discounts first, then offer
                // responses.
                final List<VoucherItem> merged = new ArrayList<>(vouchers);

                // Load the offer responses
                loadOfferResponses(new ListCallback() {
                    @Override
                    public void onSuccess(List<VoucherItem> vouchers) {
                        // Example: 1 tier discount and 3 offer responses give a merged list of 4,
                        // with the discount at index 0 and the responses at 1 to 3.
                        merged.addAll(vouchers);
                        // Return the merged list
                        callback.onSuccess(merged);
                    }

                    @Override
                    public void onFailure() {
                        // A failure in the second request discards the tier discounts already
                        // loaded; the caller gets onFailure and no partial list.
                        callback.onFailure();
                    }
                }, disableCache);
            }

            @Override
            public void onFailure() {
                // If the tier discount request fails, the offer responses are never requested.
                callback.onFailure();
            }
        }, backendOnly, disableCache);
    }

    /**
     * Requests usable offer responses with processing_status "pending" in the "mobilevoucherlist"
     * category, and maps each one to a type 1 VoucherItem.
     */
    private static void loadOfferResponses(final ListCallback callback, boolean disableCache) {
        StellarOffers.OfferResponsesReceivedListener listener = new StellarOffers.OfferResponsesReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarOffers.Model.OfferResponses offerResponses) {
                List<VoucherItem> offers = new ArrayList<>();

                // A null or empty offers list yields an empty result rather than a failure.
                if(offerResponses.getOffers() != null && offerResponses.getOffers().size() > 0) {
                    for(int i = 0; i < offerResponses.getOffers().size(); i++) {
                        offers.add(new VoucherItem(offerResponses.getOffers().get(i)));
                    }
                }

                callback.onSuccess(offers);
            }
        };

        Map<String, String> filters = new HashMap<>();
        filters.put("usable", "true");
        filters.put("processing_status", "pending");
        filters.put("page", "1");
        // Everything is requested on page 1, so at most 10000 responses come back from this one
        // call.
        filters.put("per_page", "10000");
        filters.put("category", "mobilevoucherlist");
        filters.put("layout", "mobile_list");

        if(disableCache) {
            StellarOffers.refreshOfferResponses(filters, listener);
        } else {
            StellarOffers.getOfferResponses(filters, listener);
        }
    }

    private static void loadOffer(int offerId, final ItemCallback callback, boolean disableCache) {

        StellarOffers.OfferReceivedListener listener = new StellarOffers.OfferReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void success(StellarOffers.Model.Offer offer) {
                // The Offer constructor sets type 4 for zappar-category offers and type 2
                // otherwise.
                VoucherItem item = new VoucherItem(offer);
                callback.onSuccess(item);
            }
        };

        // Both branches pass the same true flag; only the choice between the refresh and get
        // variants differs.
        if (disableCache) {
            StellarOffers.refreshOffer(offerId, true, listener);
        } else {
            StellarOffers.getOffer(offerId, true, listener);
        }
    }

    private static void loadOfferResponse(int offerResponseId, final ItemCallback callback, boolean disableCache) {

        StellarOffers.OfferResponseReceivedListener listener = new StellarOffers.OfferResponseReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void success(StellarOffers.Model.OfferResponse offerResponse) {
                VoucherItem item = new VoucherItem(offerResponse);

                callback.onSuccess(item);
            }
        };

        // Both branches pass false, false; only the choice between the refresh and get variants
        // differs.
        if (disableCache) {
            StellarOffers.refreshOfferResponseById(offerResponseId, false, false, listener);
        } else {
            StellarOffers.getOfferResponseById(offerResponseId, false, false, listener);
        }
    }

    /**
     * Requests offers in the given category with the SDK's List layout and with
     * result_with_categories set; VoucherItem reads getCategories() from each offer to choose its
     * type.
     */
    private static void loadOffersByCategory(final String category, final ListCallback callback, boolean disableCache) {

        StellarOffers.OffersReceivedListener listener = new StellarOffers.OffersReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarOffers.Model.Offers offers) {
                List<VoucherItem> items = new ArrayList<>();
                // Null or empty offers give an empty list through onSuccess, not onFailure.
                if(offers.getOffers() != null && offers.getOffers().size() > 0) {
                    for(int i = 0; i < offers.getOffers().size(); i++) {
                        items.add(new VoucherItem(offers.getOffers().get(i)));
                    }
                }
                callback.onSuccess(items);
            }
        };

        Map<String, String> filters = new HashMap<>();
        filters.put("category", category);
        filters.put("layout", LayoutType.List.toString());
        filters.put("result_with_categories", "true");

        if (disableCache) {
            StellarOffers.refreshOffers(filters, listener);
        } else {
            StellarOffers.getOffers(filters, listener);
        }
    }

    /**
     * Requests respondable rewards in the "partner" category; each becomes type 5 unless its rank
     * equals 7, in which case it is type 7.
     */
    private static void loadPartnerRewards(final ListCallback callback, boolean disableCache) {

        StellarRewards.RewardsReceivedListener listener = new StellarRewards.RewardsReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarRewards.Model.Rewards rewards) {
                List<VoucherItem> items = new ArrayList<>();
                // Null or empty rewards give an empty list through onSuccess.
                if(rewards.getRewards() != null && rewards.getRewards().size() > 0) {
                    for(int i = 0; i < rewards.getRewards().size(); i++) {
                        items.add(new VoucherItem(rewards.getRewards().get(i)));
                    }
                }
                callback.onSuccess(items);
            }
        };

        Map<String, String> partnerFilter = new HashMap<>();
        partnerFilter.put("result_with_categories", "true");
        partnerFilter.put("respondable", "true");
        partnerFilter.put("category", "partner");
        partnerFilter.put("layout", "mobile_list");

        if (disableCache) {
            StellarRewards.refreshRewards(partnerFilter, listener);
        } else {
            StellarRewards.getRewards(partnerFilter, listener);
        }
    }

    /**
     * Loads one reward with the Detail layout; failures pass the SDK message on to the
     * ItemCallback.
     */
    private static void loadReward(int rewardId, final ItemCallback callback, boolean disableCache) {

        StellarRewards.RewardReceivedListener listener = new StellarRewards.RewardReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void success(StellarRewards.Model.Reward reward) {
                // The type follows the rank and category checks in the Reward constructor, with
                // rank checked first.
                VoucherItem voucherItem = new VoucherItem(reward);
                callback.onSuccess(voucherItem);
            }
        };

        Map<String, String> filters = new HashMap<>();
        filters.put("layout", LayoutType.Detail.toString());
        filters.put("result_with_categories", "true");

        if (disableCache) {
            StellarRewards.refreshReward(rewardId, filters, listener);
        } else {
            StellarRewards.getReward(rewardId, filters, listener);
        }
    }

    /**
     * Uses the same base filters as loadTierDiscounts but adds per_page 10000, omits
     * show_unranked, and sends rank_count only when backendOnly is false.
     */
    private static void loadTierDiscountRewards(final ListCallback callback, boolean backendOnly, boolean disableCache) {

        StellarRewards.RewardsReceivedListener listener = new StellarRewards.RewardsReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarRewards.Model.Rewards rewards) {

                List<VoucherItem> items = new ArrayList<>();
                if(rewards.getRewards() != null && rewards.getRewards().size() > 0) {
                    for (int i = 0; i < rewards.getRewards().size(); i++) {
                        items.add(new VoucherItem(rewards.getRewards().get(i)));
                    }
                }
                callback.onSuccess(items);

            }
        };

        Map<String, String> tierDiscountFilters = new HashMap<>();
        tierDiscountFilters.put("result_with_categories", "true");
        tierDiscountFilters.put("sort_by", "rank");
        tierDiscountFilters.put("sort_dir", "asc");
        tierDiscountFilters.put("category", "mobiletierdiscount");
        tierDiscountFilters.put("layout", "mobile_list");
        tierDiscountFilters.put("per_page", "10000");

        // Example: backendOnly=false sends rank_count=1 with sort_by rank ascending;
        // backendOnly=true omits rank_count, so all tier discounts, up to 10000, are requested.
        if(!backendOnly) {
            tierDiscountFilters.put("rank_count", "1");
        }

        if(disableCache) {
            StellarRewards.refreshRewards(tierDiscountFilters, listener);
        } else {
            StellarRewards.getRewards(tierDiscountFilters, listener);
        }

    }

    /**
     * Always requests rank_count 1 with show_unranked false, so the backendOnly flag used by the
     * merged loader has no effect here.
     */
    private static void loadTierDiscounts(final ListCallback callback, boolean disableCache) {
        StellarRewards.RewardsReceivedListener listener = new StellarRewards.RewardsReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarRewards.Model.Rewards rewards) {
                List<VoucherItem> items = new ArrayList<>();
                // Null or empty rewards give an empty list through onSuccess.
                if(rewards.getRewards() != null && rewards.getRewards().size() > 0) {
                    for(int i = 0; i < rewards.getRewards().size(); i++) {
                        items.add(new VoucherItem(rewards.getRewards().get(i)));
                    }
                }
                callback.onSuccess(items);

            }
        };

        Map<String, String> filters = new HashMap<>();
        filters.put("result_with_categories", "true");
        filters.put("sort_by", "rank");
        filters.put("sort_dir", "asc");
        filters.put("category", "mobiletierdiscount");
        filters.put("rank_count", "1");
        filters.put("layout", "mobile_list");
        filters.put("show_unranked", "false");

        if (disableCache) {
            StellarRewards.refreshRewards(filters, listener);
        } else {
            StellarRewards.getRewards(filters, listener);
        }
    }

    /**
     * Single redemption lookup; the item gets type 6 and leaves endDate null.
     */
    private static void loadRedemption(int redemptionId, final ItemCallback callback, boolean disableCache) {

        StellarRewards.ResponseReceivedListener listener = new StellarRewards.ResponseReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void success(StellarRewards.Model.Redemption model) {
                VoucherItem item = new VoucherItem(model);
                callback.onSuccess(item);
            }
        };

        if (disableCache) {
            StellarRewards.refreshRedemption(redemptionId, listener);
        } else {
            StellarRewards.getRedemption(redemptionId, listener);
        }
    }

    /**
     * Both branches request page 1 of "partner" redemptions; the refresh call passes null where
     * the get call passes LayoutType.List.
     */
    private static void loadRedemptions(final ListCallback callback, boolean disableCache) {

        StellarRewards.ResponsesReceivedListener listener = new StellarRewards.ResponsesReceivedListener() {
            @Override
            public void failure(String message) {
                callback.onFailure();
            }

            @Override
            public void success(StellarRewards.Model.Responses responses) {
                List<VoucherItem> items = new ArrayList<>();
                // Null or empty responses give an empty list through onSuccess.
                if(responses.getResponses() != null && responses.getResponses().size() > 0) {
                    for(int i = 0; i < responses.getResponses().size(); i++) {
                        items.add(new VoucherItem(responses.getResponses().get(i)));
                    }
                }
                callback.onSuccess(items);
            }
        };

        if (disableCache) {
            StellarRewards.refreshRedemptions(1, "partner", null, listener);
        } else {
            StellarRewards.getRedemptions(1, LayoutType.List, "partner", listener);
        }
    }

    /**
     * Abstraction of the reward/offer responses, for ease of integration. Can be constructed from
     * different models depending on what is defined:
     *
     * Offer - The base offer
     * StellarOffers.Model.OfferResponse - The response to an offer
     * StellarRewards.Model.Reward - The base reward
     * StellarRewards.Model.Redemption - The redemption of a reward
     * double - A business value
     */
    public static class VoucherItem {

        /**
         * Copied from whichever source model the constructor received; fields that source does not
         * supply keep the Java defaults of 0 and null.
         */
        private int id;
        private String imageUrl;
        private String heading;
        private String subheading;
        private String body;
        private String details;
        private Date startDate;
        private Date endDate;
        private double businessValue;
        private String sku;

        /**
         * Set by each constructor: 0 plain reward, 1 offer response, 2 offer, 3 business value
         * only, 4 zappar offer, 5 partner reward, 6 redemption, 7 reward whose rank equals
         * rankTarget, 8 specialdates reward.
         */
        private int type;
        /**
         * At most one of offer, reward and redemption is set, by the matching constructor; the
         * offer-response and business-value constructors set none of them.
         */
        private StellarOffers.Model.Offer offer;
        private StellarRewards.Model.Reward reward;
        /**
         * Never set by a constructor; stays null until setTierInfo is called.
         */
        private ThunProfile.TierInfo tierInfo;
        private StellarRewards.Model.Redemption redemption;

        /**
         * Compared with reward.getRank() to choose type 7; this check runs before the category
         * checks.
         */
        private static double rankTarget = 7;
        private static String partnerCategory = "partner";
        private static String specialDatesCategory = "specialdates";

        public ThunProfile.TierInfo getTierInfo() {
            return tierInfo;
        }

        public void setTierInfo(ThunProfile.TierInfo tierInfo) {
            this.tierInfo = tierInfo;
        }

        public int getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public String getSku() {
            return sku;
        }

        public String getImageUrl() {
            return imageUrl;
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

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public StellarOffers.Model.Offer getOffer() {
            return offer;
        }

        public StellarRewards.Model.Reward getReward() { return reward; }

        public double getBusinessValue() { return businessValue; }

        public StellarRewards.Model.Redemption getRedemption() { return redemption; }

        /**
         * Takes the display fields from the embedded Offer, but the id and the usage start and end
         * dates from the response itself; offerResponse.getOffer() must be non-null, since its
         * fields are read directly.
         */
        public VoucherItem(StellarOffers.Model.OfferResponse offerResponse) {
            type = 1;
            id = offerResponse.getId();
            imageUrl = offerResponse.getOffer().getImageUrl();
            heading = offerResponse.getOffer().getHeading();
            subheading = offerResponse.getOffer().getSubheading();
            body = offerResponse.getOffer().getBody();
            details = offerResponse.getOffer().getDetails();
            startDate = offerResponse.getUsageStartDate();
            endDate = offerResponse.getUsageEndDate();
        }

        public VoucherItem(StellarOffers.Model.Offer offer) {
            this.offer = offer;
            id = offer.getId();
            imageUrl = offer.getImageUrl();
            heading = offer.getHeading();
            subheading = offer.getSubheading();
            body = offer.getBody();
            details = offer.getDetails();
            startDate = offer.getStartDate();
            endDate = offer.getEndDate();

            // Determine the type based on category
            if(offer.getCategories() != null && offer.getCategories().contains("zappar")) {
                type = 4;
            } else {
                type = 2;
            }
        }

        /**
         * Display fields come from the redeemed reward, so getReward() must be non-null; startDate
         * is the redemption's creation time and endDate stays null.
         */
        public VoucherItem(StellarRewards.Model.Redemption redemption) {
            type = 6;
            this.redemption = redemption;

            id = redemption.getId();
            imageUrl = redemption.getReward().getImageUrl();
            heading = redemption.getReward().getHeading();
            subheading = redemption.getReward().getSubheading();
            details = redemption.getReward().getDetails();
            body = redemption.getReward().getBody();
            startDate = redemption.getCreateAt();
        }

        public VoucherItem(StellarRewards.Model.Reward reward) {
            this.reward = reward;
            id = reward.getId();
            imageUrl = reward.getImageUrl();
            heading = reward.getHeading();
            subheading = reward.getSubheading();
            body = reward.getBody();
            details = reward.getDetails();
            businessValue = reward.getBusinessValue();
            startDate = reward.getStartDate();
            endDate = reward.getEndDate();
            sku = reward.getSku();

            // Order matters: a rank 7 reward that is also in "partner" gets type 7, and a reward
            // in both "partner" and "specialdates" gets type 5.
            if(reward.getRank() == rankTarget) {
                type = 7;
            }
            else if(reward.getCategories() != null &&  reward.getCategories().contains(partnerCategory))
            {
                type = 5;
            }
            else if(reward.getCategories() != null &&  reward.getCategories().contains(specialDatesCategory))
            {
                type = 8;
            }
            else {
                type = 0;
            }
        }

        /**
         * Carries only a business value; id is 0, and all text, dates and models are null.
         */
        public VoucherItem(double businessValue) {
            this.businessValue = businessValue;
            type = 3;
        }
    }

    /**
     * Single-item results; onFailure receives the SDK's failure message.
     */
    public static abstract class ItemCallback {
        public abstract void onSuccess(VoucherItem item);
        public abstract void onFailure(String msg);
    }

    /**
     * List results; the SDK's failure message is dropped, so onFailure takes no argument, and
     * empty results arrive through onSuccess.
     */
    public static abstract class ListCallback {
        public abstract void onSuccess(List<VoucherItem> items);
        public abstract void onFailure();
    }
}
