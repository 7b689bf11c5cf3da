/*
 * Shows the user's redemptions as an endless, swipe-to-refresh list driven by
 * RedemptionsPresenter. The presenter is built from the category and status arguments and fetches
 * the pages. It calls back showRedemptions for later pages and appendRedemptions for page one or a
 * refresh. A local broadcast of redemption_event_action triggers a full reload. Tapping a row
 * records the selection for the shared-element transition and opens the detail screen.
 */
package com.prinevel.rewards.ui.redemptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import app.sdk.ActionIntents;
import it.thun.app.THUN.R.drawable;
import it.thun.app.THUN.R.id;
import it.thun.app.THUN.R.layout;
import it.thun.app.THUN.R.string;

import java.util.List;

/**
 * List of the user's reward redemptions, optionally filtered by category and status.
 */
public class RedemptionsFragment extends EndlessListFragment<RedemptionsAdapter, RedemptionsView, RedemptionsPresenter<RedemptionsView>>
        implements RedemptionsView {

    /**
     * Null until the first appendRedemptions call creates it; showRedemptions before then only
     * logs.
     */
    protected RedemptionsAdapter adapter;
    protected StellarRewards.Model.Redemption selectedRedemption;
    protected RedemptionsAdapter.RedemptionClickListener clickListener;
    protected View selectedView;

    /* Reloads the list when a redemption event is broadcast */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show the refresh indicator while reloading
            mSwipeRefreshLayout.setRefreshing(true);
            // refreshAll reloads the list from page 1 and also refreshes the summary; the
            // indicator is switched off in appendRedemptions when the data arrives.
            getPresenter().refreshAll();
        }
    };

    @Override
    public int getScreenName() {
        return string.screen_redemptions_list;
    }

    @Override
    protected int getContentLayoutId() {
        return layout.stellar_fragment_stellar_list;
    }

    @Override
    protected RedemptionsPresenter createPresenter() {
        // A missing key gives null, which the presenter passes on unchanged in its requests. When
        // hosted by StellarRewardsPageFragment, these keys come from that fragment's own
        // arguments.
        if (getArguments() != null) {
            String category = getArguments().getString("category_extras");
            String status = getArguments().getString("redemption_status_extras");
            return new RedemptionsPresenter(category, status);
        } else {
            return new RedemptionsPresenter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any adapter, since createAdapter hands it to each new RedemptionsAdapter.
        clickListener = createClickListener();

        // Register to receive redemption events.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(
                "redemption_event_action"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the receiver does not outlive the fragment
        // and keep it reachable.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    protected RedemptionsAdapter createAdapter(List<StellarRewards.Model.Redemption> dataSet) {
        return new RedemptionsAdapter(dataSet, clickListener);
    }

    /**
     * Reads the redemption recorded by the click listener, so it must run after a row was tapped;
     * otherwise selectedRedemption is null.
     */
    @Override
    protected void captureSharedElementValues(Intent intent) {
        // Capture redemption specific shared element values
        intent.putExtra("shared_element_challenge_image",
                selectedRedemption.getThumbImageUrl());

        intent.putExtra("redemption_status",
                selectedRedemption.getStatus());
    }

    /**
     * Same precondition with selectedView; the two views use the thumbnail and status ids of the
     * row layout.
     */
    @Override
    protected View[] getSharedElementViews() {
        // Capture redemption specific shared element views
        return new View[]{
                selectedView.findViewById(id.thumb_image_view),
                selectedView.findViewById(id.status_image_view),
        };
    }

    // **********************
    // DISPLAY AND VIEW CALLBACK METHODS
    // **********************


    @Override
    public void showRedemptions(List<StellarRewards.Model.Redemption> redemptions, int totalEntries) {
        // Adds a later page to the rows already shown.
        setListTotalEntries(totalEntries);
        if (adapter != null) {
            adapter.addAll(redemptions);
        } else {
            Log.e("RedemptionsList", "ERROR: Rewards Adapter == NULL during Append!");
        }
    }

    @Override
    public void appendRedemptions(List<StellarRewards.Model.Redemption> redemptions, int totalEntries) {
        // Replaces rather than extends the list. The first call creates the adapter, its empty
        // message and the divider, and later calls clear and refill it, so a refresh never
        // duplicates rows.
        setListTotalEntries(totalEntries);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (adapter == null) {
            adapter = createAdapter(redemptions);
            adapter.setCustomEmptyMessageResource(string.empty_redemptions);
            mListView.setAdapter(adapter);
            // Done only when the adapter is created, so the divider decoration is added to the
            // list once.
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), drawable.line_divider));
        } else {
            adapter.clear();
            adapter.addAll(redemptions);
        }
    }

    @Override
    public void showRedemptionsError(String errorText) {
        // Errors are only logged; nothing is shown to the user here.
        Log.e("RedemptionsList", errorText);
    }

    // **********************
    // CALLBACKS
    // **********************

    protected RedemptionsAdapter.RedemptionClickListener createClickListener() {
        return new RedemptionsAdapter.RedemptionClickListener() {
            @Override
            public void onRedemptionSelected(StellarRewards.Model.Redemption model, View view, int position) {

                // Save info that we'll need during post-transaction cleanup
                selectedRedemption = model;
                selectedView = view;
                // mSelectedPosition is inherited; the saved model and view feed the shared-element
                // methods above.
                mSelectedPosition = position;

                // Launch the detail view activity
                Intent detailIntent = new Intent(ActionIntents.RedemptionIntents.getDetailAction(
                        getActivity()));
                // The detail screen receives only the id, under REDEMPTION_ID.
                detailIntent.putExtra("REDEMPTION_ID", model.getId());

                startActivity(detailIntent);
            }
        };
    }
}
