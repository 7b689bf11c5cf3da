/*
 * Fragment counterpart of the refresh activity. After the base class inflates the view, the
 * optional SwipeRefreshLayout is looked up inside it and hidden until content appears. It is wired
 * so that a swipe or a tap on the error view calls the presenter's refreshData. A failed refresh
 * is also reported as a load failure once the initial load is over.
 */
package app.ui.refresh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.thun.app.THUN.R;
import app.mvp.loading.LoadingFragment;
import app.common.core.util.AlertUtils;

/**
 * Abstract Fragment class that provides pull to Refresh Feature out of the Box.
 *
 */
public abstract class RefreshFragment<V extends RefreshView, P extends RefreshPresenter<V>>
        extends LoadingFragment<V, P>
        implements SwipeRefreshLayout.OnRefreshListener, RefreshView {


    protected SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The lookup is done in the inflated view rather than the activity, so it has to come
        // after super.onCreateView returns.
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
          mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().refreshData();
                showLoading();
            }
        });

        return view;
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
        // Once the initial load is over, a failed refresh is also handled as a load failure. The
        // message below is shown in both cases.
        if(!mInitialLoad) {
            onLoadFailed(errorMessage);
        }
        if (mErrorView != null) {
            AlertUtils.showMessage(mErrorView, errorMessage);
        }
    }

    /**
     * Unlike startRefresh, it changes no view state here and asks the presenter for loadData
     * rather than refreshData.
     */
    public final void reloadData(){
        getPresenter().loadData();
    }

    @Override
    public void showContent() {
        super.showContent();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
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
     * Shows loading first, which hides the swipe layout, then triggers the same presenter call a
     * swipe gesture does.
     */
    public final void startRefresh() {
        showLoading();
        onRefresh();
    }

}
