/*
 * Loads the user's redemptions page by page for a RedemptionsView, optionally filtered by a
 * category and a redemption status fixed at construction. Every request goes through
 * StellarRewards with the one shared responsesListener. That listener uses the inherited isLoading
 * and isRefreshing flags to route a result to the load-more or refresh handlers. Those handlers
 * cast the response and hand its list and total to the view.
 */
package com.prinevel.rewards.ui.redemptions;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

import java.util.List;

public class RedemptionsPresenter<T extends RedemptionsView> extends EndlessListPresenter<T> {

    /**
     * Null in either field means the request carries that filter as null.
     */
    private String category = null;
    private String redemptionStatus;

    public RedemptionsPresenter() {
        super();
    }

    public RedemptionsPresenter(String category, String redemptionStatus) {
        super();
        this.category = category;
        this.redemptionStatus = redemptionStatus;
    }

    /**
     * Callback for receiving the redemptions list
     */
    protected StellarRewards.ResponsesReceivedListener responsesListener =
            new StellarRewards.ResponsesReceivedListener() {
                @Override
                public void success(StellarRewards.Model.Responses responses) {
                    // A null body is ignored. Otherwise, a result arriving while loading more
                    // counts as a next page, and anything else as page 1 or a refresh.
                    if (responses != null ) {
                        if( isLoading() ) {
                            onLoadMoreSuccess(responses);
                        } else {
                            onRefreshSuccess(responses);
                        }
                    }
                }

                @Override
                public void failure(String error) {
                    // Refresh is checked before load-more, so it wins when both flags are set; a
                    // failure outside either state goes to onLoadFailed.
                    if( isRefreshing() ) {
                        onRefreshFailed(error);
                    } else {
                        if( isLoading() ) {
                            failLoadMore(error);
                        } else {
                            onLoadFailed(error);
                        }
                    }
                }
            };

    @Override
    public void loadData() {
        // The initial load always starts at page 1.
        StellarRewards.getRedemptions(1, category, redemptionStatus, responsesListener);
    }

    @Override
    public void loadPage(int pageNum) {
        super.loadPage(pageNum);
        StellarRewards.getRedemptions(pageNum, category, redemptionStatus, responsesListener);
    }

    @Override
    public void failLoadMore(String error) {
        super.failLoadMore(error);
        getView().showRedemptionsError(error);
    }

    @Override
    public void onLoadMoreSuccess(StellarData response) {
        super.onLoadMoreSuccess(response);


        // Stuff the new redemptions into the adapter.
        StellarRewards.Model.Responses redemptionsResponse = (StellarRewards.Model.Responses) response;
        if (redemptionsResponse.getResponses() != null) {
            getView().showRedemptions((List) redemptionsResponse.getResponses(), redemptionsResponse.getTotalEntries());
        }

    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Same first page as loadData, but requested through refreshRedemptions.
        StellarRewards.refreshRedemptions(1, category, redemptionStatus, responsesListener);
    }

    @Override
    public void onRefreshSuccess(StellarData response) {
        super.onRefreshSuccess(response);

        // Stuff the new redemptions into the adapter.
        StellarRewards.Model.Responses redemptionsResponse = (StellarRewards.Model.Responses) response;
        if (redemptionsResponse.getResponses() != null) {
            getView().appendRedemptions((List) redemptionsResponse.getResponses(), redemptionsResponse.getTotalEntries());
        }
    }

    @Override
    public void onRefreshFailed(String errorMessage) {
        super.onRefreshFailed(errorMessage);
        getView().showRedemptionsError(errorMessage);
    }

    /**
     * The summary refresh is started and its result ignored; the list refresh then runs
     * independently, so neither waits for the other.
     */
    public void refreshAll() {
        // Also refresh the summary
        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary response) {
                // Nothing to do here.
            }

            @Override
            public void failure(String error) {
                // Nothing to do here.
            }
        });

        refreshData();
    }
}
