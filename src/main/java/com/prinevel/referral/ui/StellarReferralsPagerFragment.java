/*
 * Hosts two swipeable tabs: position 0 shows the user's own referral code for sharing, and
 * position 1 the form for entering a received code. The adapter builds each page through the
 * protected factory methods, and titles come from string resources.
 */
package com.prinevel.referral.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;
import app.mvp.loading.LoadingFragment;
import com.prinevel.uikit.widget.PagerFragment;

public class StellarReferralsPagerFragment extends PagerFragment implements ActivityScreenListener{

    private final String tag = StellarReferralsPagerFragment.class.getSimpleName();

    @Override
    protected PagerAdapter getPagerAdapter() {
        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        return new ReferralsPagerAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        viewPager.setPagingEnabled(true);
    }

    @Override
    protected String getTabTitle(int pos) {
        // The position must exist in the string array; a position past its end throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.screen_referrals_fragment)[pos];
    }

    @Override
    public int getScreenName() {
        return R.string.screen_referrals_list;
    }

    protected class ReferralsPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public ReferralsPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            context = c;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 logs and returns null. getCount limits the pager to
            // those two positions.
            LoadingFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = createCodeFragment();
                    break;
                case 1:
                    fragment = createSubmitFragment();
                    break;
                default:
                    Log.e(tag, "ERROR! Unknown page position!");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.referral_copy_code);
                case 1:
                    return context.getString(R.string.referral_submit_code);
            }

            // Fallback for positions outside the two pages.
            return "Tab Title";
        }

    }

    /**
     * These protected factories let subclasses supply their own page fragments without replacing
     * the adapter.
     */
    protected StellarReferralCodeFragment createCodeFragment() {
        return StellarReferralCodeFragment.newInstance();
    }

    protected SubmitReferralFragment createSubmitFragment() {
        return new SubmitReferralFragment();
    }
}
