package com.prinevel.uikit.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.thun.app.THUN.R;
import sdk.analytics.tracking.AnalyticsTracker;

/**
 * Tabs over a pager of the subclass's pages. Each page shown is tracked under the screen name
 * that getTabTitle gives for its position.
 */
public abstract class PagerFragment extends Fragment {

    protected StellarViewPager viewPager;

    protected abstract PagerAdapter getPagerAdapter();

    /**
     * The screen name tracked while the page at this position is shown.
     */
    protected abstract String getTabTitle(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stellar_fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(getPagerAdapter());
        // Swiping starts off, so a page such as a map keeps its own drags; subclasses switch it on.
        viewPager.setPagingEnabled(false);
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackPage(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(viewPager.getCurrentItem());
    }

    private void trackPage(int position) {
        if (getActivity() != null) {
            AnalyticsTracker.trackScreenName(getActivity(), getTabTitle(position));
        }
    }
}
