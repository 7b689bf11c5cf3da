/*
 * Requests pages of challenge responses from StellarChallenges with a sort type, direction and
 * category fixed at construction, and hands each result to a ResponsesView. Every request shares
 * one listener, which decides from the base list presenter's state whether a reply is a further
 * page or a fresh list. Before a list reaches the view it passes through
 * ChallengeUtils.filterResponses, while the total count is taken from the server reply itself.
 */
package com.prinevel.challenge.ui.responses;

import android.content.Context;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

/**
 * Pages through the member's own challenge responses, keeping those of supported challenges.
 */
public class ResponsesPresenter<T extends ResponsesView> extends EndlessListPresenter<T> {

    private final Context context;
    private final String sortType;
    private final String sortDirection;
    private final String category;

    /**
     * One listener serves the first load, refreshes and next pages, so it has no request of its
     * own to look at and routes purely on the presenter's current state.
     */
    private final StellarChallenges.ResponsesReceivedListener listener = new StellarChallenges.ResponsesReceivedListener() {
        @Override
        public void success(Model.Responses response) {
            // A reply while a page load is in progress is treated as a further page; everything
            // else, the first load included, replaces the list through onRefreshSuccess.
            if (isLoading()) {
                onLoadMoreSuccess(response);
            } else {
                onRefreshSuccess(response);
            }
        }

        @Override
        public void failure(String reason) {
            // Refresh is checked before page loading; if neither is in progress, the failure
            // belongs to the first load.
            if (isRefreshing()) {
                onRefreshFailed(reason);
            } else if (isLoading()) {
                failLoadMore(reason);
            } else {
                onLoadFailed(reason);
            }
        }
    };

    public ResponsesPresenter(Context context, String sortType, String sortDirection, String category) {
        this.context = context;
        this.sortType = sortType;
        this.sortDirection = sortDirection;
        this.category = category;
    }

    @Override
    public void loadData() {
        // The first load always asks for page 1 through the non-refreshing call.
        StellarChallenges.getResponses(1, sortType, sortDirection, category, listener);
    }

    @Override
    public void loadPage(int pageToLoad) {
        // The base call runs before the request goes out, so whatever state it sets is already in
        // place when the listener later asks isLoading().
        super.loadPage(pageToLoad);
        StellarChallenges.getResponses(pageToLoad, sortType, sortDirection, category, listener);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // A refresh also restarts at page 1, but through refreshResponses instead of getResponses.
        StellarChallenges.refreshResponses(1, sortType, sortDirection, category, listener);
    }

    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);
        // The cast holds because this listener only ever receives Model.Responses; any other
        // StellarData subtype here would throw ClassCastException.
        Model.Responses responses = (Model.Responses) data;
        // The total is the server's count, not the size of the filtered list, so the two can
        // differ if filtering leaves responses out.
        getView().onResponsesReceivedSuccess(ChallengeUtils.filterResponses(context, responses.getResponses()), responses.getTotalEntries());
    }

    @Override
    public void onRefreshFailed(String message) {
        super.onRefreshFailed(message);
        getView().onResponsesReceivedFailure(message);
    }

    @Override
    public void onLoadMoreSuccess(StellarData data) {
        super.onLoadMoreSuccess(data);
        Model.Responses responses = (Model.Responses) data;
        getView().onResponsesLoadMoreSuccess(ChallengeUtils.filterResponses(context, responses.getResponses()), responses.getTotalEntries());
    }

    @Override
    public void failLoadMore(String reason) {
        super.failLoadMore(reason);
        getView().onResponsesLoadMoreFailure(reason);
    }
}
