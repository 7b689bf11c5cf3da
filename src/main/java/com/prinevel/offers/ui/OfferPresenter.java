/*
 * Loads a single offer for an attached view, either directly by numeric id or by searching for the
 * offer whose internal_name matches a given string. Both routes end in the shared offerListener,
 * so the view gets the same showContent and showOffer pair on success and the same showError and
 * showFatalError pair on failure, including when a name search finds nothing. loadData must run
 * while a view is attached, because the callbacks call getView() without a check.
 */
package com.prinevel.offers.ui;

import it.thun.app.THUN.R;
import android.content.Context;

import com.prinevel.offers.core.StellarOffers;

import java.util.Collections;

import app.mvp.loading.ContentPresenter;

/**
 * Loads one offer, by id or (when the id is -1) by internal name, and hands it to the view.
 */
public class OfferPresenter<T extends OfferView> extends ContentPresenter<T> {

    protected final Context context;
    protected final int offerId;
    protected final String offerInternalName;

    public OfferPresenter(Context context, int offerId, int loadingDelay) {
        this.context = context;
        this.offerId = offerId;
        this.offerInternalName = null;
    }

    public OfferPresenter(Context context, String offerInternalName, int loadingDelay) {
        this.context = context;
        this.offerId = -1;
        this.offerInternalName = offerInternalName;
    }

    /**
     * Shared by both lookup routes; success reveals the content area before filling it with the
     * offer, and failure marks the error state before handing over the message.
     */
    private final StellarOffers.OfferReceivedListener offerListener = new StellarOffers.OfferReceivedListener() {
        @Override
        public void success(StellarOffers.Model.Offer offer) {
            getView().showContent();
            getView().showOffer(offer);
        }

        @Override
        public void failure(String errorMessage) {
            getView().showError();
            getView().showFatalError(errorMessage);
        }
    };

    @Override
    public void loadData() {
        // The id route is taken whenever an id was given or no name is held, so only the name
        // constructor with a non-null name reaches the search below.
        if (offerId != -1 || offerInternalName == null) {
            StellarOffers.refreshOffer(offerId, true, offerListener);
            return;
        }
        // The name search is a refresh with one filter, internal_name, sent to the offers list
        // call; its answer is adapted here to the single-offer listener.
        StellarOffers.refreshOffers(Collections.singletonMap("internal_name", offerInternalName),
                new StellarOffers.OffersReceivedListener() {
                    @Override
                    public void success(StellarOffers.Model.Offers offers) {
                        // A missing or empty list becomes a failure carrying the localized
                        // not-available message; when several offers match, only the first one in
                        // the answer is shown.
                        if (offers.getOffers() == null || offers.getOffers().isEmpty()) {
                            offerListener.failure(context.getString(R.string.offer_not_available_dialog_message));
                        } else {
                            offerListener.success(offers.getOffers().get(0));
                        }
                    }

                    @Override
                    public void failure(String errorMessage) {
                        offerListener.failure(errorMessage);
                    }
                });
    }
}
