package com.prinevel.uikit.widget.list;

import com.prinevel.corekit.models.data.StellarData;

/**
 * Tracks one load-more request at a time. Subclasses override loadPage, call super, then report
 * through onLoadMoreSuccess or failLoadMore.
 */
public abstract class EndlessListPresenter<V extends EndlessListView> extends ListPresenter<V> {

    private boolean loading;

    private void dispatchFinishLoadMore(boolean success) {
        // The view hears about each load only once. A result that arrives with no load started is
        // dropped.
        if (loading) {
            loading = false;
            getView().onFinishLoadMore(success);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Should be called when user loads the next page of results
     * do your load more request here and call the onLoadMoreSuccess or failLoadMore when it's done
     */
    public void loadPage(int page) {
        this.loading = true;
    }

    public void failLoadMore(String errorMessage) {
        getView().onLoadMoreFailed(errorMessage);
        dispatchFinishLoadMore(false);
    }

    /**
     * Call this to let the view know that the load more was successful
     */
    public void onLoadMoreSuccess(StellarData stellarData) {
        getView().onLoadSuccess();
        dispatchFinishLoadMore(true);
    }
}
