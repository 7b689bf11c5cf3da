/*
 * Extends the offer presenter so a screen can load an offer response by its id. Only the
 * four-argument constructor sets offerResponseId; when it is not -1, loadData fetches that
 * response and hands it to showOfferResponse, otherwise loading goes to the base presenter.
 */
package com.prinevel.offers.ui;

import android.content.Context;

import com.prinevel.offers.core.StellarOffers;

public class OfferPresenter2<T extends OfferView> extends OfferPresenter<T>{

    private int offerResponseId = -1;

    public OfferPresenter2(Context context, int offerId, int loadingDelay){
        super(context, offerId, loadingDelay);
    }

    public OfferPresenter2(Context context, int offerId, int offerResponseId, int loadingDelay){
        super(context, offerId, loadingDelay);
        this.offerResponseId = offerResponseId;
    }

    public OfferPresenter2(Context context, String offerInternalName, int loadingDelay){
        super(context, offerInternalName, loadingDelay);
    }

    /**
     * On success the content state is shown before the response is passed on; on failure the error
     * state is set, then the message dialog.
     */
    private StellarOffers.OfferResponseReceivedListener responseListener = new StellarOffers.OfferResponseReceivedListener() {
        @Override
        public void success(StellarOffers.Model.OfferResponse response){
            getView().showContent();
            getView().showOfferResponse(response);
        }

        @Override
        public void failure(final String errorMessage) {
            getView().showError();
            getView().showRequestError(errorMessage);
        }
    };

    @Override
    public void loadData() {
        if (offerResponseId != -1){
            StellarOffers.refreshOfferResponseById(offerResponseId, true, true, responseListener);
        } else {
            super.loadData();
        }
    }

}
