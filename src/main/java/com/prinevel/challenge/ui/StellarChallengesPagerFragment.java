/*
 * Hosts a two-tab pager of challenge and response lists with swiping enabled. The pager adapter
 * builds each tab fragment through overridable factory methods and forwards the host's
 * "category_filter" argument, under "category_filter" to the first tab and under "category_name"
 * to the second. The fragment also supplies its screen name for analytics tracking through
 * getScreenName.
 */
package com.prinevel.challenge.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.prinevel.challenge.ui.challenges.ChallengesFragment;
import com.prinevel.challenge.ui.responses.ResponsesFragment;
import com.prinevel.uikit.widget.PagerFragment;

import app.resources.ArrayRes;
import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;

public class StellarChallengesPagerFragment extends PagerFragment implements ActivityScreenListener {

    @Override
    protected String getTabTitle(int position) {
        // Tab titles come from a string array indexed by position, so the array needs an entry for
        // each of the two tabs.
        return getResources().getStringArray(ArrayRes.screen_challenges_fragment)[position];
    }

    @Override
    public int getScreenName() {
        return R.string.screen_challenges_list;
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        // Uses the child fragment manager so the tab fragments belong to this fragment.
        return new ChallengesPagerAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables swiping between tabs once the base view setup has run.
        viewPager.setPagingEnabled(true);
    }

    /**
     * Protected factories let a subclass supply its own tab fragments while keeping the argument
     * forwarding in the adapter.
     */
    protected ChallengesFragment createFirstTabFragment() {
        return new ChallengesFragment();
    }

    protected ResponsesFragment createSecondTabFragment() { return new ResponsesFragment();  }

    protected class ChallengesPagerAdapter extends FragmentPagerAdapter
    {
        Context context;

        public ChallengesPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            this.context = context;
        }

        /**
         * Fragments are built on demand. Arguments are copied only when the host has arguments,
         * and an empty category leaves the new bundle empty but still set.
         */
        @Override
        public Fragment getItem(int position)
        {
            Fragment fragmentToReturn = null;
            switch(position)
            {
                case 0:
                    fragmentToReturn = createFirstTabFragment();
                    if (getArguments() != null) {
                        Bundle args = new Bundle();
                        String categoryFilter = getArguments().getString("category_filter");
                        if (!TextUtils.isEmpty(categoryFilter)) {
                            args.putString("category_filter", categoryFilter);
                        }
                        fragmentToReturn.setArguments(args);
                    }
                    break;
                case 1:
                    fragmentToReturn = createSecondTabFragment();
                    if (getArguments() != null) {
                        Bundle args = new Bundle();
                        String categoryName = getArguments().getString("category_filter");
                        if (!TextUtils.isEmpty(categoryName)) {
                            // The second tab receives the same filter value under a different key,
                            // category_name.
                            args.putString("category_name", categoryName);
                        }
                        fragmentToReturn.setArguments(args);
                    }
                    break;
                default:
                    // Unknown positions log an error and return null; getCount limits positions to
                    // 0 and 1.
                    Log.e("ChallengesTabAdapter", "ERROR! Unknown page position!");
            }
            return fragmentToReturn;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position)
            {
                case 0:
                    // These titles come from string resources, while getTabTitle reads the
                    // string array. Keep the two sources in agreement.
                    return context.getString(R.string.challenges_activity_first_tab_title);
                case 1:
                    return context.getString(R.string.challenges_activity_second_tab_title);
                default:
                    // Fallback text for positions beyond the two tabs.
                    return "Tab Title";
            }
        }
    }
}
