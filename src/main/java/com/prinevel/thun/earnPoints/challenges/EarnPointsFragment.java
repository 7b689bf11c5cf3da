/*
 * Specializes the shared challenge list for earning points: rows come from EarnPointsAdapter,
 * tapping a respondable row opens EarnPointsDetailsActivity by id, and a button opens the list of
 * past responses. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reloads the list when "challenge_response_event_action" arrives. The base paging
 * listener is swapped for one whose onLoadMore is empty, so scrolling to the end requests no more
 * pages.
 */
package com.prinevel.thun.earnPoints.challenges;

import it.thun.app.THUN.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges.Model.Challenge;
import com.prinevel.challenge.ui.ChallengeListAdapter;
import com.prinevel.challenge.ui.challenges.ChallengesFragment;
import com.prinevel.challenge.ui.challenges.ChallengesPresenter;
import com.prinevel.thun.earnPoints.responses.ChallengeResponsesListActivity;
import com.prinevel.uikit.widget.list.EndlessScrollListener;

import androidx.core.view.ViewCompat;


import java.util.List;

public class EarnPointsFragment
    extends ChallengesFragment
{
    private Button showCompleteButton;

    /**
     * Shows the refresh spinner, then asks the presenter to reload; the cast requires the
     * presenter to be a ChallengesPresenter.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mSwipeRefreshLayout.setRefreshing(true);
            ((ChallengesPresenter) getPresenter()).refreshData();
        }
    };

    @Override
    public void showChallenges(List<Challenge> data, int status)
    {
        super.showChallenges(data, status);

        // Nudge the content by one pixel and back so it gets laid out again
        if (mContentView != null)
        {
            // The two scrolls cancel out, so the list position is unchanged.
            mContentView.scrollBy(0, 1);
            mContentView.scrollBy(0, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered in onCreate rather than with the view, so refresh events are received across
        // view recreation until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("challenge_response_event_action"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        showCompleteButton = (Button)root.findViewById(R.id.show_complete_button);
        showCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChallengeResponsesListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The old listener must be removed before the field is replaced; otherwise it stays
        // attached and keeps triggering page loads.
        mListView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);

        mEndlessRecyclerOnScrollListener = new EndlessScrollListener(mLinearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                // Do nothing
            }
        };

        mListView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Balances the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Stops the list from passing nested scroll events to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mListView, false);
    }

    @Override
    protected ChallengeListAdapter.ItemClickListener createItemClickListener()
    {
        return new ChallengeListAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(Challenge challenge, View v, int position)
            {
                // Every tapped challenge is recorded, but only respondable ones open the details
                // screen.
                selectedChallenge = challenge;
                if (challenge.isRespondable())
                {
                    Intent intent = new Intent(getActivity(), EarnPointsDetailsActivity.class);
                    // Only the id is passed, so the details activity builds its presenter from the
                    // id and waits for the challenge to be delivered.
                    intent.putExtra("CHALLENGE_ID", challenge.getId());
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected ChallengeListAdapter createAdapter(List<Challenge> data)
    {
        return new EarnPointsAdapter(getContext(), data, createItemClickListener());
    }

    @Override
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration()
    {
        // Returns no decoration between rows.
        return null;
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.fragment_earn_points;
    }
}
