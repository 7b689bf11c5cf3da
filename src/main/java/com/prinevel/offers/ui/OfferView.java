/*
 * Callbacks the offer presenters drive on a screen, adding offer, response, status and error
 * display to the loading view contract.
 */
package com.prinevel.offers.ui;

import app.mvp.loading.LoadingMvpView;

import com.prinevel.offers.core.StellarOffers;

public interface OfferView extends LoadingMvpView{

    void showOffer(StellarOffers.Model.Offer offer);
    void refreshView();
    void showFatalError(String error);
    void showOfferStatus(String message, boolean success);
    void dismissDialog();
    void showRequestError(String error);
    void showOfferResponse(StellarOffers.Model.OfferResponse offerResponse);
}
