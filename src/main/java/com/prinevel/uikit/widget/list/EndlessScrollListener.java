/*
 * Decides when to request the next page as a RecyclerView scrolls. It tracks the page number, the
 * item count at the last request, and whether a request is pending. A page is requested once the
 * last visible row reaches the end of the adapter while fewer than totalEntries rows exist. The
 * pending flag clears when the count grows by more than one or reaches the total.
 */
package com.prinevel.uikit.widget.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = false;

    private int totalEntries;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void checkForLoadMore(RecyclerView view) {
        int visibleItemCount = view.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // Growth by just one row is the progress row the fragment appends, so waiting goes on
            // until real items arrive; for example 20 rows become 21 with the progress row, then
            // 40 after the page.
            if ((totalItemCount - previousTotalItemCount) > 1) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            } else if (totalItemCount >= totalEntries) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        } else if (totalItemCount < totalEntries && (firstVisibleItemPosition + visibleItemCount) >= totalItemCount && (totalItemCount < totalEntries)) {
            // Pre-increment: the first request after a reset asks for page 2, since page 1 comes
            // from the refresh.
            onLoadMore(++currentPage);
            loading = true;
            previousTotalItemCount = totalItemCount;
        }
    }


    public abstract void onLoadMore(int page);

    public void setLoadingStatus(boolean loadingStatus, boolean success) {
        loading = loadingStatus;
        if (!success) {
            // A failed page is rolled back so the next request asks for it again.
            currentPage--;
        }
    }

    public void reset() {
        currentPage = 1;
        previousTotalItemCount = 0;
    }

    public void setTotalEntries(int totalEntries) {
        this.totalEntries = totalEntries;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        checkForLoadMore(view);
    }
}
