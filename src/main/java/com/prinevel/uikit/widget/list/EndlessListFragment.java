/*
 * Adds paging to the animated list. A scroll listener on the linear layout manager asks the
 * presenter for the next page when the end is reached. While that page loads, a trailing progress
 * row is added to the LoadMoreAdapter. The presenter reports back through onFinishLoadMore, which
 * turns that row into a reload row on failure or drops it on success. onFinishRefresh restarts
 * paging from page 1. setListTotalEntries must be called with the total count, because the
 * listener only loads while fewer rows than that exist.
 */
package com.prinevel.uikit.widget.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.core.util.AlertUtils;

public abstract class EndlessListFragment<A extends LoadMoreAdapter, V extends EndlessListView, P extends EndlessListPresenter<V>> extends AnimatedListFragment<V, P> implements SwipeRefreshLayout.OnRefreshListener, EndlessListView {

    private static final String TAG = "StellarEndlessList";

    protected EndlessScrollListener mEndlessRecyclerOnScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Uses mLinearLayoutManager, which super.onCreateView has just created.
        mEndlessRecyclerOnScrollListener = new EndlessScrollListener(mLinearLayoutManager) {

            @Override
            public void onLoadMore(int page) {
                final LoadMoreAdapter adapter = (LoadMoreAdapter) mListView.getAdapter();
                if (adapter != null) {
                    // After a failed load the trailing row already exists as the reload row, so it
                    // is changed in place. Otherwise a progress row is announced at the last
                    // index, which getItemCount now counts because appending is on.
                    if (adapter.getReload()) {
                        adapter.setReload(false);
                        adapter.setIsAppending(true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    } else {
                        adapter.setIsAppending(true);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }
                    EndlessListFragment.this.getPresenter().loadPage(page);
                }
            }
        };
        mListView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        return rootView;
    }

    @Override
    public void onFinishLoadMore(boolean success) {
        LoadMoreAdapter adapter = (LoadMoreAdapter) mListView.getAdapter();
        if (adapter != null && mEndlessRecyclerOnScrollListener != null) {
            // On success appending is turned off and the extra row goes away. On failure the row
            // stays as the reload row, and the listener steps its page back so the same page is
            // requested again.
            adapter.setIsAppending(!success);
            adapter.setReload(!success);
            adapter.notifyDataSetChanged();
            mEndlessRecyclerOnScrollListener.setLoadingStatus(false, success);
        }
    }

    @Override
    public void onFinishRefresh(boolean success) {
        super.onFinishRefresh(success);
        // After a successful refresh, paging restarts at page 1 and is checked at once in case the
        // first page does not fill the screen.
        if (mEndlessRecyclerOnScrollListener != null && success) {
            mEndlessRecyclerOnScrollListener.reset();
            mEndlessRecyclerOnScrollListener.checkForLoadMore(mListView);
        }
    }

    @Override
    public void onLoadMoreFailed(String errorMessage) {
        if (mErrorView != null) {
            AlertUtils.showMessage(mErrorView, errorMessage);
        }
    }

    public void setListTotalEntries(int totalEntries) {
        if (mEndlessRecyclerOnScrollListener != null) {
            mEndlessRecyclerOnScrollListener.setTotalEntries(totalEntries);
        } else {
            Log.e(TAG, "Endless Scroll Listener is NULL!");
        }
    }
}
