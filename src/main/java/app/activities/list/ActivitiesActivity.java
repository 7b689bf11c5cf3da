/*
 * Hosts the activities list screen. It sets the layout and the toolbar with an Up button, reads
 * five display switches from boolean resources and passes them to a new ActivitiesFragment as
 * arguments. The fragment is attached only on a first launch.
 */
package app.activities.list;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import it.thun.app.THUN.R;
import app.shake.BaseShakeActivity;

public class ActivitiesActivity extends BaseShakeActivity {

    protected ActivitiesFragment createFragment() {
        return new ActivitiesFragment();
    }

    @Override
    public int getScreenName() {
        return R.string.screen_activities;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_activities_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActivitiesFragment fragment;

        fragment = createFragment();

        Bundle bundle = new Bundle();

        // The flags come from boolean resources, so each build can set them. They go into the
        // bundle under string keys that ActivitiesFragment.onCreateView reads back, each with its
        // own default.
        boolean searchable = getResources().getBoolean(R.bool.enable_search);
        boolean showMetric = getResources().getBoolean(R.bool.show_metric);
        boolean showPointTitle = getResources().getBoolean(R.bool.show_points_title);
        boolean showDecimal = getResources().getBoolean(R.bool.show_decimal);
        boolean withMetricChange = getResources().getBoolean(R.bool.with_metric_change);

        bundle.putBoolean("searchable", searchable);
        bundle.putBoolean("show_metric", showMetric);
        bundle.putBoolean("show_decimal", showDecimal);
        bundle.putBoolean("show_point_title", showPointTitle);
        bundle.putBoolean("with_metric_change", withMetricChange);
        fragment.setArguments(bundle);

        // On recreation the fragment manager restores the earlier fragment with its saved
        // arguments, so the instance built above is attached only on a first launch.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activities_page_fragment, fragment);
            transaction.commit();
        }
    }

}
