/*
 * Shows the awarded list as an endless recycler list driven by AwardsPresenter. The first result
 * creates the adapter and the divider once. Later refreshes clear and refill that same adapter,
 * and further pages are appended to it. Tapping a row opens the redemption screen with the reward
 * ID, the award ID and the award status as extras.
 */
package com.prinevel.rewards.ui.awards;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.util.Log;

import com.prinevel.rewards.core.StellarAwards;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;

import java.util.List;

public class StellarAwardsListFragment extends EndlessListFragment<AwardsAdapter, AwardsView, AwardsPresenter<AwardsView>> implements AwardsView, ActivityScreenListener {

    protected AwardsAdapter awardsAdapter;

    protected AwardsAdapter.OnAwardClickListener awardClickListener = new AwardsAdapter.OnAwardClickListener() {
        @Override
        public void onAwardClicked(int awardID, int rewardID, String status) {
            // The action is resolved from ActionIntents for the current activity, so getActivity
            // must be non-null when a row is tapped.
            Intent intent = new Intent(ActionIntents.RedemptionIntents.getAction(getActivity()));
            intent.putExtra("REWARD_ID", rewardID);
            intent.putExtra("AWARD_ID", awardID);
            intent.putExtra("AWARD_STATUS", status);
            startActivity(intent);
        }
    };

    @Override
    protected AwardsPresenter createPresenter() {
        return new AwardsPresenter();
    }

    @Override
    public void showAwards(List<StellarAwards.Model.Award> awards, int entries) {
        // The server total is recorded before the items change, for the endless list's paging.
        setListTotalEntries(entries);

        // The adapter and divider are created only once; adding the decoration on every refresh
        // would stack dividers.
        if (awardsAdapter == null) {
            awardsAdapter = createAdapter(awards);
            mListView.setAdapter(awardsAdapter);
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.line_divider));

        } else {
            awardsAdapter.clear();
            awardsAdapter.addAll(awards);
        }
    }

    @Override
    public void appendAwards(List<StellarAwards.Model.Award> times, int entries) {
        setListTotalEntries(entries);
        // A page that arrives before the first showAwards is dropped and only logged.
        if (awardsAdapter != null) {
            awardsAdapter.addAll(times);

        } else {
            Log.e("AwardsList", "ERROR: Awards Adapter == NULL during Append!");
        }
    }

    @Override
    public int getScreenName() {
        return R.string.screen_awards_list;
    }

    /**
     * Overridable, so a subclass can swap the adapter class while keeping the same click handling.
     */
    protected AwardsAdapter createAdapter(List<StellarAwards.Model.Award> awards) {
        return new AwardsAdapter(awards, awardClickListener);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_stellar_list;
    }

    @Override
    public void showAwardsError(String message) {
    }
}
