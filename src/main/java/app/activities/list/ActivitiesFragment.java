/*
 * Shows the activities list inside EndlessListFragment. Data arrives from ActivitiesPresenter
 * through the ActivitiesView callbacks and goes to an ActivitiesAdapter. onCreateView reads
 * display flags from the arguments the activity set and wires the search box to the adapter's
 * filter. The first showActivities call creates and installs the adapter. Later refreshes and
 * appended pages reuse it, reapply the current query and update the total entry count that paging
 * uses.
 */
package app.activities.list;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import com.prinevel.activities.core.StellarActivities;
import com.prinevel.uikit.widget.SpacingItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import it.thun.app.THUN.R;
import sdk.analytics.tracking.AnalyticsTracker;
import app.util.DisplayUtils;
import app.util.ViewUtils;

import java.util.List;

public class ActivitiesFragment extends EndlessListFragment<ActivitiesAdapter, ActivitiesView, ActivitiesPresenter<ActivitiesView>> implements ActivitiesView, AnalyticsTracker.ActivityScreenListener {

    protected ActivitiesAdapter adapter;
    protected SearchView searchView;
    /**
     * Filled in onCreateView from the arguments. The display flags are handed to the adapter when
     * it is first created, and withMetricChange is handed to the presenter.
     */
    private boolean searchable, showMetric, showDecimal, showPointTitle;
    private boolean withMetricChange;

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_activities;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_activities;
    }

    /**
     * Filters, then reports unloaded records plus visible rows as the list total. With 50 total
     * entries, 20 loaded and 5 matches, the total is 30 + 5 = 35. With no matches getItemCount
     * still returns 1, so the total is 31.
     */
    private void filterActivities(String query) {
        if (adapter == null)
            return;

        adapter.filter(query);
        int numCanLoadMore = adapter.getTotalEntries() - adapter.getAllCount();
        setListTotalEntries(numCanLoadMore + adapter.getItemCount());
    }

    /**
     * Overridable factory, so a subclass can supply its own adapter.
     */
    protected ActivitiesAdapter createAdapter(List<StellarActivities.Model.Activity> activityList, int totalEntries) {
        return new ActivitiesAdapter(activityList, totalEntries);
    }

    @Override
    protected ActivitiesPresenter createPresenter() {
        // withMetricChange becomes the presenter's earned-only switch for every fetch.
        return new ActivitiesPresenter<ActivitiesView>(getContext(), withMetricChange);
    }

    @Override
    public void showError11(String message) {
    }

    @Override
    public void showActivities(List<StellarActivities.Model.Activity> activityList, int totalEntries) {

        // The total is set before the adapter exists, so the list knows the full count from the
        // first page.
        setListTotalEntries(totalEntries);
        // adapter is null, create new instance
        if (adapter == null) {
            // The flags are set before setAdapter, so the first bind already sees them.
            this.adapter = createAdapter(activityList, totalEntries);
            this.adapter.setShowMetric(showMetric);
            this.adapter.setShowPointTitle(showPointTitle);
            this.adapter.setShowDecimal(showDecimal);
            this.adapter.setTotalEntries(totalEntries);
            mListView.setAdapter(adapter);
            mListView.setHasFixedSize(true);
            // The decoration is added only on this first path, so later refreshes don't stack
            // spacing.
            mListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(2f, getActivity())));
        } else {
            // A refresh replaces every record, then the current query is reapplied. An empty query
            // goes through adapter.filter, which restores all records.
            adapter.clear();
            adapter.addAll(activityList);
            adapter.setTotalEntries(totalEntries);
            if (searchable & !TextUtils.isEmpty(searchView.getQuery().toString())
                    ) {
                filterActivities(searchView.getQuery().toString());
            } else {
                adapter.filter(searchView.getQuery().toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments only searchable is set; the other flags keep their field default of
        // false.
        if (getArguments() != null) {
            searchable = getArguments().getBoolean("searchable", true);
            showMetric = getArguments().getBoolean("show_metric", false);
            showDecimal = getArguments().getBoolean("show_decimal", true);
            showPointTitle = getArguments().getBoolean("show_point_title", false);
            withMetricChange = getArguments().getBoolean("with_metric_change", false);
        } else {
            searchable = true;
        }

        searchView = (SearchView) ViewUtils.findViewInView(view, R.id.activity_search_view);

        // change search text color
        EditText searchEditText = (EditText) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        // The text field is the platform SearchView's internal view, found through the
        // android:id/search_src_text identifier.
        searchEditText.setTextColor(Color.BLACK);


        // A list that is not searchable hides the box and registers no listeners, so typing never
        // filters the adapter.
        if (!searchable) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (query == null || query.isEmpty()) {
                        if (adapter != null) {
                            adapter.resetFilter();
                            setListTotalEntries(adapter.getTotalEntries());
                        }
                    } else {
                        filterActivities(query);
                    }
                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void appendActivities(List<StellarActivities.Model.Activity> activityList, int totalEntries) {

        if (this.adapter != null) {
            adapter.addAll(activityList);
            if (searchable & !TextUtils.isEmpty(searchView.getQuery().toString())
                    ) {
                filterActivities(searchView.getQuery().toString());
            } else {
                adapter.filter(searchView.getQuery().toString());
                setListTotalEntries(totalEntries);
            }
        } else {
            // Appending before showActivities has created the adapter only logs the problem and
            // drops the page.
            Log.e("ActivitiesList", "ERROR: Challenges Adapter == NULL during Append!");
        }
    }

}
