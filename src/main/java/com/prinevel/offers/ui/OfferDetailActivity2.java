/*
 * Shows one offer, or one offer response, on the base offer detail screen and lets the user toggle
 * whether it is clipped. createPresenter reads the intent extras and picks a presenter that loads
 * by response id, by internal name or by offer id. The presenter then calls showOffer or
 * showOfferResponse, which record the clipped flag, store offer2 and fill in the validity text and
 * clip button. A clip button click sends a clip or pending request chosen by offerType and the
 * current flag, and responseListener then flips the flag or closes the screen. The view fields
 * stay null until onCreate has run bindViews.
 */
package com.prinevel.offers.ui;

import it.thun.app.THUN.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.offers.core.StellarOffers;

import app.util.DateHelper;
import app.util.ViewUtils;
import app.common.core.util.AlertUtils;

import java.util.TimeZone;

public class OfferDetailActivity2 extends OfferDetailActivity {
    // Set when the user leaves the screen via the home button; reported as a result on resume
    private static boolean userLeftScreen = false;


    private ProgressBar loadingView;
    private ImageView clipButton2;
    private ImageView favoriteButton;
    private TextView validityTextView;
    private TextView headingTextView;
    private TextView subheadingTextView;
    private TextView bodyTextView;
    private TextView detailsTextView;

    private StellarOffers.Model.Offer offer2;
    /**
     * Used when the intent has no OFFER_TYPE extra; with this value a click clips or unclips by
     * offer id rather than by response id.
     */
    private int offerType = 1002;
    /**
     * -1 means no response id was passed; for types 1000 and 1001 it reaches the presenter, which
     * then falls back to loading by offer id.
     */
    private int offerResponseId = -1;

    /**
     * Seeded from the loaded offer or response, then inverted after each successful toggle, so the
     * next click sends the opposite request.
     */
    private boolean clipped;

    /**
     * One listener serves every clip and pending request sent from onClipButtonClicked.
     */
    private StellarModule.Listener<StellarSuccessResponse> responseListener = new StellarModule.Listener<StellarSuccessResponse>() {
        @Override
        public void failure(final String errorMessage) {
            // Hiding the spinner brings the clip button back, so the user can retry after
            // dismissing the alert.
            showLoading(false);
            AlertUtils.showAlert(OfferDetailActivity2.this, getResources().getString(R.string.error_occured), errorMessage);
        }

        @Override
        public void success(StellarSuccessResponse response) {
            // Result 5001 is set on every successful change so the launching screen gets it; type
            // 1001 closes the screen instead of toggling.
            setResult(5001);
            if (1001 == offerType){
                finish();
            } else {
                // The flag is inverted locally, not reloaded, so it matches the server only
                // because each request asks for the opposite of the current state.
                clipped = !clipped;
                updateClipState(clipped);
            }
        }
    };

    /**
     * Each default is replaced only when its extra is present, so a missing OFFER_TYPE keeps 1002
     * and a missing OFFER_RESPONSE_ID keeps -1.
     */
    private void readIntentExtras(){
        if (getIntent() != null){
            if (getIntent().hasExtra("OFFER_TYPE")){
                offerType = getIntent().getIntExtra("OFFER_TYPE", 0);
            }
            if (getIntent().hasExtra("OFFER_RESPONSE_ID")){
                offerResponseId = getIntent().getIntExtra("OFFER_RESPONSE_ID", -1);
            }
        }
    }

    /**
     * Must run before any show or update method, since those dereference these fields; two views
     * are looked up through ViewUtils.findView and the rest through findViewById.
     */
    private void bindViews(){
        clipButton2 = (ImageView) findViewById(R.id.coupon_clip_button);
        favoriteButton = (ImageView) ViewUtils.findView(this, R.id.favoriteButton);
        validityTextView = (TextView) ViewUtils.findView(this, R.id.validity_text_view);
        headingTextView = (TextView) findViewById(R.id.heading_text_view);
        subheadingTextView = (TextView) findViewById(R.id.subheading_text_view);
        bodyTextView = (TextView) findViewById(R.id.body_text_view);
        detailsTextView = (TextView) findViewById(R.id.details_text_view);
        loadingView = (ProgressBar) findViewById(R.id.loading_clip);

        clipButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClipButtonClicked();
            }
        });
    }

    /**
     * Also hides the favorite button and the spinner each time, so a reload or toggle always
     * leaves the clip button visible with its selected state matching clipped.
     */
    private void updateClipState(boolean clipped){
        favoriteButton.setVisibility(View.GONE);
        showLoading(false);
        if (clipped){
            clipButton2.setSelected(true);
        } else {
            clipButton2.setSelected(false);
        }
    }

    /**
     * INVISIBLE keeps the clip button's layout space while the spinner shows, so the layout does
     * not shift during a request.
     */
    private void showLoading(boolean show){
        if (show){
            loadingView.setVisibility(View.VISIBLE);
            clipButton2.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            clipButton2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFatalError(String error){
        String title = getResources().getString(R.string.error_occured);
        String buttonText = getResources().getString(R.string.ok);
        // Pressing OK finishes the activity, so a fatal error always ends the screen.
        AlertUtils.showAlertWithButton(this, title, error, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }



    @Override
    public void showOffer(StellarOffers.Model.Offer offer){
        // A result that arrives after the screen began closing is dropped instead of touching
        // views.
        if (!isFinishing()) {
            if (offer != null) {
                clipped = offer.isClipped();
                showOfferDetails(offer);
            } else {
                showError();
            }
        }

    }

    /**
     * Example: OFFER_TYPE 1000 with OFFER_RESPONSE_ID 42 gives a presenter that loads response 42;
     * OFFER_TYPE 1002 with an internal name loads by name; otherwise it loads by EXTRA_OFFER_ID,
     * which is -1 when absent.
     */
    @Override
    protected OfferPresenter2 createPresenter() {
        // Must run first, because offerType and offerResponseId choose the constructor below.
        readIntentExtras();
        int offerId = getIntent().getIntExtra(EXTRA_OFFER_ID, -1);
        String offerName = getIntent().getStringExtra(EXTRA_OFFER_INTERNAL_NAME_KEY);

        int loadingDelay = getResources().getInteger(R.integer.bds_delay);

        if (1000 == offerType || 1001 == offerType){
            return new OfferPresenter2(this, offerId, offerResponseId, loadingDelay);
        } else {
            if (offerName != null){
                return new OfferPresenter2(this, offerName, loadingDelay);
            } else {
                return new OfferPresenter2(this, offerId, loadingDelay);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_activity_offer_response_details;
    }

    /**
     * Nothing happens until a show method has set offer2. Types 1000 and 1002 toggle both ways, by
     * response id and by offer id. Type 1001 can only move a clipped response back to pending; if
     * not clipped it hides the spinner again.
     */
    protected void onClipButtonClicked(){
        if (offer2 != null){
            showLoading(true);
            if (1000 == offerType){
                if (clipped){
                    StellarOffers.setOfferResponseAsPending(offerResponseId, responseListener);
                } else {
                    StellarOffers.setOfferResponseAsClipped(offerResponseId, responseListener);
                }
            } else if (1002 == offerType){
                if (clipped){
                    StellarOffers.setOfferAsPending(offer2.getId(), responseListener);
                } else {
                    StellarOffers.setOfferAsClipped(offer2.getId(), responseListener);
                }
            } else if (1001 == offerType){
                if (clipped){
                    StellarOffers.setOfferResponseAsPending(offerResponseId, responseListener);
                } else {
                    showLoading(false);
                }
            }
        }
    }

    protected void showOfferDetails(StellarOffers.Model.Offer offer){
        // The base class's showOffer runs first; this class then stores the offer and overrides
        // clip and validity display.
        super.showOffer(offer);

        this.offer2 = offer;
        updateClipState(clipped);
        headingTextView.setText(headingTextView.getText().toString());
        subheadingTextView.setText(subheadingTextView.getText().toString());
        detailsTextView.setText(detailsTextView.getText().toString());
        bodyTextView.setText(bodyTextView.getText().toString());

        if (offer.getEndDate() != null){
            // The end date is formatted in the device's default time zone and placed into the
            // expiry_label format string.
            String endDateString = DateHelper.formatDateWithZone(getApplicationContext(), offer.getEndDate(), TimeZone.getDefault().getID());
            validityTextView.setVisibility(View.VISIBLE);
            validityTextView.setText(String.format(getString(R.string.expiry_label), endDateString));
        } else {
            validityTextView.setVisibility(View.GONE);
        }

        // Only a type exactly equal to "coupon" shows the clip button; every other type hides it.
        if (offer.getType().equals("coupon")){
            clipButton2.setVisibility(View.VISIBLE);
        } else {
            clipButton2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the fields exist before the presenter delivers any offer.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is static and shared by all instances, so it is cleared here so the next
        // instance starts unset.
        userLeftScreen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is not cleared on resume, so every later resume of this instance sets result
        // 5001 again until onDestroy.
        if (userLeftScreen) {
            setResult(5001);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user leaves by their own action, such as pressing Home.
        userLeftScreen = true;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_offer_response_detail;
    }

    @Override
    public void showRequestError(String error){
        String title = getResources().getString(R.string.error_occured);
        String buttonText = getResources().getString(R.string.ok);
        // Same OK-then-finish dialog as showFatalError; OfferPresenter2 calls this when loading a
        // response fails.
        AlertUtils.showAlertWithButton(this, title, error, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void showOfferResponse(StellarOffers.Model.OfferResponse offerResponse){
        if (!isFinishing()) {
            if (offerResponse != null) {
                // A response counts as clipped only when its processing status is exactly
                // "clipped"; a response with a null offer shows nothing and no error.
                clipped = offerResponse.getProcessingStatus().equals("clipped");
                StellarOffers.Model.Offer offer = offerResponse.getOffer();
                if (offer != null) {
                    showOfferResponseDetails(offer, offerResponse);
                }
            } else {
                showError();
            }
        }
    }

    protected void showOfferResponseDetails(StellarOffers.Model.Offer offer, StellarOffers.Model.OfferResponse offerResponse){
        super.showOffer(offer);

        this.offer2 = offer;
        updateClipState(clipped);
        headingTextView.setText(headingTextView.getText().toString());
        subheadingTextView.setText(subheadingTextView.getText().toString());
        detailsTextView.setText(detailsTextView.getText().toString());
        bodyTextView.setText(bodyTextView.getText().toString());

        // Unlike showOfferDetails, validity comes from the response's usage end date, not the
        // offer's end date.
        if (offerResponse.getUsageEndDate() != null){
            String endDateString = DateHelper.formatDateWithZone(getApplicationContext(), offerResponse.getUsageEndDate(), TimeZone.getDefault().getID());
            validityTextView.setVisibility(View.VISIBLE);
            validityTextView.setText(String.format(getString(R.string.expiry_label), endDateString));
        } else {
            validityTextView.setVisibility(View.GONE);
        }

        if (offer.getType().equals("coupon")){
            clipButton2.setVisibility(View.VISIBLE);
        } else {
            clipButton2.setVisibility(View.GONE);
        }
    }
}
