/*
 * Hosts the rewards screen as swipeable tabs: Rewards, then Awards when enabled, then Redemptions.
 * The show_awards flag comes from XML attributes in onInflate or from the arguments Bundle in
 * onAttach. getPagerAdapter passes that flag to RewardsTabAdapter, which sets the tab count and
 * picks the fragment and title for each position. Tab fragments are built through protected
 * factory methods so subclasses can swap them. Each tab fragment receives either a trimmed Bundle
 * or this fragment's own arguments.
 */
package com.prinevel.rewards.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.prinevel.rewards.ui.awards.StellarAwardsListFragment;
import com.prinevel.rewards.ui.redemptions.RedemptionsFragment;
import com.prinevel.rewards.ui.rewards.RewardsListFragment;
import com.prinevel.uikit.widget.PagerFragment;

import sdk.analytics.tracking.AnalyticsTracker;
import it.thun.app.THUN.R.array;
import it.thun.app.THUN.R.string;
import it.thun.app.THUN.R.styleable;

public class StellarRewardsPageFragment extends PagerFragment implements AnalyticsTracker.ActivityScreenListener {

    protected boolean showAwards;
    /**
     * Affects only the first tab, which gets filter_on when this is true; it is set from XML
     * alone.
     */
    protected boolean showFilter;

    @Override
    protected String getTabTitle(int position) {
        // Titles are looked up by position in a string array, so that array needs at least as many
        // entries as the adapter has pages, or this throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(array.screen_rewards_fragment)[position];
    }

    @Override
    public int getScreenName() {
        return string.screen_rewards_available_list;
    }

    // **********************
    // EVENT HANDLERS AND LIFECYCLE
    // **********************

    @Override
    protected PagerAdapter getPagerAdapter() {
        // Passes showAwards, not showFilter, into the adapter's showFilter parameter, so inside
        // the adapter that name means whether the Awards tab exists.
        return new RewardsTabAdapter(getChildFragmentManager(), getContext(), showAwards);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // A Bundle that lacks the key yields false and still replaces any value set in
            // onInflate, so whichever of the two callbacks runs later decides.
            showAwards = args.getBoolean("show_awards");
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        final TypedArray attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.StellarRewardsPageFragment);

        // Both flags default to false when the attribute is absent from the layout tag.
        showAwards = attributeArray.getBoolean(styleable.StellarRewardsPageFragment_show_awards, false);
        showFilter = attributeArray.getBoolean(styleable.StellarRewardsPageFragment_show_filter, false);

        // The TypedArray must be recycled once read and is not used afterwards.
        attributeArray.recycle();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setPagingEnabled(true);
    }


    /**
     * Factory hooks for the three tab fragments; overriding one changes that tab without touching
     * RewardsTabAdapter.
     */
    protected RewardsListFragment createAvailableRewardsFragment() {
        return new RewardsListFragment();
    }

    protected RedemptionsFragment createRedemptionsFragment() {
        return new RedemptionsFragment();
    }

    protected StellarAwardsListFragment createAwardsFragment() {
        return new StellarAwardsListFragment();
    }


    protected class RewardsTabAdapter extends FragmentPagerAdapter {

        private final int pageCount;
        private Context context;
        /**
         * Shadows the outer field of the same name and holds the value given by getPagerAdapter,
         * which is showAwards. Case 0 reaches the outer field through
         * StellarRewardsPageFragment.this instead.
         */
        private boolean showFilter;

        public RewardsTabAdapter(FragmentManager fm, Context context, boolean showFilter) {
            super(fm);
            this.context = context;
            this.showFilter = showFilter;
            pageCount = showFilter ? 3 : 2; // Rewards and Redemptions tabs, plus the Awards tab when enabled
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch(position){
                case 0:
                    fragment = createAvailableRewardsFragment();
                    Bundle bundle = new Bundle();
                    // The rewards list gets a new Bundle holding only two entries. filter_on is
                    // put only when true, so a missing key means off, and category_filter is added
                    // when the host arguments carry one.
                    if( StellarRewardsPageFragment.this.showFilter )
                        bundle.putBoolean("filter_on", StellarRewardsPageFragment.this.showFilter);

                    String category_filter = null;
                    if( StellarRewardsPageFragment.this.getArguments() != null ) {
                        category_filter = StellarRewardsPageFragment.this.getArguments().getString("category_filter");
                        if (category_filter != null)
                            bundle.putString("category_filter", category_filter);
                    }

                    fragment.setArguments(bundle);
                    break;

                // With the Awards tab, position 1 is Awards and position 2 is Redemptions; without
                // it there are two pages and position 1 is Redemptions. Both receive the host
                // fragment's own arguments Bundle object, not a copy.
                case 1: //AWARDS Tab (awards)
                    if( showFilter ) {
                        fragment = createAwardsFragment();
                    } else {
                        // If No filter is to be displayed, this tab is actually the REDEMPTIONS tab
                        fragment = createRedemptionsFragment();
                    }

                    fragment.setArguments(getArguments());
                    break;

                case 2: //REDEMPTIONS Tab (reedemptions)
                    fragment = createRedemptionsFragment();
                    fragment.setArguments(getArguments());
                    break;

                // Positions beyond the page count only log and return null.
                default:
                    Log.e("RewardsTabAdapter", "ERROR! Unknown page position!");
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fallback title for positions outside the known cases.
            String title = "Tab Title";

            switch(position){
                case 0:
                    title = context.getString(string.rewards_tab_label);
                    break;

                case 1: //AWARDED Tab (awards)
                    // Mirrors the getItem mapping so each title matches the fragment at that
                    // position.
                    if( showFilter )
                        title = context.getString(string.awarded_tab_label);
                    else
                        title = context.getString(string.redemptions_tab_label);
                    break;

                case 2: //REDEMPTIONS Tab (reedemptions)
                    title = context.getString(string.redemptions_tab_label);
                    break;

                default:
                    break;
            }

            return title;
        }
    }
}
