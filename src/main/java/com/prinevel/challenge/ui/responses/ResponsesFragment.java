/*
 * Shows a paged list of challenge responses, optionally limited to a category named in the
 * fragment arguments. The list reloads when a local broadcast with action
 * challenge_response_event_action arrives. The presenter from createPresenter delivers the first
 * page or a refresh through onResponsesReceivedSuccess, and later pages through
 * onResponsesLoadMoreSuccess. Tapping a row records it and starts the response screen with the
 * response id. The recorded row also feeds the shared-element image and view.
 */
package com.prinevel.challenge.ui.responses;

import it.thun.app.THUN.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ChallengeListAdapter;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;

import java.util.List;

public class ResponsesFragment extends EndlessListFragment<ChallengeListAdapter, ResponsesView, ResponsesPresenter<ResponsesView>>
        implements ResponsesView, ActivityScreenListener {

    /**
     * Created on the first successful load by getResponsesAdapter and reused for every later load
     * and append.
     */
    protected ResponsesAdapter mResponsesAdapter;
    private Context mContext;
    protected View mSelectedView;
    protected StellarChallenges.Model.Response mSelectedResponse;
    private static final String TAG = "ResponsesList";
    public static final String CATEGORY_NAME = "category_name";

    /**
     * Stores the tapped view and response before starting the activity, so the shared-element
     * methods read this row. With no context yet attached, nothing is started.
     */
    protected ResponsesAdapter.OnResponseClickListener mOnItemClickListener = new ResponsesAdapter.OnResponseClickListener() {
        @Override
        public void onItemClick(StellarChallenges.Model.Response response, View view) {
            mSelectedView = view;
            mSelectedResponse = response;

            if (mContext != null) {
                Intent intent = new Intent();
                intent.setAction(ActionIntents.ChallengeIntents.challengeResponsesAction(mContext));
                // startActivity is used, not startActivityForResult, so returning from the
                // response screen does not by itself refresh this list.
                intent.putExtra("RESPONSE_ID", response.getId());

                startActivity(intent);
            }
        }
    };

    /**
     * Can be overridden to return a different adapter; the default wires in mOnItemClickListener.
     */
    protected ResponsesAdapter getResponsesAdapter(List<StellarChallenges.Model.Response> responseList) {
        return new ResponsesAdapter(responseList, mOnItemClickListener);
    }

    @Override
    protected void captureSharedElementValues(Intent intent) {
        // Needs mSelectedResponse and its challenge to be set, which happens only through a row
        // tap.
        intent.putExtra("shared_element_challenge_image", mSelectedResponse.getChallenge().getThumbImageUrl());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_stellar_list;
    }

    /**
     * Retrieves the {@link RecyclerView.ItemDecoration} to add to the list.<br /><br /> The default implementation uses {@link DividerItemDecoration} with the {@link Drawables#line_divider} drawable.<br /><br /> If a {@code null} value is returned, no decoration will be applied.
     *
     * @return an {@link RecyclerView.ItemDecoration} to add to the list.
     */
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        return new DividerItemDecoration(getActivity(), R.drawable.line_divider);
    }

    @Override
    public int getScreenName() {
        return R.string.screen_challenge_response_list;
    }

    @Override
    protected View[] getSharedElementViews() {
        // Reads the thumbnail from the last tapped row; mSelectedView is null before any tap.
        return new View[]{mSelectedView.findViewById(R.id.thumb_image_view)};
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; both use the activity's
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mChallengeResponseReceiver,
                        new IntentFilter("challenge_response_event_action"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChallengeResponseReceiver);
    }

    @Override
    public void onResponsesLoadMoreSuccess(List<StellarChallenges.Model.Response> responses, int totalEntries) {
        setListTotalEntries(totalEntries);
        // Appending before the first load has created the adapter only logs, and the page is
        // dropped.
        if (mResponsesAdapter != null) {
            mResponsesAdapter.addAll(responses);
        } else {
            Log.e(TAG, "ERROR: Responses Adapter == NULL during Append!");
        }
    }

    @Override
    public void onResponsesReceivedSuccess(List<StellarChallenges.Model.Response> responseList, int totalEntries) {
        setListTotalEntries(totalEntries);
        // The first load builds the adapter, its empty message and the divider. Later loads clear
        // and refill the adapter, so the divider is added only once.
        if (mResponsesAdapter == null) {
            mResponsesAdapter = getResponsesAdapter(responseList);
            mResponsesAdapter.setCustomEmptyMessageResource(R.string.empty_responses);
            mListView.setAdapter(mResponsesAdapter);

            RecyclerView.ItemDecoration decoration = getRecyclerViewItemDecoration();
            if (decoration != null) {
                mListView.addItemDecoration(decoration);
            }
        } else {
            mResponsesAdapter.clear();
            mResponsesAdapter.addAll(responseList);
        }
    }

    @Override
    public void onResponsesLoadMoreFailure(String message) {

    }

    @Override
    public void onResponsesReceivedFailure(String message) {

    }

    @Override
    protected ResponsesPresenter createPresenter() {
        String sortType = getResources().getString(R.string.challenge_sort_type);
        String sortDir = getResources().getString(R.string.challenge_sort_dir);
        String category = null;
        if (getArguments() != null) {
            category = getArguments().getString(CATEGORY_NAME);
        }


        // An empty category argument is treated the same as a missing one, so both branches pass
        // null unless a non-empty name was given.
        if (TextUtils.isEmpty(category)) {
            return new ResponsesPresenter(getActivity(), sortType, sortDir, null);
        } else {
            return new ResponsesPresenter(getActivity(), sortType, sortDir, category);
        }
    }

    /**
     * Assigned at construction, so it exists before onCreate registers it. On any matching
     * broadcast it shows the swipe spinner and asks the presenter to refresh.
     */
    private BroadcastReceiver mChallengeResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSwipeRefreshLayout.setRefreshing(true);
            getPresenter().refreshData();
        }
    };


}
