/*
 * Displays an offer response detail screen. The parent activity shows the response first, then
 * this class writes fixed text into the heading, date, subheading and detail views and loads a
 * fixed header image. The toolbar shows the activity title in its own TextView instead of the
 * action bar title.
 */
package com.prinevel.thun.offers;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevel.offers.core.StellarOffers;
import com.prinevel.offers.ui.BaseOfferDetailActivity;

import app.util.ImageLoader;
import app.util.ViewUtils;


public class OfferResponseDetailsActivity extends BaseOfferDetailActivity {

    private String loremText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Proin mattis augue vitae lectus euismod, nec fringilla magna.";
    private String boldLoremText = "<b>Lorem ipsum</b>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText(getTitle());
    }

    @Override
    public void showOfferResponse(StellarOffers.Model.OfferResponse offerResponse) {
        // The parent's display runs first, so the assignments below replace whatever it put in
        // these views.
        super.showOfferResponse(offerResponse);

        ImageView backgroundImageView = findViewById(R.id.offer_image_view);
        TextView headingTextView = findViewById(R.id.heading_text_view);
        TextView dateTextView = findViewById(R.id.date_text_view);
        TextView subheadingTextView = findViewById(R.id.subheading_text_view);
        TextView detailTextView = findViewById(R.id.details_text_view);

        // fake some data
        ViewUtils.setHtmlText(headingTextView, "20% discount on Teddy");
        ViewUtils.setHtmlText(dateTextView, "Valid from 27/04/18 to 30/04/18");
        ViewUtils.setHtmlText(subheadingTextView, "How to use it");
        // The detail body alternates four paragraphs with three bold headings, with a blank line
        // before each heading and a newline after it.
        ViewUtils.setHtmlOrHide(detailTextView, (loremText + "\n\n" + boldLoremText + "\n"
                + loremText + "\n\n" + boldLoremText + "\n" + loremText + "\n\n"
                + boldLoremText + "\n" + loremText));

        // The image request is set up with load, then build, then into the header image view.
        ImageLoader.ImageRequest request = ImageLoader.with(this);
        request.load("https://cdn.shop.example/media/wysiwyg/stay-tuned/eventi_e_promo/Eventi-e-promozioni_1360x580.png");
        request.build();
        request.into(backgroundImageView);

        // remove default text in toolbar
        mToolbar.setTitle(" ");
    }
}
