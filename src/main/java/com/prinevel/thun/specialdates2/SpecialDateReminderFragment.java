/*
 * Shows a reminder card for the member's next special date, tied to the first reward in the
 * specialdates category. Loading is a chain. loadRewards fetches that reward list and, when it is
 * non-empty, calls loadProfile and tags the card with the first reward's id. loadProfile builds
 * the heading and subheading from the profile's upcoming special date and reveals the card. A
 * request failure or an empty reward list reports onDismissed to a host implementing
 * SpecialDateReminderListener, and a revealed card reports onShown. Local broadcasts for added,
 * updated or deleted special dates hide the card and start the chain again.
 */
package com.prinevel.thun.specialdates2;

import it.thun.app.THUN.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sdk.api.model.LayoutType;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;


import java.util.HashMap;
import java.util.Map;

public class SpecialDateReminderFragment extends Fragment {

    private CardView messageCard;
    private TextView headingView;
    private TextView subheadingView;

    /**
     * Set only when the hosting context implements the interface; each call site checks it for
     * null.
     */
    private SpecialDateReminderListener listener;

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver specialDateReceiver;

    private void loadRewards() {
        Map<String, String> queries = new HashMap<>();
        queries.put("category", "specialdates");
        queries.put("layout", LayoutType.List.toString());

        StellarRewards.refreshRewards(queries, new StellarRewards.RewardsReceivedListener() {
            @Override
            public void failure(String s) {
                if (SpecialDateReminderFragment.this.listener != null) {
                    SpecialDateReminderFragment.this.listener.onDismissed();
                }
            }

            @Override
            public void success(StellarRewards.Model.Rewards rewardList) {
                // Only the first reward is used; its id goes on the card as the tag the click
                // handler reads back as an int.
                if (!rewardList.getRewards().isEmpty()) {
                    SpecialDateReminderFragment.this.loadProfile();

                    StellarRewards.Model.Reward reward = rewardList.getRewards().get(0);
                    messageCard.setTag(reward.getId());
                } else {
                    if (SpecialDateReminderFragment.this.listener != null) {
                        SpecialDateReminderFragment.this.listener.onDismissed();
                    }
                }
            }
        });
    }

    private void loadProfile() {
        ThunProfile.refreshProfile(new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void failure(String s) {
                if (SpecialDateReminderFragment.this.listener != null) {
                    SpecialDateReminderFragment.this.listener.onDismissed();
                }
            }

            @Override
            public void success(ThunProfile.Profile profile) {
                String upcomingSpecialDateId = profile.getUpcomingSpecialDateId();
                String upcomingSpecialDate = profile.getUpcomingSpecialDate();
                // The upcoming id selects one entry from the profile's special dates map. With no
                // entry, the card stays as it was and no listener call is made.
                HashMap<String, String> specialDateValues = profile.getSpecialDates().get(upcomingSpecialDateId);
                if (specialDateValues == null) {
                    return;
                }

                // Without a context, such as after the fragment is detached, the strings cannot be
                // resolved, so nothing is shown.
                if (getContext() == null) {
                    return;
                }

                String heading = specialDateValues.get(SpecialDateData.eventTypeKey) + " " + specialDateValues.get(SpecialDateData.celebratorKey);
                // The formatted date is wrapped in bold tags and the result goes through
                // Html.fromHtml, so only the date appears bold in the reminder sentence.
                String subheading = String.format(getContext().getString(R.string.format_special_date_reminder), "<b>" + SpecialDateData.formatDate(getContext(), upcomingSpecialDate) + "</b>");

                headingView.setText(heading);
                subheadingView.setText(Html.fromHtml(subheading));
                messageCard.setVisibility(View.VISIBLE);

                if (SpecialDateReminderFragment.this.listener != null) {
                    SpecialDateReminderFragment.this.listener.onShown();
                }
            }
        });
    }

    /**
     * Restarts the load chain without hiding the current card; the broadcast receiver calls
     * dismiss first for that.
     */
    public void refresh() {
        loadRewards();
    }

    /**
     * Hides the card but keeps its texts and tag, and tells the listener onDismissed even if the
     * card was never shown.
     */
    public void dismiss() {
        messageCard.setVisibility(View.GONE);

        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SpecialDateReminderListener) {
            listener = (SpecialDateReminderListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here, before the views exist. The callbacks rely on onViewCreated having
        // bound messageCard and the text views by the time they run.
        loadRewards();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_special_date_add");
        filter.addAction("action_special_date_update");
        filter.addAction("action_special_date_delete");

        // Reload the reminder whenever a special date is added, changed or removed
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(specialDateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissing first means the old card is hidden while the new data loads.
                SpecialDateReminderFragment.this.dismiss();
                SpecialDateReminderFragment.this.refresh();
            }
        }, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, pairing the two lifecycle calls.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(specialDateReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_reminder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageCard = view.findViewById(R.id.message_card_view);
        headingView = view.findViewById(R.id.heading_text_view);
        subheadingView = view.findViewById(R.id.subheading_text_view);

        messageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must already hold the reward id stored by loadRewards; it is unboxed to
                // int here.
                int rewardId = (int) messageCard.getTag();

                Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
                // The reward id and, when available, the heading text are passed under fixed
                // string keys.
                intent.putExtra("REWARD_ID", rewardId);
                if (headingView != null) {
                    intent.putExtra("special_date_heading", headingView.getText());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Implemented by the hosting activity to learn whether the reminder card ended up shown or
     * dismissed.
     */
    public interface SpecialDateReminderListener {
        void onShown();
        void onDismissed();
    }

}
