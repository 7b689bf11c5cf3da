/*
 * Shows the first offer from a special, respondable offers query as a tappable banner, and hides
 * the banner when none comes back. Offers are requested in onCreate. The success callback fills
 * the views bound in onViewCreated and stores the offer on the container for onClick. Tapping
 * opens an external link or starts a detail screen with request code 1010, and returning from any
 * of those screens reloads the offers. A host activity that implements AdventCalendarListener is
 * told when the banner is loaded or hidden.
 */
package com.prinevel.thun.home.offers;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.offers.core.StellarOffers;
import com.prinevel.thun.earnPoints.challenges.EarnPointsDetailsActivity;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import sdk.api.model.LayoutType;
import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents;
import app.util.ViewUtils;

import it.thun.app.THUN.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdventCalendarFragment extends Fragment implements View.OnClickListener {

    private AdventCalendarListener listener;

    private TextView heading, subheading;
    private ImageView image;

    private View container;

    public interface AdventCalendarListener {
        void onOffersLoaded();

        void onAdventCalendarHidden();
    }

    private void openLink(String link) {

        String url = link;

        if (!link.startsWith("http://") && !link.startsWith("https://"))
            url = "http://" + link;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        // Check that there's an activity that can handle this intent
        if (browserIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {
            AlertUtils.showMessage(getContext(), R.string.no_app);
        }
    }

    /**
     * Filters to special offers in list layout that can be responded to, and always calls
     * refreshOffers.
     */
    private void loadOffers() {
        Map<String, String> filter = new HashMap<>();

        filter.put("category", "special");
        filter.put("layout", LayoutType.List.toString());
        filter.put("respondable", "true");

        StellarOffers.refreshOffers(filter, new StellarOffers.OffersReceivedListener() {
            @Override
            public void success(StellarOffers.Model.Offers offers) {

                // The response may arrive after the fragment is detached, when getContext would no
                // longer give a usable context.
                if (!isAdded())
                    return;

                List<StellarOffers.Model.Offer> offerList = offers.getOffers();

                if (offerList != null && offerList.size() > 0) {

                    // Only the first offer is shown, even when several come back.
                    StellarOffers.Model.Offer advent = offerList.get(0);
                    Glide.with(getContext()).load(advent.getImageUrl()).into(image);

                    ViewUtils.setHtmlOrHide(heading, advent.getHeading());
                    ViewUtils.setHtmlOrHide(subheading, advent.getSubheading());


                    container.setVisibility(View.VISIBLE);
                    // The tag carries the offer to onClick, which casts it back.
                    container.setTag(advent);
                    container.setOnClickListener(AdventCalendarFragment.this);

                    if (listener != null)
                        listener.onOffersLoaded();

                } else {
                    dismiss();
                }

            }

            // A failed request changes nothing, so the banner keeps whatever visibility it had.
            @Override
            public void failure(String msg) {
            }
        });
    }

    public void reloadOffers() {
        loadOffers();
    }

    public void dismiss() {
        container.setVisibility(View.GONE);

        if (listener != null)
            listener.onAdventCalendarHidden();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1010 is the code every detail screen launched from onClick uses, so returning from any
        // of them reloads the offers.
        if (requestCode == 1010)
            reloadOffers();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AdventCalendarListener)
            listener = (AdventCalendarListener) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.advent_calendar_container) {
            StellarOffers.Model.Offer advent = (StellarOffers.Model.Offer) view.getTag();

            // Offers of type "url" with a non-empty URL open in a browser. Otherwise, with no
            // internal URL, the voucher details open by offer id.
            if (advent.getType().equalsIgnoreCase("url") && !TextUtils.isEmpty(advent.getUrl())) {
                openLink(advent.getUrl());
            } else {

                if (advent.getInternalUrl() == null || advent.getInternalUrl().isEmpty()) {
                    Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                    intent.putExtra(ActionIntents.EXTRA_OFFER_ID, advent.getId());
                    startActivityForResult(intent, 1010);
                } else {

                    // Records the response with both callbacks empty, so navigation below proceeds
                    // without waiting for or checking the outcome.
                    StellarOffers.respondToOffer(advent.getId(), new StellarOffers.OfferResponseSuccessListener() {
                        @Override
                        public void success(StellarSuccessResponse stellarSuccessResponse) {
                        }

                        @Override
                        public void failure(String s) {

                        }
                    });
                    // Internal links have the form <scheme>://<id>
                    Uri uri = Uri.parse(advent.getInternalUrl());

                    int id = Integer.parseInt(uri.getHost());
                    String scheme = uri.getScheme();

                    if (scheme.equals("challenge")) {
                        Intent intent = new Intent(getActivity(), EarnPointsDetailsActivity.class);
                        intent.putExtra("CHALLENGE_ID", id);
                        startActivityForResult(intent, 1010);
                    } else if (scheme.equals("reward")) {
                        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                        intent.putExtra("REWARD_ID", id);
                        startActivityForResult(intent, 1010);
                    } else {
                        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                        intent.putExtra(ActionIntents.EXTRA_OFFER_ID, id);
                        startActivityForResult(intent, 1010);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadOffers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_advent_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are used by the offers callback and dismiss, so they must be bound before
        // either touches them.
        this.container = view.findViewById(R.id.advent_calendar_container);
        this.heading = view.findViewById(R.id.advent_calendar_heading);
        this.subheading = view.findViewById(R.id.advent_calendar_subheading);
        this.image = view.findViewById(R.id.advent_image_view);
    }
}
