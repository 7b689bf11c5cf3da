/*
 * Shows one offer inside a loading activity that owns an OfferPresenter built from the intent
 * extras; the presenter loads the offer and calls back into the view methods here. Text fields go
 * through ViewUtils and the image through ImageLoader, offer responses are shown through their
 * nested offer, and errors and status messages appear as alerts.
 */
package com.prinevel.offers.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prinevel.offers.core.StellarOffers;

import app.common.core.util.AlertUtils;
import app.mvp.loading.LoadingActivity;
import app.sdk.ActionIntents;
import app.util.ImageLoader;
import app.util.ViewUtils;
import it.thun.app.THUN.R;

/**
 * Shows one offer: heading, subheading, body, details and image. The offer comes from the
 * intent's offer id or internal name.
 */
public class BaseOfferDetailActivity extends LoadingActivity<OfferView, OfferPresenter<OfferView>> implements OfferView {

    public static final String EXTRA_OFFER_ID = ActionIntents.EXTRA_OFFER_ID;
    public static final String EXTRA_OFFER_INTERNAL_NAME_KEY = "OFFER_INTERNAL_NAME";

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = findViewById(R.id.toolbar);
        // The layout may have no toolbar; the action bar and its up arrow are set only when one is
        // found.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected OfferPresenter<OfferView> createPresenter() {
        String name = getIntent().getStringExtra(EXTRA_OFFER_INTERNAL_NAME_KEY);
        // An id of -1 means the extra is absent; only then is the internal name used, so no id and
        // name welcome gives a name-based presenter, while no id and no name passes -1.
        int offerId = getIntent().getIntExtra(EXTRA_OFFER_ID, -1);
        if (offerId == -1 && name != null) {
            return new OfferPresenter<>(this, name, 0);
        }
        return new OfferPresenter<>(this, offerId, 0);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_activity_offer_response_details;
    }

    @Override
    public void showOffer(StellarOffers.Model.Offer offer) {
        ViewUtils.setHtmlOrHide((TextView) findViewById(R.id.heading_text_view), offer.getHeading());
        ViewUtils.setHtmlOrHide((TextView) findViewById(R.id.subheading_text_view), offer.getSubheading());
        ViewUtils.setHtmlOrHide((TextView) findViewById(R.id.body_text_view), offer.getBody());
        ViewUtils.setHtmlOrHide((TextView) findViewById(R.id.details_text_view), offer.getDetails());
        ImageView image = findViewById(R.id.offer_image_view);
        // Skipped when the layout has no image view or the offer has no image URL, leaving the
        // image view untouched.
        if (image != null && offer.getImageUrl() != null) {
            ImageLoader.with(this).load(offer.getImageUrl()).into(image);
        }
    }

    @Override
    public void showOfferResponse(StellarOffers.Model.OfferResponse offerResponse) {
        // Responses without a nested offer leave the screen unchanged.
        if (offerResponse.getOffer() != null) {
            showOffer(offerResponse.getOffer());
        }
    }

    @Override
    public void refreshView() {
        // Refreshing asks the presenter to load again rather than redrawing the offer already
        // shown.
        getPresenter().loadData();
    }

    @Override
    public void showFatalError(String error) {
        AlertUtils.showAlert(this, getString(R.string.offer_not_available_dialog_title), error);
    }

    @Override
    public void showOfferStatus(String message, boolean success) {
        AlertUtils.showMessage(this, message);
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void showRequestError(String error) {
        AlertUtils.showAlert(this, getString(R.string.error_occured), error);
    }
}
