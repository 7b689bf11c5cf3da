/*
 * Shows the first in-app offer from StellarOffers in a card, hides the card when there is none or
 * the fetch fails, and sends taps to voucher details, an external URL, or a challenge or reward
 * screen. Offers are requested with fixed filters in onCreate, and again whenever a screen started
 * with request code 1000 returns. The card keeps its offer as its view tag, and onClick reads it
 * back from there. A host activity that implements Listener is told when the card is shown or
 * dismissed.
 */
package com.prinevel.thun.home.inappmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.offers.core.StellarOffers;
import com.prinevel.thun.earnPoints.challenges.EarnPointsDetailsActivity;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import sdk.api.model.LayoutType;
import app.sdk.ActionIntents;
import app.core.sdk.util.MessageUtils;
import app.util.ViewUtils;

import it.thun.app.THUN.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppMessageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host context implements Listener; otherwise it stays null and
     * the callbacks are skipped.
     */
    private Listener listener;
    private CardView offerCard;
    private TextView headingText;
    private TextView subheadingText;
    private ImageView zapparIcon;

    private void loadOffers() {
        // Fixed query: inapp offers in list layout that can be responded to, with each offer's
        // category list included so isZapparOffer can check it.
        Map<String, String> filters = new HashMap<>();
        filters.put("category", "inapp");
        filters.put("layout", LayoutType.List.toString());
        filters.put("respondable", "true");
        filters.put("result_with_categories", "true");

        StellarOffers.refreshOffers(filters, new StellarOffers.OffersReceivedListener() {
            @Override
            public void success(StellarOffers.Model.Offers offers) {
                List<StellarOffers.Model.Offer> offerList = offers.getOffers();
                // Only the first offer is shown; a null or empty list counts as no message and
                // hides the card.
                if (offerList != null && offerList.size() > 0) {
                    StellarOffers.Model.Offer offer = offerList.get(0);
                    ViewUtils.setSafeText(headingText, offer.getHeading());
                    ViewUtils.setSafeText(subheadingText, offer.getSubheading());

                    offerCard.setVisibility(View.VISIBLE);
                    // The tag lets onClick recover the offer this card represents without a
                    // separate field.
                    offerCard.setTag(offer);
                    offerCard.setOnClickListener(InAppMessageFragment.this);

                    if (listener != null) listener.onMessageShown();

                    if (isZapparOffer(offer)) {
                        zapparIcon.setVisibility(View.VISIBLE);
                    } else {
                        zapparIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Hide offer
                    dismiss();
                }
            }

            @Override
            public void failure(String error) {
                // A failed fetch is handled the same way as an empty result.
                dismiss();
            }
        });
    }

    /**
     * True when the offer's category list contains zappar; a null list yields false.
     */
    private boolean isZapparOffer(StellarOffers.Model.Offer offer) {
        return offer.getCategories() != null && offer.getCategories().contains("zappar");
    }

    private void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.setData(Uri.parse(url));
        // Starting only when some activity resolves the intent avoids the
        // ActivityNotFoundException that startActivity would throw; otherwise the no_app message
        // is shown.
        if (openUrlIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(openUrlIntent);
        } else {
            MessageUtils.showMessage(getContext(), R.string.no_app);
        }
    }

    public void refresh() {
        loadOffers();
    }

    /**
     * Hides the card and notifies the listener; the empty path and the failure path of loadOffers
     * both end here.
     */
    public void dismiss() {
        offerCard.setVisibility(View.GONE);
        if (listener != null) listener.onMessageDismissed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every detail screen launched from onClick uses request code 1000, so returning from any
        // of them reloads the offer.
        if (requestCode == 1000) refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_card_view) {
            final StellarOffers.Model.Offer offer = (StellarOffers.Model.Offer) v.getTag();

            // With no internal URL, voucher details are opened for the offer's own id.
            if (offer.getInternalUrl() == null || offer.getInternalUrl().isEmpty()) {
                Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                intent.putExtra(ActionIntents.EXTRA_OFFER_ID, offer.getId());
                startActivityForResult(intent, 1000);
            } else {
                // The offer response is sent and both outcomes are ignored, so the navigation
                // below does not wait for it.
                StellarOffers.respondToOffer(offer.getId(), new StellarOffers.OfferResponseSuccessListener() {
                    @Override
                    public void success(StellarSuccessResponse successResponse) {
                    }

                    @Override
                    public void failure(String error) {
                    }
                });

                // A url-type offer with a link opens it externally, except zappar offers, which
                // take the internal URL branch.
                if (offer.getType().equalsIgnoreCase("url") && !TextUtils.isEmpty(offer.getUrl()) && !isZapparOffer(offer)) {
                    openUrl(offer.getUrl());
                } else {
                    Uri intentUri = Uri.parse(offer.getInternalUrl());
                    int kind = Integer.parseInt(intentUri.getHost());

                    String target = intentUri.getScheme();
                    if (target.equals("challenge")) {
                        Intent intent = new Intent(getActivity(), EarnPointsDetailsActivity.class);
                        intent.putExtra("CHALLENGE_ID", kind);
                        startActivityForResult(intent, 1000);
                    } else if (target.equals("reward")) {
                        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                        intent.putExtra("REWARD_ID", kind);
                        startActivityForResult(intent, 1000);
                    } else {
                        // Any scheme other than challenge or reward falls back to voucher details,
                        // using the number as the offer id.
                        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                        intent.putExtra(ActionIntents.EXTRA_OFFER_ID, kind);
                        startActivityForResult(intent, 1000);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts as soon as the fragment is created; its success callback writes to the
        // views bound in onCreateView.
        loadOffers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_in_app_message, container, false);
        offerCard = v.findViewById(R.id.message_card_view);
        headingText = v.findViewById(R.id.heading_text_view);
        subheadingText = v.findViewById(R.id.subheading_text_view);
        zapparIcon = v.findViewById(R.id.zappar_icon);

        return v;
    }

    /**
     * Implemented by the host activity to react when the message card appears or goes away.
     */
    public interface Listener {
        void onMessageDismissed();

        void onMessageShown();
    }

}
