/*
 * Adds pull-to-refresh to a loading activity. An optional SwipeRefreshLayout is found in onCreate,
 * hidden while loading or on error, and shown with content. A swipe or a tap on the error view
 * asks the presenter to refresh. The presenter answers through onFinishRefresh, which stops the
 * spinner, or onRefreshFailed, which shows the message.
 */
package app.ui.refresh;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.thun.app.THUN.R;
import app.mvp.loading.LoadingActivity;
import app.common.core.util.AlertUtils;

/**
 * Abstract Activity class that provides pull to Refresh Feature out of the Box.
 *
 */
public abstract class RefreshActivity<V extends RefreshView, P extends RefreshPresenter<V>>
        extends LoadingActivity<V, P> implements SwipeRefreshLayout.OnRefreshListener, RefreshView {
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is optional and every later use is null-checked, so a screen without
        // swipe_refresh_layout still works, just without pull-to-refresh.
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        // A tap on the error view requests a refresh and then replaces the error with the loading
        // state.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().refreshData();
                showLoading();
            }
        });
    }

    @Override
    public void onFinishRefresh(boolean success) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshData();
    }

    @Override
    public void onRefreshFailed(String errorMessage) {
        if (mErrorView != null) {
            AlertUtils.showMessage(mErrorView, errorMessage);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setVisibility(View.VISIBLE);

    }


    @Override
    public void showError() {
        super.showError();
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        super.showLoading();

        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the full loading state first, which hides the swipe layout, then makes the same
     * presenter call a swipe would.
     */
    public final void startRefresh() {
        showLoading();
        onRefresh();
    }

}
