/*
 * Tracks whether a refresh is underway. refreshData sets the flag, and a success or failure result
 * clears it and tells the view once.
 */
package app.ui.refresh;

import app.mvp.loading.ContentPresenter;
import com.prinevel.corekit.models.data.StellarData;

public abstract class RefreshPresenter<V extends RefreshView> extends ContentPresenter<V>{
    private boolean mIsRefreshing;

    private void onFinishRefresh(boolean success) {
        // Guarded so that a result arriving when no refresh was started never reaches the view's
        // onFinishRefresh.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            getView().onFinishRefresh(success);
        }
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public void onRefreshFailed(String errorMessage) {
        getView().onRefreshFailed(errorMessage);
        onFinishRefresh(false);
    }

    public void onRefreshSuccess(StellarData stellarData) {
        onLoadSuccess(stellarData);
        onFinishRefresh(true);
    }

    public void refreshData() {
        mIsRefreshing=true;
    }


}
