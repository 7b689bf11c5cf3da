/*
 * Loads awarded reward awards page by page through StellarAwards and feeds the results into the
 * endless-list state kept by the base presenter. A single callback checks the presenter's loading
 * and refreshing flags to tell a first page, a next page and a refresh apart. It then passes the
 * award list and the total count to the view.
 */
package com.prinevel.rewards.ui.awards;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.rewards.core.StellarAwards;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

public class AwardsPresenter<T extends AwardsView> extends EndlessListPresenter<T> {

    /**
     * Shared by loadPage, loadData and refreshData, so the state flags, not the caller, decide how
     * each response is handled.
     */
    protected StellarAwards.RewardAwardsReceivedListener awardsListener = new StellarAwards.RewardAwardsReceivedListener() {

        @Override
        public void success(StellarAwards.Model.Awards awards) {
            // A null result is dropped without changing any state.
            if (awards != null) {
                if (isLoading()) {
                    onLoadMoreSuccess(awards);
                } else {
                    onRefreshSuccess(awards);
                }
            }
        }

        @Override
        public void failure(String message) {
            // A refresh takes precedence over load-more; any other failure counts as a failed
            // initial load.
            if (isRefreshing()) {
                onRefreshFailed(message);
            } else if (isLoading()) {
                failLoadMore(message);
            } else {
                onLoadFailed(message);
            }
        }
    };

    @Override
    public void loadPage(int page) {
        // The base call runs first, so the page load is marked in progress before the request goes
        // out.
        super.loadPage(page);

        // Every request asks for type "reward" with status "awarded"; loadData shows that paging
        // starts at 1.
        StellarAwards.getAwards(page, "reward", "awarded", awardsListener);
    }

    @Override
    public void failLoadMore(String message) {
        super.failLoadMore(message);

        getView().showAwardsError(message);
    }

    @Override
    public void onLoadMoreSuccess(StellarData data) {
        super.onLoadMoreSuccess(data);

        StellarAwards.Model.Awards awards = (StellarAwards.Model.Awards) data;
        if (awards.getAwards() != null) {
            getView().appendAwards(awards.getAwards(), awards.getTotalEntries());
        }
    }

    @Override
    public void loadData() {
        StellarAwards.getAwards(1, "reward", "awarded", awardsListener);
    }

    @Override
    public void onRefreshFailed(String message) {
        super.onRefreshFailed(message);
        getView().showAwardsError(message);
    }

    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);

        StellarAwards.Model.Awards awards = (StellarAwards.Model.Awards) data;
        if (awards.getAwards() != null) {
            getView().showAwards(awards.getAwards(), awards.getTotalEntries());

        } else {
            // A response without an award list is reported as a failed load with an empty message.
            onLoadFailed("");
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Uses refreshAwards rather than getAwards, always for page 1.
        StellarAwards.refreshAwards(1, "reward", "awarded", awardsListener);
    }
}
