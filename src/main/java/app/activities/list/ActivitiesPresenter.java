/*
 * Fetches activities through StellarActivities and feeds the results into the EndlessListPresenter
 * paging flow. loadData and refreshData request page 1, and loadPage requests later pages. One
 * shared listener uses isLoading and isRefreshing to decide whether a reply is a refresh or a
 * load-more. Successes reach the view's showActivities or appendActivities, and failures reach
 * showError11.
 */
package app.activities.list;

import android.content.Context;
import android.text.TextUtils;

import com.prinevel.activities.core.StellarActivities;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

import it.thun.app.THUN.R;

public class ActivitiesPresenter<T extends ActivitiesView> extends EndlessListPresenter<T> {
    boolean earnedOnly;
    protected String earnedMetricsName;

    /**
     * An empty earned_metrics string becomes null, and every fetch call then receives null as the
     * metric name.
     */
    public ActivitiesPresenter(Context context, boolean withMetrics) {
        earnedOnly = withMetrics;
        earnedMetricsName = !TextUtils.isEmpty(context.getString(R.string.earned_metrics)) ? context.getString(R.string.earned_metrics) : null;
    }

    protected StellarActivities.ActivitiesReceivedListener activitiesListener = new StellarActivities.ActivitiesReceivedListener() {
        @Override
        public void success(StellarActivities.Model.Activities activities) {
            // A null reply is dropped. Otherwise a pending load-more gets the page appended, and
            // any other reply is treated as a full refresh.
            if (activities != null) {
                if (isLoading()) {
                    onLoadMoreSuccess(activities);
                } else {
                    onRefreshSuccess(activities);
                }
            }
        }

        @Override
        public void failure(String msg) {
            // Refreshing is checked before loading, so a failure while both flags are set is
            // reported as a refresh failure.
            if (isRefreshing())
                onRefreshFailed(msg);
            else if (isLoading())
                failLoadMore(msg);
            else
                onLoadFailed(msg);
        }
    };


    @Override
    public void loadPage(int page) {
        super.loadPage(page);
        StellarActivities.getActivities(page, earnedOnly, earnedMetricsName, activitiesListener);
    }

    @Override
    public void failLoadMore(String msg) {
        super.failLoadMore(msg);

        ((ActivitiesView) getView()).showError11(msg);
    }

    @Override
    public void onLoadMoreSuccess(StellarData data) {
        super.onLoadMoreSuccess(data);
        StellarActivities.Model.Activities activitiesData = (StellarActivities.Model.Activities) data;

        ((ActivitiesView) getView()).appendActivities(activitiesData.getActivities(), activitiesData.getTotalEntries());
    }

    @Override
    public void loadData() {
        // Unlike refreshData, this requests page 1 without calling super first.
        StellarActivities.refreshActivities(1, earnedOnly, earnedMetricsName, activitiesListener);
    }

    @Override
    public void onRefreshFailed(String msg) {
        super.onRefreshFailed(msg);

        ((ActivitiesView) getView()).showError11(msg);
    }

    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);
        StellarActivities.Model.Activities activitiesData = (StellarActivities.Model.Activities) data;

        ((ActivitiesView) getView()).showActivities(activitiesData.getActivities(), activitiesData.getTotalEntries());
    }

    @Override
    public void refreshData() {
        super.refreshData();
        StellarActivities.refreshActivities(1, earnedOnly, earnedMetricsName, activitiesListener);
    }
}
